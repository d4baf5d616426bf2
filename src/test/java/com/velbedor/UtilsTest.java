/*
 * Tests Utils.copyPhoto. The last part of the given path is looked up in the app's files directory
 * and copied to the root of external storage, and the copy's path is returned. A missing file, an
 * empty path or unmounted storage return just the bare name.
 */
package com.velbedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 0, (byte) 0xFF, (byte) 0xD9};
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Files.write(new File(app.getFilesDir(), "shot.jpg").toPath(), photo);
		// Storage starts mounted. The fallback test switches it to removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void photoIsCopiedToExternalStorage() throws Exception {
		// Only the last name counts: "/some/where/" is ignored and the file is read from
		// getFilesDir().
		String copy = Utils.copyPhoto(app, "/some/where/shot.jpg");

		assertEquals(Environment.getExternalStorageDirectory() + "/shot.jpg", copy);
		assertArrayEquals(photo, Files.readAllBytes(Paths.get(copy)));
	}

	@Test
	public void otherwiseTheBareNameComesBack() {
		assertEquals("none.jpg", Utils.copyPhoto(app, "/some/where/none.jpg"));
		// An empty path gives back an empty string.
		assertEquals("", Utils.copyPhoto(app, ""));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("shot.jpg", Utils.copyPhoto(app, "/some/where/shot.jpg"));
	}
}
