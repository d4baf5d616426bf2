/*
 * Stores integers across process restarts in the app's private "Tools" SharedPreferences file,
 * opened through Downloader.sContext. That context must be set first, as AppActivity.onCreate
 * does, or getPreferences throws a NullPointerException.
 */
package com.velbedor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *	键值存储，保存在应用的 SharedPreferences 中，进程退出后仍然保留
 */
public class Tools {

	private static SharedPreferences getPreferences() {
		return Downloader.sContext.getSharedPreferences("Tools", Context.MODE_PRIVATE);
	}

	public static int getIntegerForKey(String key, int defaultValue) {
		return getPreferences().getInt(key, defaultValue);
	}

	public static void setIntegerForKey(String key, int value) {
		// commit writes to storage before it returns, so a value set here is already stored when
		// the call ends.
		getPreferences().edit().putInt(key, value).commit();
	}
}
