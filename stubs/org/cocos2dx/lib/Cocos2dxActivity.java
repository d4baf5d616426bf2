/*
 * Stand-in for the cocos2d-x engine's activity: the engine, its GL view and
 * renderer are not rebuilt here. It offers only the member the app calls.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

	/**
	 * There is no GL thread here: the task goes to the UI thread's queue.
	 */
	public void runOnGLThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
