/*
 * Robolectric tests of the SDK's GCM intent service. Launching the game starts the SDK, whose
 * registration starts this service. handle builds the service and runs onHandleIntent directly on
 * the test thread. push clears the notifications and delivers one message, then returns
 * notification 100 or null. The tests follow a registration id to the server and check that a
 * message is shown as a notification, dropped when its id repeats, or shown as a toast when its
 * type is ticker.
 */
package com.solmelin.api.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galrodex.TestGame;
import com.google.android.gcm.GCMRegistrar;
import com.solmelin.stubserver.SdkServer;
import com.solmelin.zlzr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private Application app;
	private ShadowApplication shadowApp;

	@Before
	public void launch() {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		// Launching the game starts the SDK, which starts GCM registration, and that is what
		// starts the service checked below.
		TestGame.launch();
	}

	private void handle(Intent intent) {
		// Calling onHandleIntent directly runs the work at once on the test thread instead of on
		// the service's worker thread.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().get()
				.onHandleIntent(intent);
	}

	private Notification push(String id, String msgtype, String message) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cleared first, so a null from getNotification means this push made no notification.
		nm.cancelAll();
		handle(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("id", id)
				.putExtra("msgtype", msgtype).putExtra("message", message));
		return shadowOf(nm).getNotification(100);
	}

	// Once the SDK has started, GCM registration starts the app's service, whose id
	// reaches the server stand-in.
	@Test
	public void registrationReachesServer() {
		TestGame.waitFor(() -> shadowApp.peekNextStartedService() != null);
		Intent started = shadowApp.getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());

		// Handling the registration intent sends its registration_id to the server, and the
		// registrar then marks the device registered.
		handle(started);
		String id = started.getStringExtra("registration_id");
		TestGame.waitFor(() -> SdkServer.pushIds().contains(id));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void messageBecomesNotificationTickerOrIsDropped() {
		// A first message with id 7 makes a notification titled with the app name and with the
		// message as its ticker.
		Notification n = push("7", null, "hello");
		assertEquals(app.getString(R.string.app_name),
				n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("hello", n.tickerText.toString());

		// A repeat of id 7 makes no notification.
		assertNull(push("7", null, "hello again"));

		// A ticker message makes no notification and shows its text as a toast.
		assertNull(push("8", "ticker", "news"));
		TestGame.waitFor(() -> "news".equals(ShadowToast.getTextOfLatestToast()));
	}
}
