/*
 * Test helper that starts the stub SDK server, grants the runtime permissions the game needs and
 * launches its activity from the package's launch intent. Unity's messages are read back from the
 * log, where each appears as an info line under the tag Unity.
 */
package com.galrodex;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.galrodex.xgame.UnityPlayerNativeActivity;
import com.solmelin.stubserver.SdkServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Launches the game as Android does and reads what Unity would receive. */
public class TestGame {
	/** The controller of the last launch, to drive the game's lifecycle further. */
	public static ActivityController<UnityPlayerNativeActivity> controller;

	public static UnityPlayerNativeActivity launch() {
		SdkServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.GET_ACCOUNTS);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs create, start and resume, and idling the main looper then runs whatever
		// those steps posted.
		controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	public static void waitFor(BooleanSupplier cond) {
		// Polls every 10 ms for up to ten seconds, running the main looper before each check so
		// that posted work and callbacks happen, and fails the test on timeout.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static String lastUnity(String method) {
		// Returns the text after the prefix in the last matching line, or null if there is none,
		// so an empty message gives an empty string.
		String prefix = "UnitySendMessage SDK_Object " + method + " ";
		String text = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.type == Log.INFO && item.msg.startsWith(prefix)) text = item.msg.substring(prefix.length());
		}
		return text;
	}

	public static void clearUnity() {
		ShadowLog.clear();
	}
}
