/*
 * Stand-in for the Google Analytics hit builders, which no registry serves here: builds the
 * parameter map of a screen view hit for the stand-in Tracker.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class AppViewBuilder {
		/**
		 * Only the hit type is set; this builder has no setters for other fields.
		 */
		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "screenview");
			return hit;
		}
	}
}
