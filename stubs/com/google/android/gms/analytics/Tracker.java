/*
 * Stand-in for the Google Analytics tracker, which no registry serves here: records the hits it
 * is sent, each with the screen name current at send time, so a test can read them. No network.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	public static final String SCREEN_NAME = "&cd";

	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private String screenName;

	/**
	 * This is the only field the stub keeps; the library's Tracker also sets any field through
	 * set().
	 */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put(SCREEN_NAME, screenName);
		hits.add(hit);
	}

	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<Map<String, String>>(hits);
	}
}
