/*
 * Stand-in for the analytics service's entry point (not served here): hands out trackers.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	/**
	 * Context ignored here, unlike the real getInstance.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker newTracker(String propertyId) {
		return new Tracker(propertyId);
	}
}
