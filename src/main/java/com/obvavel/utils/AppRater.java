/*
 * Keeps two flags in private shared preferences that decide whether the rating dialog appears.
 * setRatingToBeOffered arms the prompt, and dashboard_launched shows it while it is armed and not
 * yet offered. The positive button sets the offered flag and opens the market listing for this
 * package, so the dialog never returns after that. The later button changes neither flag, so the
 * dialog shows again on the next dashboard_launched call.
 */
package com.obvavel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.obvavel.unlock_lib.R;

/**
 * Rating prompt state, kept in the "apprater" preferences: a completed order marks the rating to
 * be offered, and the dashboard then asks the user to rate the app until it has been offered.
 */
public class AppRater {
	private static final String PREFS = "apprater";
	private static final String TO_BE_OFFERED = "rating_to_be_offered";
	private static final String OFFERED = "rating_offered";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Shows the rating dialog when a rating is to be offered and has not been offered yet. The
	 * context must be an Activity.
	 */
	public static void dashboard_launched(final Context context) {
		// Both flags default to false. So nothing shows until setRatingToBeOffered has run, and
		// nothing shows once the offered flag is set.
		if (!prefs(context).getBoolean(TO_BE_OFFERED, false) || getRatingOffered(context)) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.rate_title)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The flag is written before the market intent starts, so it is kept even
						// if starting that intent throws.
						setRatingOffered(context);
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNegativeButton(R.string.rate_later, null)
				.show();
	}

	public static boolean getRatingOffered(Context context) {
		return prefs(context).getBoolean(OFFERED, false);
	}

	public static void setRatingToBeOffered(Context context) {
		// commit writes synchronously and returns whether it succeeded; both setters ignore that
		// result.
		prefs(context).edit().putBoolean(TO_BE_OFFERED, true).commit();
	}

	public static void setRatingOffered(Context context) {
		prefs(context).edit().putBoolean(OFFERED, true).commit();
	}
}
