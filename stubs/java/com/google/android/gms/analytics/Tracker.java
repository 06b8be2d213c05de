/*
 * Stand-in for the analytics service's tracker (not served here): logs each hit it is sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String mPropertyId;
	private String mScreenName;

	Tracker(String propertyId) {
		mPropertyId = propertyId;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> hit) {
		// Only logs here; the real tracker dispatches hits.
		Log.i("Tracker", mPropertyId + " " + mScreenName + " " + hit);
	}
}
