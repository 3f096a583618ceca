/*
 * Hosts the Unity player in a NativeActivity and wires platform services around it. onCreate
 * registers the Ilovegame API with a token from manifest meta-data, starts the CDN manager and
 * initializes DodLib before creating the UnityPlayer. It then installs the third-party platform
 * and a battery receiver. Lifecycle, focus, configuration and input events are forwarded to the
 * player and to PlatformInterface, and download calls pass straight through to DodLib.
 */
package com.galrodex.xgame;

import android.annotation.TargetApi;
import android.app.NativeActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galrodex.cdn.CdnDownMgr;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.platform.ThirdPlatform;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.common.IloveApi;
import com.solmelin.zlzr.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class UnityPlayerNativeActivity extends NativeActivity
{
	protected UnityPlayer mUnityPlayer;
	protected DodLib mDodLib = new DodLib();
	
	protected ThirdPlatform mThirdPlatform;

	// Setup activity layout
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		// Window features must be requested before content is set, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		String app_title = getString(R.string.app_name);

		ApplicationInfo ai = null;
		try
		{
			ai = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
		} 
		catch (PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}
		
		String IluvegameToken = ai.metaData.getString("ILOVEGAME_TOKEN");
		IloveApi.getInstance(IluvegameToken, this, this.getApplicationContext());
		CdnDownMgr.Instance().OnCreate(this);

		// Runs before the UnityPlayer below is created, so the native libraries and the asset
		// timestamp passed to Setup are in place first.
		mDodLib.Init(this, GetAbDir(), app_title);
		
		// takeSurface(null) keeps the NativeActivity from taking the window surface itself and
		// leaves it to the UnityPlayer view. RGBX_8888 is a 32-bit format with no alpha.
		getWindow().takeSurface(null);
		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		// Fullscreen applies unless the player settings set hide_status_bar to false.
		if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		HideNaviBar();
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		mThirdPlatform = new ThirdPlatform();
		PlatformInterface.init(this, mThirdPlatform);
		InitBatteryLevelRecv();
	}

	/**
	 * Returns the app-specific external files directory, or null when external storage is not
	 * available.
	 */
	protected String GetAbDir()
	{
		String ret = null;
		File dir = getExternalFilesDir(null);
		if (dir != null){ ret = dir.getAbsolutePath(); }

		return ret;
	}

	public DodLib GetDodLib()
	{
		return mDodLib;
	}

	public boolean ManualDownload(String url)
	{
		return mDodLib.ManualDownload(url);
	}

	public boolean StartDownloadProg(String str)
	{
		return mDodLib.StartDownloadProg(str);
	}
	
	public String GetDownloadStateData(String str)
	{
		return mDodLib.GetDownloadStateData(str);
	}

	public boolean InstallApk(String str)
	{
		return mDodLib.InstallApk(str);
	}
	public boolean isSDKVersion() {
		ApplicationInfo info = null;
		try {
			info = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// Reads the isSDKVersion meta-data flag, which is false when the key is absent.
		return info.metaData.getBoolean("isSDKVersion");
	}

	protected BroadcastReceiver mBroadcastReceiver;
	private void InitBatteryLevelRecv()
	{
		mBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
		    public void onReceive(Context context, Intent intent) 
			{
				// The level is scaled to a percentage with integer division, so level 45 of scale
				// 50 gives 90. A missing level or a non-positive scale leaves -1.
				int scalelevel = -1;
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				if ((rawlevel >= 0 ) && (scale > 0))
				{
				   scalelevel = (rawlevel * 100) / scale;
				}

				mDodLib.SeBatteryLevel(scalelevel);
		    }
		};
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level right away.
		IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mBroadcastReceiver, batteryLevelFilter);
	  }

	// Quit Unity
	@Override protected void onDestroy ()
	{
		// Unregistered first to pair with the registration in onCreate. DodLib.Destroy may then
		// schedule a restart alarm before the player quits.
		unregisterReceiver(mBroadcastReceiver);
		
		mDodLib.Destroy();
		mUnityPlayer.quit();
		PlatformInterface.onDestroy();		
		super.onDestroy();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Ilovegame.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// Pause Unity
	@Override protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
		PlatformInterface.onPause();
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
		// Every resume checks Google Play services and shows their error dialog when they are not
		// available.
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(result != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(result, this, 0).show();
		}
		PlatformInterface.onResume();
	}

	@Override protected void onStart() 
	{
		super.onStart();
		PlatformInterface.onStart();
		
	}

	@Override protected void onStop() 
	{
		super.onStop();
		PlatformInterface.onStop();
	}

	// This ensures the layout will be correct.
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			// Immersive flags can be cleared while focus is away, so they are applied again when
			// focus returns.
			HideNaviBar();
		}
		mUnityPlayer.windowFocusChanged(hasFocus);	
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// The platform layer sees the result first, and the base class gets it only when the
    	// platform reports it unhandled.
    	if(!PlatformInterface.onActivityResult(requestCode, resultCode, data))
    	{
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
	// Force event injection of multiple key events by overriding dispatchKeyEvent().
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events go straight to Unity; other key events take the normal dispatch
		// path, which reaches onKeyDown and onKeyUp below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void HideNaviBar()
	{
		// Immersive sticky mode needs API 19, so older versions keep the navigation bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{ 
			final int vflags =
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|                        
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|                        
					View.SYSTEM_UI_FLAG_FULLSCREEN|
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;		
			
			mUnityPlayer.setSystemUiVisibility(vflags);		
		}	
	}
	
	//Support keyboard & game controllers
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)  { return mUnityPlayer.injectEvent(event); }
	/**
	 * Key, touch and generic motion events all go to the Unity player, and its result is returned
	 * as the handled flag.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)  { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }
	
     @Override public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }
}
