/*
 * Stand-in for the ad service's full-screen ad (not served here): it loads at once, and when
 * shown it closes at once and tells its listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private String mAdUnitId;
	private AdListener mListener;
	private boolean mLoaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		mLoaded = true;
		Log.i("InterstitialAd", "loaded " + mAdUnitId);
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		// Shows even when not loaded; the real ad ignores show before loading.
		mLoaded = false;
		Log.i("InterstitialAd", "shown " + mAdUnitId);
		if (mListener != null) {
			mListener.onAdClosed();
		}
	}
}
