/*
 * Handles the install-referrer broadcast. It stores the referrer extra both in a static field and
 * in the IloveGameSDK preferences under InstallReferral, then passes the same intent to several
 * third-party install receivers. Each hand-off sits in its own try/catch, so one receiver that
 * throws does not stop the rest.
 */
package com.solmelin.api.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.ads.conversiontracking.InstallReceiver;
import com.igaworks.IgawReceiver;
import com.tnkfactory.ad.TnkReceiver;

import kr.co.cashslide.ReferrerReceiver;

public class ReferrerCatcher
extends BroadcastReceiver
{
	final String INSTALL_PREFERENCE = "IloveGameSDK";
	final String REFERRAL_URL = "InstallReferral";
	/**
	 * A process-local copy of the referrer. It is reset on every broadcast and lost when the
	 * process dies, while the preferences copy survives.
	 */
	private static String referrer = "";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		ReferrerReceiver mReferrerReceiver = null;
		TnkReceiver mTnkReceiver = null;
		IgawReceiver mIgawReceiver = null;
		AppsFlyerLib mAfReceiver = null;
		InstallReceiver GoogleReceiver = null;
		
		// Clearing the field first means a broadcast without extras leaves an empty string, not
		// the previous referrer.
		referrer = "";
		
		Bundle extras = intent.getExtras();
		if(extras != null)
		{
			// getString returns null when there is no referrer key, so both the field and the
			// stored value can end up null.
			referrer = extras.getString("referrer");
			
			SharedPreferences settings = context.getSharedPreferences(INSTALL_PREFERENCE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(REFERRAL_URL, referrer);
			editor.commit();
		}
		
		// 캐시슬라이드
		try
		{
			mReferrerReceiver = new ReferrerReceiver();
			if (mReferrerReceiver != null)
			{
				mReferrerReceiver.onReceive(context, intent);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		// TnkAd		
		try
		{
			mTnkReceiver = new TnkReceiver();
			if(mTnkReceiver != null)
			{
				mTnkReceiver.onReceive(context, intent);
			}
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		
		// igaworks
		try
		{
			mIgawReceiver = new IgawReceiver();
			mIgawReceiver.onReceive(context, intent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// appsflyer
		try
		{
			mAfReceiver = new AppsFlyerLib();
			mAfReceiver.onReceive(context, intent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// google adwords
		try
		{
			GoogleReceiver = new InstallReceiver();
			GoogleReceiver.onReceive(context, intent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

        try
        {
            GoogleReceiver = new InstallReceiver();
            GoogleReceiver.onReceive(context, intent);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
		
		// Logs the value kept in the static field after all the hand-offs have run.
		Log.i("installReferralTracker", "Cached Referral URI: " +  referrer);
	}
	
	/**
	 * Returns an empty string until a broadcast with extras arrives in this process. After a
	 * restart, callers must read the preferences to get the value.
	 */
	public static String getferrer() {
		return referrer;
	}
}
