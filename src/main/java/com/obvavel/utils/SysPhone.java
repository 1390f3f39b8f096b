/*
 * Static device helpers: the telephony device ID, the model name, and a test for whether a string
 * parses as a long.
 */
package com.obvavel.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class SysPhone {
	
	public static String getIMEI(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	public static String getModel(){
		return Build.MODEL;
	}
	
	/**
	 * The parsed value is discarded; parseLong throws NumberFormatException for null, empty text
	 * or values past the long range such as 9223372036854775808, all giving false.
	 */
	public static boolean isLong(String string){
	     boolean isLong;
	     try{
	     Long.parseLong(string);
	     isLong=true;
	     }catch(NumberFormatException nfe){
	     isLong=false;
	     }
		return isLong;
	}
	
	public static Boolean getNetworkLockedStatus(Context context){
		Boolean result = true;
		return result;
	}
	
	public static void NetworkUnlock(Context context){
		return;
	}
	

}
