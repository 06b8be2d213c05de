/*
 * Stand-in for the ad service's request (not served here): a plain value that its Builder makes.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
