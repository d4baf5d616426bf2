/*
 * Shared helpers for the Robolectric tests, plus two tests of start-up and of the path to Lua.
 * startApp launches the app the way Android would and waits for the ads. idle and adsArrive run
 * the main looper's queue without and with moving its clock. log returns one tag's messages for
 * assertions.
 */
package com.valvovik.Sealitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.velbedor.Utils;
import com.velbedor.util.Downloader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	/** Starts the manifest's launcher activity as Android does, its log on standard output. */
	@SuppressWarnings("unchecked")
	static Activity startApp() throws Exception {
		// Copies every Log call to standard output while ShadowLog still keeps it for
		// getLogsForTag.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		// Resolves the launcher from the manifest instead of naming AppActivity, so the tests run
		// whatever activity the manifest launches.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() drives the activity through create, start, resume and visible, so onCreate has
		// queued its ad fetches by now.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// The fetched ads are posted with a 1000 ms delay on the main looper, so the activity is
		// returned with them available.
		adsArrive();
		return activity;
	}

	static void idle() {
		// Runs only the tasks already due, without moving the clock, so an ad posted for one
		// second later stays pending.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the fetched ads arrive: the ads stand-in answers a second later. */
	static void adsArrive() {
		// Moves the looper clock on by exactly 1000 ms, the delay of a fetch, running every task
		// that falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Keeps only the message texts in logging order, so a result can be compared with List.of or
	 * searched with contains.
	 */
	static List<String> log(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void startChecksPlayServicesAndFetchesAds() throws Exception {
		Activity activity = startApp();

		// Utils.checkPlayServices is expected to leave a dialog showing in this environment.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertSame(activity, Downloader.sContext);
		assertTrue(log("HeyzapAds").contains("started for YOUR_HEYZAP_PUBLISHER_ID"));
		assertTrue(log("Ads").contains("Interstitial ad is now available in onAvailable. Try showing one. "));
		assertTrue(log("Ads").contains("Video ad is now available in onAvailable. Try showing one. "));
	}

	@Test
	public void luaCallbackGetsDataThenIsReleased() {
		Utils.callLuaFunctionWithString(7, "{\"k\":1}");

		// Both lines appear without any idle, so Utils calls the bridge and releases the id before
		// it returns.
		assertEquals(List.of("call 7 {\"k\":1}", "release 7"), log("Cocos2dxLuaJavaBridge"));
	}
}
