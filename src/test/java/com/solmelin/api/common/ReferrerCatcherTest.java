/*
 * Runs under Robolectric, which supplies the Application, so the referrer takes a device's route
 * through ReferrerCatcher into the stored preference and the tracker receivers' log lines, each
 * checked here.
 */
package com.solmelin.api.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReferrerCatcherTest {

	// The store's broadcast reaches the manifest's receiver, which keeps the referrer
	// and hands it to every tracker; a later broadcast without extras only clears getferrer.
	@Test
	public void installReferrerIsKeptAndHandedOn() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=test"));
		// Robolectric queues broadcast delivery on the main looper, so until it is idled no
		// receiver has run and every assertion below would fail.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("utm_source=test", ReferrerCatcher.getferrer());
		assertEquals("utm_source=test", app.getSharedPreferences("IloveGameSDK",
				Context.MODE_PRIVATE).getString("InstallReferral", null));
		for (String tracker : new String[] {"ReferrerReceiver", "TnkReceiver", "IgawReceiver",
				"AppsFlyerLib", "InstallReceiver"}) {
			// get(0) throws when a tracker never logged; the tracker name is the assertion
			// message, naming the receiver that missed the referrer.
			assertTrue(tracker, ShadowLog.getLogsForTag(tracker).get(0).msg.contains("utm_source=test"));
		}

		// Calling onReceive directly runs it at once, so no idle is needed; this intent carries no
		// referrer extra.
		new ReferrerCatcher().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER"));
		assertEquals("", ReferrerCatcher.getferrer());
		assertEquals("utm_source=test", app.getSharedPreferences("IloveGameSDK",
				Context.MODE_PRIVATE).getString("InstallReferral", null));
	}
}
