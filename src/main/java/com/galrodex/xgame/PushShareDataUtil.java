package com.galrodex.xgame;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push state kept in SharedPreferences, so the notification receiver sees it without the game
 * running.
 */
public class PushShareDataUtil
{
	static final String PREFS_NAME = "galrodex_push";
	static final String KEY_CHANNEL_ID = "bind_channel_id";
	static final String KEY_IGNORE_END = "ignore_notify_end";
	static final String KEY_FILTER = "filter_";

	private static SharedPreferences GetPrefs(Context context)
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void ClearBindData(Context context)
	{
		GetPrefs(context).edit().remove(KEY_CHANNEL_ID).commit();
	}

	/**
	 * Null when nothing is bound.
	 */
	public static PushBindData GetBindData(Context context)
	{
		String channelId = GetPrefs(context).getString(KEY_CHANNEL_ID, null);
		if(channelId == null)
		{
			return null;
		}
		PushBindData data = new PushBindData();
		data.mChannelId = channelId;
		return data;
	}

	/**
	 * UTC time in seconds.
	 */
	public static long GetCurrentUtcTime()
	{
		return System.currentTimeMillis()/1000;
	}

	/**
	 * endTime is in GetCurrentUtcTime's seconds.
	 */
	public static void SetIgnorNotifyEndTime(Context context, long endTime)
	{
		GetPrefs(context).edit().putLong(KEY_IGNORE_END, endTime).commit();
	}

	/**
	 * False until the end time set by SetIgnorNotifyEndTime has come.
	 */
	public static boolean CanNotifyNowTime(Context context)
	{
		return GetCurrentUtcTime() >= GetPrefs(context).getLong(KEY_IGNORE_END, 0);
	}

	public static void SetFilterValue(Context context, String key, String value)
	{
		GetPrefs(context).edit().putString(KEY_FILTER+key, value).commit();
	}

	/**
	 * "" when the key was never set.
	 */
	public static String GetFilterValue(Context context, String key)
	{
		return GetPrefs(context).getString(KEY_FILTER+key, "");
	}
}
