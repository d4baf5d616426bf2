/*
 * Stand-in for the HeyZap SDK's banner: load shows a plain placeholder of one
 * solid colour; destroy clears the colour and leaves the view in its parent.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class BannerAdView extends View {

	public BannerAdView(Activity activity) {
		super(activity);
	}

	public void load() {
		setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
		setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
	}

	public void destroy() {
		setBackground(null);
	}
}
