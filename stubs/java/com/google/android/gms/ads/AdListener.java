/*
 * Stand-in for the ad service's listener (not served here): only the close event is called.
 */
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here; the real one has more callbacks.
 */
public abstract class AdListener {

	public void onAdClosed() {
	}
}
