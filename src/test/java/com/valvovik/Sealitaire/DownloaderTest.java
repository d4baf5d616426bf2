/*
 * End-to-end tests of Downloader.downloadPackage against a local HttpServer that can pause a body
 * midway and honours Range. The download runs on Downloader.Download threads and reports to the
 * dialog through the main looper. finishDownloads therefore joins those threads and then idles.
 * The tests cover a full download and install, errors shown in the dialog, cancel and resume from
 * the kept position, and the reuse of an APK that is already downloaded.
 */
package com.valvovik.Sealitaire;

import static com.valvovik.Sealitaire.AppActivityTest.idle;
import static com.valvovik.Sealitaire.AppActivityTest.startApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velbedor.util.Downloader;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

	/**
	 * 64 KB body, which the progress text shows as "64 KB".
	 */
	private static final int SIZE = 64 * 1024;

	private final byte[] apk = new byte[SIZE];
	private final List<String> ranges = new ArrayList<>();
	/**
	 * Holds a paused response until it is counted down, either by the cancel test or by tearDown.
	 */
	private final CountDownLatch goOn = new CountDownLatch(1);
	/**
	 * Written by the test thread and read on the server's thread, hence volatile. At SIZE the
	 * whole body goes out before the handler waits.
	 */
	private volatile int pauseAt = SIZE;
	private HttpServer server;
	private String url;
	private Activity activity;
	private String appPath;

	/** Serves the APK, honouring Range; it stops at pauseAt until goOn. */
	@Before
	public void setUp() throws Exception {
		// A fixed seed gives the same bytes on every run.
		new Random(7).nextBytes(apk);
		// Port 0 lets the system pick a free port, which the url line reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.apk", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			// Keeps only the digits of the header, so "bytes=16384-" gives 16384.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// A resume answers 206 with the remaining length, for example 65536 - 16384 = 49152.
			exchange.sendResponseHeaders(range == null ? 200 : 206, SIZE - from);
			try (OutputStream body = exchange.getResponseBody()) {
				// With pauseAt at 16384 and a request from 0, bytes 0 to 16383 are flushed, the
				// handler waits, and the rest follows. A resume from 16384 skips the wait.
				if (from < pauseAt) {
					body.write(apk, from, pauseAt - from);
					body.flush();
					goOn.await();
				}
				body.write(apk, Math.max(from, pauseAt), SIZE - Math.max(from, pauseAt));
			} catch (Exception e) {
				// the client went away
			}
		});
		server.createContext("/error", exchange -> {
			exchange.sendResponseHeaders(500, 5);
			exchange.getResponseBody().write("error".getBytes());
			exchange.close();
		});
		server.createContext("/empty", exchange -> {
			// A length of -1 tells HttpServer there is no body, so the download gets a 200 with
			// nothing in it.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		activity = startApp();
		appPath = activity.getCacheDir() + "/update/";
	}

	@After
	public void tearDown() {
		// Frees any handler still waiting on the latch, so stop(0) does not leave it blocked.
		goOn.countDown();
		server.stop(0);
	}

	private static void finishDownloads() throws InterruptedException {
		// Finds the download threads among all live threads and waits up to 10 s for each. idle
		// then runs the dialog updates they posted.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof Downloader.Download) {
				thread.join(10000);
			}
		}
		idle();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String dialogText() {
		return ((TextView) dialog().findViewById(R.id.tv_download)).getText().toString();
	}

	private void assertInstalled(byte[] expected) throws Exception {
		// An install opens the downloaded file as a package archive by file URI and then kills the
		// app's own process.
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(new File(appPath + "dest2.apk")), install.getData());
		assertArrayEquals(expected, Files.readAllBytes(Paths.get(appPath + "dest2.apk")));
		// Waits for every child process of the JVM to exit, so that a permission change made by
		// one has happened before the check.
		ProcessHandle.current().children().forEach(chmod -> chmod.onExit().join());
		assertFalse(Files.getPosixFilePermissions(Paths.get(appPath + "dest2.apk")).contains(PosixFilePermission.OTHERS_WRITE));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void downloadsAndInstallsTheApk() throws Exception {
		Downloader.downloadPackage(url + "/app.apk", appPath, "1.1");
		idle();
		assertTrue(dialog().isShowing());
		assertEquals(activity.getString(R.string.download_res_ing), shadowOf(dialog()).getTitle());
		finishDownloads();

		assertEquals(activity.getString(R.string.download_res_complete), dialogText());
		assertEquals(100, ((ProgressBar) dialog().findViewById(R.id.pb_download)).getProgress());
		assertInstalled(apk);
	}

	@Test
	public void errorsAreShownInTheDialog() throws Exception {
		String error = activity.getString(R.string.download_res_error);
		// Four failing calls: an empty URL, an empty target directory, an HTTP 500 and an empty
		// 200 body. The assertion message names the call that failed.
		for (String[] call : new String[][] {{"", appPath}, {url + "/app.apk", ""}, {url + "/error", appPath}, {url + "/empty", appPath}}) {
			Downloader.downloadPackage(call[0], call[1], "1.1");
			finishDownloads();
			assertEquals(call[0] + " " + call[1], error, dialogText());
		}
		// No failure may go on to an install, which would kill the process.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void cancelKeepsThePositionAndTheNextDownloadResumes() throws Exception {
		pauseAt = 16 * 1024;
		Downloader.downloadPackage(url + "/app.apk", appPath, "1.1");
		idle();
		// Polls for up to 1000 × 10 ms until the progress text reaches the pause point, 16 × 1024
		// bytes shown as "16 KB / 64 KB".
		for (int i = 0; i < 1000 && !dialogText().startsWith("16 KB / 64 KB"); i++) {
			Thread.sleep(10);
			idle();
		}
		// Cancelling kills the process. The released server then finishes, but dest2.apk must not
		// exist, so a partial download is never left under the install name.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		goOn.countDown();
		finishDownloads();
		assertFalse(new File(appPath + "dest2.apk").exists());

		// Clears the kill flag so assertInstalled sees only the kill from the second download.
		ShadowProcess.reset();
		Downloader.downloadPackage(url + "/app.apk", appPath, "1.1");
		finishDownloads();
		// The second request asks only for the rest, from byte 16384.
		assertEquals("bytes=16384-", ranges.get(1));
		assertInstalled(apk);
	}

	/** This app's own resources APK stands for an update of version 1.0 already downloaded. */
	@Test
	public void apkAlreadyThereIsInstalledAtOnceUnlessItsVersionDiffers() throws Exception {
		byte[] old = Files.readAllBytes(Paths.get("target/resources.ap_"));
		new File(appPath).mkdirs();
		Files.write(Paths.get(appPath + "dest2.apk"), old);
		Downloader.downloadPackage(url + "/app.apk", appPath, "1.0");
		finishDownloads();
		// With a matching version the existing file is installed without any request to the
		// server.
		assertTrue(ranges.isEmpty());
		assertInstalled(old);

		ShadowProcess.reset();
		Downloader.downloadPackage(url + "/app.apk", appPath, "1.1");
		finishDownloads();
		// A different version makes one full download, since ranges recorded exactly one request.
		assertEquals(1, ranges.size());
		assertInstalled(apk);
	}
}
