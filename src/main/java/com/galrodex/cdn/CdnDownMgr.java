package com.galrodex.cdn;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the application context for the game's download helpers. OnCreate runs from the game
 * activity's onCreate, before DodLib.Init, and again from the platform's permission callback.
 */
public class CdnDownMgr
{
	private static CdnDownMgr sInstance = null;

	private Context mContext = null;

	public static synchronized CdnDownMgr Instance()
	{
		if(sInstance == null)
		{
			sInstance = new CdnDownMgr();
		}
		return sInstance;
	}

	public void OnCreate(Activity activity)
	{
		mContext = activity.getApplicationContext();
	}

	public Context GetContext()
	{
		return mContext;
	}
}
