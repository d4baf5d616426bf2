/*
 * Stand-in for the HeyZap SDK's interstitial ads; see HeyzapAds.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

public class InterstitialAd {

	private static final HeyzapAds.Ad sAd = new HeyzapAds.Ad(false);

	public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
		sAd.mStatusListener = listener;
	}

	public static void fetch() {
		sAd.fetch();
	}

	public static boolean isAvailable() {
		return sAd.mAvailable;
	}

	public static void display(Activity activity) {
		// Unlike the SDK, shows nothing; callbacks fire immediately.
		sAd.display(activity);
	}
}
