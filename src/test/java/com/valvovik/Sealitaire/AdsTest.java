/*
 * Robolectric tests of HeyZapInterface. Each test starts the launcher activity, whose ad fetches
 * arrive after one simulated second. The tests then drive the wrapper directly or through
 * AppActivity's static Lua entry points. They check the messages logged under "Ads" and
 * "Cocos2dxLuaJavaBridge". Ads come back after a display only when adsArrive moves the clock on,
 * so each test controls exactly how many ads exist.
 */
package com.valvovik.Sealitaire;

import static com.valvovik.Sealitaire.AppActivityTest.adsArrive;
import static com.valvovik.Sealitaire.AppActivityTest.idle;
import static com.valvovik.Sealitaire.AppActivityTest.log;
import static com.valvovik.Sealitaire.AppActivityTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.heyzap.sdk.ads.BannerAdView;
import com.velbedor.HeyZapInterface;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private Activity activity;
	private HeyZapInterface ads;

	@Before
	public void setUp() throws Exception {
		activity = startApp();
		ads = AppActivity.sHeyZapInterface;
		// Drops the start-up messages, such as the availability notices, so that contains and
		// equals see only what the test's own calls log.
		ShadowLog.clear();
	}

	@Test
	public void interstitialIsShownThenFetchedAgain() {
		assertTrue(ads.canInterstitialAds());
		ads.showInterstitialAds();
		assertTrue(log("Ads").contains("Interstitial ad is not available in onShow"));
		// Displaying used up the only interstitial, so the second show reaches onFailedToShow.
		// Availability comes back after adsArrive, which proves the wrapper issued a new fetch.
		assertFalse(ads.canInterstitialAds());
		ads.showInterstitialAds();
		assertTrue(log("Ads").contains("Interstitial ad is not available in onFailedToShow"));
		adsArrive();
		assertTrue(ads.canInterstitialAds());
	}

	@Test
	public void videoIsShownThenFetchedAgain() {
		assertTrue(ads.canShowVideoAds());
		ads.showVideoAds();
		// A video display runs onShow, onAudioStarted, onAudioFinished and onHide in a single
		// call. By onAudioFinished the ad is already used up.
		assertTrue(log("Ads").contains("Video ad is not available in onAudioFinished"));
		assertFalse(ads.canShowVideoAds());
		adsArrive();
		assertTrue(ads.canShowVideoAds());
	}

	@Test
	public void luaIsToldVideoIsReadyAndShown() {
		AppActivity.canShowVideoAds(3);
		idle();
		AppActivity.showVideoAds(4);
		idle();
		// The canShowVideoAds answer comes as adsEvent 1 with both contents "success". A shown
		// video comes as adsEvent 2 with adsContent "success" and adsContentExtra "failure". Each
		// callback id is released right after its one call, and idle runs the answers queued on
		// the main looper.
		assertEquals(List.of(
				"call 3 {\"adsEvent\":1,\"adsContent\":\"success\",\"adsContentExtra\":\"success\"}", "release 3",
				"call 4 {\"adsEvent\":2,\"adsContent\":\"success\",\"adsContentExtra\":\"failure\"}", "release 4"),
				log("Cocos2dxLuaJavaBridge"));
	}

	@Test
	public void luaIsToldNoVideoIsReady() {
		// Uses up the only available video without letting another arrive. The log of that show is
		// then cleared, so the next query and show must both answer "failure".
		AppActivity.showVideoAds(4);
		idle();
		ShadowLog.clear();
		AppActivity.canShowVideoAds(5);
		idle();
		AppActivity.showVideoAds(6);
		idle();
		assertEquals(List.of(
				"call 5 {\"adsEvent\":1,\"adsContent\":\"failure\",\"adsContentExtra\":\"failure\"}", "release 5",
				"call 6 {\"adsEvent\":2,\"adsContent\":\"failure\",\"adsContentExtra\":\"failure\"}", "release 6"),
				log("Cocos2dxLuaJavaBridge"));
	}

	@Test
	public void rewardedVideoIsShownOnlyWhenAvailable() {
		ads.fetchRewardedVideoAds();
		adsArrive();
		ads.showRewardedVideoAds();
		assertTrue(log("Ads").contains("Rewarded video view ad onComplete, please giveAReward."));
		ShadowLog.clear();
		// With the rewarded video used up, a second show must leave the Ads log empty, without any
		// onFailedToShow message.
		ads.showRewardedVideoAds();
		assertTrue(log("Ads").isEmpty());
		// One simulated second later a rewarded video is available again, so the wrapper fetched
		// another after the display.
		adsArrive();
		assertTrue(ads.canShowRewardedVideoAds());
	}

	@Test
	public void bannerIsLoadedShownAndDestroyed() {
		FrameLayout group = new FrameLayout(activity);
		ads.showBannerAds(group);
		// Calling twice must not add a second view: the group keeps exactly one child.
		ads.showBannerAds(group);
		assertEquals(1, group.getChildCount());
		View banner = group.getChildAt(0);
		assertTrue(banner instanceof BannerAdView && banner.getBackground() != null);
		ads.setBannerVisible(View.GONE);
		assertEquals(View.GONE, banner.getVisibility());
		// BannerAdView.destroy only clears the background, so the empty group shows that the
		// wrapper removes the view from its parent itself.
		ads.destroyBannerAds();
		assertEquals(0, group.getChildCount());
	}

	@Test
	public void testScreenIsAskedFor() {
		ads.test();
		// Robolectric does not start the activity. It only records the intent, which
		// getNextStartedActivity returns.
		assertEquals("com.heyzap.sdk.ads.TestActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
