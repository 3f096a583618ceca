/*
 * Checks the game's push library, reached through DodLib: the message carried in the launch
 * intent, the bind state reset at launch, filter values, and local notifications scheduled with
 * the alarm manager and shown by LocalNotificationReceiver.
 */
package com.galrodex.xgame;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galrodex.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	// The launch intent's push message, bind state cleared at launch, filter values.
	@Test
	public void pushFacade()
	{
		// Stores a stale channel id so that the empty GetChannelId below proves launch cleared it.
		RuntimeEnvironment.getApplication().getSharedPreferences(PushShareDataUtil.PREFS_NAME, 0).edit()
				.putString(PushShareDataUtil.KEY_CHANNEL_ID, "old").commit();
		UnityPlayerNativeActivity activity = TestGame.launch();
		PushLib push = activity.GetDodLib().GetPushLib();
		assertNull(push.GetPushMsg());
		assertFalse(push.IsBindReady());
		assertEquals("", push.GetChannelId());

		// Init reads the push data as JSON text from this extra of the activity's current intent.
		activity.setIntent(new Intent().putExtra("com.galrodex.xgame.push.PushData",
				"{\"title\":\"Hi\",\"content\":\"Come back\"}"));
		push.Init(activity, "Game");
		assertEquals("Come back", push.GetPushMsg().mContent);

		push.SetFilterValue("level", "30");
		assertEquals("30", push.GetFilterValue("level"));
		// An unset filter key returns an empty string, not null.
		assertEquals("", push.GetFilterValue("vip"));
	}

	// Local notifications: types past 50 dropped, shown outside the quiet window only, cleared.
	@Test
	public void localNotifications()
	{
		UnityPlayerNativeActivity activity = TestGame.launch();
		PushLib push = activity.GetDodLib().GetPushLib();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

		// Type 51 is past the limit, so no alarm is set, while type 50 is still accepted.
		push.AddLocalNotification(51, "dropped", 60, false);
		assertEquals(0, alarms.getScheduledAlarms().size());
		push.AddLocalNotification(50, "Energy is full", 60, true);
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm for type 50 repeats daily.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// The saved intent is passed to the receiver by hand, as if the alarm had fired.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();

		// With end time 3600 the receiver shows nothing, and with -1 it shows the notification.
		push.SetIgnorNotifyEndTime(3600);
		new LocalNotificationReceiver().onReceive(activity.getApplicationContext(), fired);
		assertEquals(0, shown.size());
		push.SetIgnorNotifyEndTime(-1);
		new LocalNotificationReceiver().onReceive(activity.getApplicationContext(), fired);
		assertEquals(1, shown.size());
		Notification n = shown.getAllNotifications().get(0);
		assertEquals("Energy is full", n.extras.getString(Notification.EXTRA_TEXT));

		// Clearing cancels the scheduled alarm and removes the shown notification.
		push.ClearLocalNotification();
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(0, shown.size());
	}
}
