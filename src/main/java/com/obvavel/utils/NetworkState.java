/*
 * Static network checks, plus the alert shown when they fail. isNetworkAvailable asks the
 * application object whether the device is online. isConnectionToServerAvailable makes a real
 * request to the shop's root path through the shared client and blocks the calling thread until
 * that request ends or fails.
 */
package com.obvavel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.unlock_lib.R;

import org.apache.http.HttpResponse;

public class NetworkState {

	/**
	 * True when the device has a connected network, as MagentoidApp.isOnline computes it.
	 */
	public static boolean isNetworkAvailable(Context context) {
		// The cast requires the application to be a MagentoidApp.
		return ((MagentoidApp) context.getApplicationContext()).isOnline();
	}

	/**
	 * True when the shop answers a request at all, whatever its status code.
	 */
	public static boolean isConnectionToServerAvailable(Context context) {
		try {
			HttpResponse response = MagentoidApp.client.fetchUrl2("/");
			// The body is consumed so the client can release the connection for its next request.
			if (response.getEntity() != null)
				response.getEntity().consumeContent();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void noInternetAlert(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.alertnointernet_title)
				.setMessage(R.string.alertnointernet_description)
				.setIcon(R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
