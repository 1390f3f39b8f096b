/*
 * Shows debug messages as long toasts, but only when the debug string resource equals "1". The
 * Activity overload posts the toast to the UI thread, so it can be called from other threads, and
 * catches any exception without acting on it.
 */
package com.obvavel.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.obvavel.unlock_lib.R;

public class Toaster
{
	public static void log(Context context, String msg)
	{
		if (context.getResources().getString(R.string.debug).contentEquals("1"))
		{
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	public static void log(final Activity activity, final String msg)
	{
		try {
			if (activity.getApplicationContext().getResources().getString(R.string.debug).contentEquals("1"))
				{
					activity.runOnUiThread(new Runnable(){
						public void run(){
							Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
						}
					});
					
				}
		} catch (Exception e) 
		{
			
		}
	}
}
