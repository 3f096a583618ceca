/*
 * Holds the game's push state. Init clears stored binding data, keeps the application context and
 * title, and unpacks any push payload in the launching intent into mLatestMsgData. Binding, filter
 * and quiet-period calls go through PushShareDataUtil, and local notifications go to
 * LocalNotificationReceiver with the stored title, so Init must run before any of them.
 */
package com.galrodex.xgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class PushLib
{
	private Context mContext = null;
	private String mTitle;
	private PushMsgData mLatestMsgData = null;
	
	final String LogTag = "Unity";
	
	public boolean Init(Activity activity, String title)
	{
		mContext = activity.getApplicationContext();
		mTitle = title;
		
		//每次启动都清空绑定数据
		PushShareDataUtil.ClearBindData(mContext);
		
		Intent intent  = activity.getIntent();
		if(intent !=null)
		{
			// Without this extra, mLatestMsgData stays null and GetPushMsg reports that there is
			// no message.
			String json = intent.getStringExtra("com.galrodex.xgame.push.PushData");
			if(json!=null)
			{
				mLatestMsgData = new PushMsgData();
				mLatestMsgData.UnPack(json);
			}
		}
		
		return true;
	}
	
	public void SetApiConfig(long access_id, String access_key)
	{
	}
	
	/**
	 * 设置调试模式
	 * @param debug
	 */
	public void SetDebugMode(boolean debug)
	{
		
	}
	
	/**
	 * 获取推送消息
	 * @return，为空则表示没有推送
	 */
	public PushMsgData GetPushMsg()
	{
		return mLatestMsgData;
	}
	
	public String GetChannelId()
	{
		// Returns an empty string while no binding data is stored, which is the case right after
		// Init clears it.
		PushBindData obj = PushShareDataUtil.GetBindData(mContext);
		if(obj!=null)
		{
			return obj.mChannelId;
		}
		else
		{
			return "";
		}
	}
	
	public PushBindData GetBindData()
	{
		return PushShareDataUtil.GetBindData(mContext);
	}
	
	public void SetGameWorld(String game_world)
	{
	}
	
	public void SetChannel(String id)
	{
	}
	
	public void SetTag(String dimension)
	{
	}
	
	/**
	 * 不需要
	 * @param dimension
	 */
	public void DeleteTag(String dimension)
	{
	}
	
	/**
	 * 绑定操作是否完成
	 * @return
	 */
	public boolean IsBindReady()
	{
		// Binding counts as ready as soon as PushShareDataUtil returns any stored binding data.
		PushBindData obj = PushShareDataUtil.GetBindData(mContext);
		return (obj!=null);
	}
	
	/**
	 * 不用处理
	 */
	public void StartPushService(String a)
	{
	}
	
	/**
	 *  不用处理
	 */
	public void StopPushService()
	{
	}
	
	/**
	 * 设置多少秒之后开启推送
	 * @param sec
	 */
	public void SetIgnorNotifyEndTime(int sec)
	{
		// sec is added directly to the value from GetCurrentUtcTime, so both must be in the same
		// units.
		long curTime = PushShareDataUtil.GetCurrentUtcTime();
		PushShareDataUtil.SetIgnorNotifyEndTime(mContext, curTime+sec);
	}
	
	/**
	 * 设置过滤条件键值
	 * @param key
	 * @param value
	 */
	public void SetFilterValue(String key, String value)
	{
		PushShareDataUtil.SetFilterValue(mContext, key, value);
	}
	
	public String GetFilterValue(String key)
	{
		return PushShareDataUtil.GetFilterValue(mContext, key);
	}
	
	/**
	 * 添加本地消息
	 * @param type
	 * @param msg
	 * @param second
	 * @param alarm  true时每天重复提醒，false时只提醒一次
	 */
	public void AddLocalNotification(int type, String msg, int second, boolean alarm)
	{
		// The notification title always comes from Init, not from the caller.
		LocalNotificationReceiver.pushNotification(mContext, type, mTitle, msg, second,alarm);
	}
	
	public void ClearLocalNotification()
	{
		LocalNotificationReceiver.clearAllNotification(mContext);
	}

}
