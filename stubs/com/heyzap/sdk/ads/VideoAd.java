/*
 * Stand-in for the HeyZap SDK's video ads; see HeyzapAds.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

public class VideoAd {

	private static final HeyzapAds.Ad sAd = new HeyzapAds.Ad(true);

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
		// Unlike the SDK, plays nothing; callbacks fire immediately.
		sAd.display(activity);
	}
}
