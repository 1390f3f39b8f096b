/*
 * Stand-in for the Google Analytics library, which no registry serves here: hands out trackers
 * that record the hits they are sent. No network.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	/**
	 * The context is ignored in this stub; the library's instance uses it.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** The configuration resource is not read: every tracker only records its hits. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
