package com.obvavel.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class SysPhone {
	
	/**
	 * Returns the TelephonyManager device id as is.
	 */
	public static String getIMEI(Context context){
		String IMEI="";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		return IMEI;
	}
	
	public static String getModel(){
		String  Model =android.os.Build.MODEL;
		return Model;
	}
	
	/**
	 * True only if the whole string parses as a signed long. Null, empty, decimal or out-of-range
	 * input gives false.
	 */
	public static boolean isLong(String string){
	     boolean isLong;
	     try{
	     double d= Long.parseLong(string);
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
