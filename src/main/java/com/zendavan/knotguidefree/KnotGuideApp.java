/*
 * Keeps one analytics tracker per TrackerName for the whole app. The tracker is built on the first
 * getTracker call for that name, and every later call returns that same one.
 */
package com.zendavan.knotguidefree;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: hands the screens their shared analytics tracker.
 */
public class KnotGuideApp extends Application {

	private static final String PROPERTY_ID = "analytics-property-placeholder";

	public enum TrackerName {
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Creates the tracker for the name on its first request and returns the same one afterwards.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		// The method is synchronized, so two threads asking for the same name at once still get a
		// single tracker.
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
