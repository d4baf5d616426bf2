/*
 * Main Android activity of the game. On creation it checks Play services, makes itself the shared
 * context for Downloader and Tools, and starts the HeyZap ad wrapper. Its two static methods let
 * Lua query and show video ads through that wrapper, passing the id of the Lua function that gets
 * the answer.
 */
package com.valvovik.Sealitaire;

import android.os.Bundle;

import com.velbedor.HeyZapInterface;
import com.velbedor.Utils;
import com.velbedor.util.Downloader;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

	/**
	 * Set only in onCreate. Both static Lua entry points dereference it, so they need onCreate to
	 * have run first.
	 */
	static HeyZapInterface sHeyZapInterface = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.checkPlayServices(this);
		// Tools reads its SharedPreferences through this context, so this assignment must come
		// before any Tools call.
		Downloader.sContext = this;
		sHeyZapInterface = new HeyZapInterface(this);
		sHeyZapInterface.init();
	}

	////////////////////////////////////////////////////////////////////////////
	///////////////  call from lua ////////////
	public static void showVideoAds(int adsFunctionId) {
		sHeyZapInterface.showVideoAds(adsFunctionId);
	}

	public static void canShowVideoAds(int adsFunctionId) {
		sHeyZapInterface.canShowVideoAds(adsFunctionId);
	}
}
