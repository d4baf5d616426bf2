/*
 * Stand-in for the HeyZap ads SDK: an ad service is not rebuilt and there is
 * no ad server. A fetched ad arrives a second later on the UI thread, as an
 * answer from a network would; display plays an ad through the listeners and uses it up.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class HeyzapAds {

	static final String TAG = "default";

	public interface OnStatusListener {
		void onShow(String tag);
		void onClick(String tag);
		void onHide(String tag);
		void onFailedToShow(String tag);
		void onAvailable(String tag);
		void onFailedToFetch(String tag);
		void onAudioStarted();
		void onAudioFinished();
	}

	public interface OnIncentiveResultListener {
		void onComplete(String tag);
		void onIncomplete(String tag);
	}

	public static void start(String publisherId, Activity activity) {
		Log.d("HeyzapAds", "started for " + publisherId);
	}

	/**
	 * Asks the host for the SDK's test screen.
	 */
	public static void startTestActivity(Activity activity) {
		activity.startActivity(new Intent().setClassName(activity, "com.heyzap.sdk.ads.TestActivity"));
	}

	/**
	 * One ad type: fetched, then available until displayed.
	 */
	static class Ad {
		private final boolean mVideo;
		OnStatusListener mStatusListener = null;
		OnIncentiveResultListener mIncentiveListener = null;
		boolean mAvailable = false;

		Ad(boolean video) {
			mVideo = video;
		}

		void fetch() {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					mAvailable = true;
					mStatusListener.onAvailable(TAG);
				}
			}, 1000);
		}

		void display(Activity activity) {
			if (!mAvailable) {
				mStatusListener.onFailedToShow(TAG);
				return;
			}
			mAvailable = false;
			mStatusListener.onShow(TAG);
			if (mVideo) {
				mStatusListener.onAudioStarted();
				mStatusListener.onAudioFinished();
			}
			if (mIncentiveListener != null) {
				mIncentiveListener.onComplete(TAG);
			}
			mStatusListener.onHide(TAG);
		}
	}
}
