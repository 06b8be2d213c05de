/*
 * Stand-in for the ad service's banner (not served here): an empty view, inflatable from a
 * layout, that marks itself loaded when asked to load an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Extends View here; the real AdView is a ViewGroup.
 */
public class AdView extends View {

	private boolean mLoaded;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		mLoaded = true;
		Log.i("AdView", "banner loaded: " + mLoaded);
	}
}
