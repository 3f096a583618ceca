/*
 * Schedules and shows the game's local notifications through AlarmManager. pushNotification puts
 * the title and content into an intent aimed at this receiver and registers it under request code
 * 1000 plus type, either once or repeating daily. clearAllNotification cancels codes 1000 to 1050
 * and removes notifications already shown. When an alarm fires, onReceive asks PushShareDataUtil
 * whether to notify now, then posts a notification that opens the app's launch activity.
 */
package com.galrodex.xgame;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.solmelin.zlzr.R;

public class LocalNotificationReceiver extends BroadcastReceiver
{
	/**
	 * Request codes are NOTIFY_START_ID plus the type, and codes above
	 * NOTIFY_START_ID+MAX_NOTIFY_CNT are refused.
	 */
	private static int NOTIFY_START_ID = 1000;
	private static int MAX_NOTIFY_CNT = 50;

	public static void pushNotification(Context context, int type, String title, String content, int second, boolean alarm)
	{
		Log.e("Unity", 	"java pushNotification, type:"+type+", content:"+content+", delay: "+second);
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		// Type 7 gives code 1007. Type 51 gives 1051, which is above 1050, so the method returns
		// without scheduling.
		int requestCode = NOTIFY_START_ID+type;
		if(requestCode > (NOTIFY_START_ID+MAX_NOTIFY_CNT))
		{
			return;
		}
		
		// ELAPSED_REALTIME counts from boot and does not wake the device.
		long triggerTime = SystemClock.elapsedRealtime() + second*1000L;
		// The same type yields the same request code, so FLAG_UPDATE_CURRENT reuses the
		// PendingIntent with the new extras and the new alarm replaces the old one. The delay is
		// multiplied in long, so large second values do not overflow int.
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (alarm)
		{
			//有闹钟需求的，周期是每天提醒一次
			am.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerTime, AlarmManager.INTERVAL_DAY,sender);
		}
		else
		{
			am.set(AlarmManager.ELAPSED_REALTIME, triggerTime,sender);
		}
	}

	public static void clearAllNotification(Context context)
	{
		Log.e("Unity", "clear all local notification");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		
		// PendingIntent matching ignores extras, so a bare intent matches alarms set with any
		// title. This loop covers codes 1000 to 1050, all that pushNotification accepts.
		for(int i = 0; i <= MAX_NOTIFY_CNT; i++)
		{
			PendingIntent sender = PendingIntent.getBroadcast(context, NOTIFY_START_ID+i, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			if(sender != null)
			{
				am.cancel(sender);
			}
		}

		// Besides the pending alarms, every notification this app has already posted is removed.
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.e("Unity", "Receve local notification");
		// No notification is shown when the shared push data says notifying is not allowed at this
		// moment.
		if(!PushShareDataUtil.CanNotifyNowTime(context))
		{
			Log.e("Unity", "activity is running now, no need notify local notification");
			return;
		}

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle bundle = intent.getExtras();
		PackageManager pm = context.getPackageManager();
		String pkg = context.getPackageName();
		try
		{
			// Used only to confirm the package can be found before building the launch intent.
			pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
			return;
		}

		// A random value from 1 to 10000 serves as both the request code and the notification ID,
		// so successive notifications usually stack rather than replace each other.
		int requestCode = (int) (Math.random() * 10000 + 1);
		int flags = 0;
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode,
				pm.getLaunchIntentForPackage(pkg),flags);
		// These extras are the title and content stored by pushNotification.
		String title = (String) bundle.get("title");
		String content = (String) bundle.get("content");

		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setContentIntent(contentIntent);

		builder.setSmallIcon(R.drawable.icon_silhouette);

		builder.setWhen(System.currentTimeMillis());//设置通知时间
		Notification notification = builder.build();
		notification.defaults = Notification.DEFAULT_ALL;//使用默认的声音、灯光与振动
		nm.notify(requestCode, notification);
	}

}
