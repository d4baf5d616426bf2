/*
 * Helpers for the Android side of the game: a Google Play services check, a Lua callback bridge,
 * and a copy of a named file from the app's internal files directory to the external storage root.
 * copyPhoto returns the destination path after a successful copy and otherwise falls back to the
 * name taken after the last '/'.
 */
package com.velbedor;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Utils {

	/**
	 * Returns true only on SUCCESS; a recoverable error also shows the Play services dialog
	 * (request code 0), and both failure branches return false.
	 */
	public static  boolean checkPlayServices(Activity context) {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, context,
	                    0).show();
	        } else {
	            Log.i("AppActivity", "This device is not supported");
	        }
	        return false;
	    }
	    return true;
	}
	
    /**
     * The function id is released right after the call, so each id can deliver only one result;
     * HeyZapInterface resets its stored id to -1 for this reason.
     */
    static public void callLuaFunctionWithString(int functionId, String data) {
    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, data);
        Cocos2dxLuaJavaBridge.releaseLuaFunction(functionId);
    }

	public static String copyPhoto(Context context, String originPicture) {
		String picName = "";
		if (!(originPicture == null || originPicture == "")) {
			// With no '/' lastIndexOf gives -1, so the whole string is the name; "/a/b/pic.png"
			// gives "pic.png".
			int i = originPicture.lastIndexOf('/');
			picName = originPicture.substring(i + 1, originPicture.length());
		}
		
		boolean sdExist = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED); // 判断SD卡是否存在

		String path = "";
		if (picName != "" && sdExist) {
			path = Environment.getExternalStorageDirectory() + "/";
			File f = new File(path);
			if (!f.exists()) {
				f.mkdirs();
			}
			String destPath = path + picName;

			// The source is looked up by that name in the internal files directory, not read from
			// the given path.
			File[] files = context.getFilesDir().listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().equals(picName)) {
					System.out.println("文件名：" + files[i].getName());
				} else {
					continue;
				}

				File shareFile = context.getFilesDir().listFiles()[i];
				try (FileInputStream is = new FileInputStream(shareFile);
						FileOutputStream os = new FileOutputStream(destPath)) {
					// The buffer holds the whole file, so one read usually copies it.
					byte[] buffer = new byte[(int) shareFile.length()];
					int count = 0;
					while ((count = is.read(buffer)) > 0) {
						os.write(buffer, 0, count);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Any open or copy failure returns just the name, never the destination path.
					return picName;
				} catch (IOException e) {
					e.printStackTrace();
					return picName;
				}

				return destPath;
			}
			return picName;

		} else {
			return picName;
		}
	}
	
}
