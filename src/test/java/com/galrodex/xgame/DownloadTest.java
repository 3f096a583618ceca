/*
 * Drives the game's program download through a local HTTP server and reads its progress back as
 * JSON from GetDownloadStateData. One endpoint serves a 100,000-byte file at once, and another
 * sends 1000 bytes and then holds the connection until a latch is released, so a download can be
 * caught partway through.
 */
package com.galrodex.xgame;

import android.content.Intent;
import android.net.Uri;

import com.galrodex.TestGame;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The program download, its state, the installer and the browser fallback.
@RunWith(RobolectricTestRunner.class)
public class DownloadTest
{
	@Test
	public void downloadsThenInstalls() throws Exception
	{
		final byte[] apk = new byte[100000];
		Arrays.fill(apk, (byte) 7);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/prog.apk", ex -> {
			ex.sendResponseHeaders(200, apk.length);
			OutputStream out = ex.getResponseBody();
			out.write(apk);
			out.close();
		});
		final CountDownLatch release = new CountDownLatch(1);
		server.createContext("/slow.apk", ex -> {
			ex.sendResponseHeaders(200, apk.length);
			ex.getResponseBody().write(apk, 0, 1000);
			ex.getResponseBody().flush();
			try { release.await(60, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			ex.close();
		});
		server.start();
		try
		{
			final UnityPlayerNativeActivity activity = TestGame.launch();
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// Before any download, installing fails and an empty address is refused.
			assertFalse(activity.InstallApk(""));
			assertFalse(activity.StartDownloadProg(""));

			assertTrue(activity.StartDownloadProg(base + "/slow.apk"));
			TestGame.waitFor(() -> state(activity).optLong("done") == 1000);
			// A second start is refused while one is running, and destroying DodLib then ends the
			// stalled download as failed.
			assertFalse(activity.StartDownloadProg(base + "/prog.apk"));
			activity.GetDodLib().Destroy();
			TestGame.waitFor(() -> state(activity).optInt("state") == DodDownloader.STATE_FAILED);
			// Frees the slow handler's thread once the download has been given up.
			release.countDown();

			// A missing file starts normally but ends failed, and a failed download leaves nothing
			// to install.
			assertTrue(activity.StartDownloadProg(base + "/missing.apk"));
			TestGame.waitFor(() -> state(activity).optInt("state") == DodDownloader.STATE_FAILED);
			assertFalse(activity.InstallApk(""));

			assertTrue(activity.StartDownloadProg(base + "/prog.apk"));
			TestGame.waitFor(() -> state(activity).optInt("state") == DodDownloader.STATE_FINISHED);
			JSONObject st = state(activity);
			// Done and total must both equal the 100,000 bytes served.
			assertEquals(apk.length, st.getLong("done"));
			assertEquals(apk.length, st.getLong("total"));

			ShadowApplication app = shadowOf(activity.getApplication());
			// Installing starts a view intent for an Android package file whose path holds exactly
			// the downloaded bytes.
			assertTrue(activity.InstallApk(""));
			Intent install = app.getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

			// The browser fallback opens the given address itself with a view intent.
			assertTrue(activity.ManualDownload(base + "/prog.apk"));
			Intent browse = app.getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browse.getAction());
			assertEquals(Uri.parse(base + "/prog.apk"), browse.getData());
		}
		finally
		{
			// Released again in case an assertion failed before the first release, so that the
			// server can stop.
			release.countDown();
			server.stop(0);
		}
	}

	/**
	 * Parses the state JSON and turns parse errors into unchecked exceptions, so the lambdas
	 * passed to waitFor can call it.
	 */
	private static JSONObject state(UnityPlayerNativeActivity activity)
	{
		try
		{
			return new JSONObject(activity.GetDownloadStateData(""));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
