/*
 * Bridges the game's Java side to its native libraries, crash reporting, downloads and push
 * helpers. Init must run first: it stores the data directory and application context and loads the
 * native libraries. ReadBaseInfo then fills the version, channel, crash-report and expansion-file
 * fields from the bundled Config.bytes and root.bytes, and ReadProgTimeStamp reads the asset
 * timestamp from either the expansion file or the bundled assets. Setup passes the asset directory
 * and that timestamp to native code. Later calls mostly delegate to the owned DodDownloader and
 * PushLib, and RestartApp only prepares an intent that Destroy schedules.
 */
package com.galrodex.xgame;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.StatFs;
import android.util.Log;

import com.galrodex.obb.ObbMgr;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class DodLib
{	
	Context mContext = null;
	String mAppVer = "";
	String mChannel = "";
	/**
	 * Stays empty until ReadProgTimeStamp succeeds, and is passed to the native Setup as it
	 * stands.
	 */
	String mAbTimestamp = "";
	String mDataDir = "";
	String mUserID = "";
	String mBuglyID = "";
	/**
	 * Percentage pushed in by the activity's battery receiver, or -1 when the broadcast had no
	 * usable level.
	 */
	int mBatteryLevel = 0;
	boolean mDisableBugly = false;
	boolean mBuglyDebug = true;
	/**
	 * A positive mObbVer switches timestamp reading to the expansion file, and mObbSize is the
	 * exact byte length that file must have.
	 */
	int mObbVer = 0;
	int mObbSize = 0;
	
	DodDownloader m_downloader = new DodDownloader();
	PushLib mPushLib = new PushLib();
	/**
	 * Set by RestartApp; when it is non-null, Destroy schedules it so the app is launched again.
	 */
	PendingIntent mRestartPending = null;

	/**
	 * Implemented in one of the libraries loaded by Init, so it can only be called after those
	 * loads.
	 */
	public native int Setup(String abDir, String abTimestamp);

	public boolean Init(Activity activity, String abDir, String appTitle)
	{
		Log.v("Unity", "-------------------abdir:"+abDir);
		
		mDataDir = abDir;
		mContext = activity.getApplicationContext();

		// All five libraries load before the first native call, which is Setup below.
		System.loadLibrary("mono");
		System.loadLibrary("unity");
		System.loadLibrary("main");
		System.loadLibrary("xzlib");
		System.loadLibrary("galrodex");

		String abRealDir = abDir + "/StreamingAssets/ab/";
		// ReadBaseInfo must come before Setup because it fills mAbTimestamp and the Bugly fields
		// read below. On the non-expansion path it needs mContext, which is set just above.
		ReadBaseInfo(activity, abDir);
		Setup(abRealDir, mAbTimestamp);
		m_downloader.Init(activity, appTitle);

		// A failed push init is only logged, and Init still returns true.
		if(!mPushLib.Init(activity, appTitle))
		{
			Log.e("Unity", "PushLib init failed");
		}
		if(!mDisableBugly)
		{
			InitBugly(activity, abDir);
		}

		Log.v("Unity", "init bugly"+abDir);

		return true;
	}

	/**
	 * Free bytes are the block size times the available blocks, computed as long so large volumes
	 * do not overflow: 4096-byte blocks with 1,000,000 free give 4,096,000,000.
	 */
	private long GetAvailSpaceSize(String sdPath) 
	{
	
		StatFs stateFs = new StatFs(sdPath);
		long blockSize = stateFs.getBlockSize();
		long availBlock = stateFs.getAvailableBlocks();
		return blockSize * availBlock;
	}

	public long GetStorageFreeSpaceSize() 
	{
		long ret = 0;
		// Without a data directory, set by Init or GetRootText, the result is 0 rather than an
		// exception.
		if ((mDataDir!=null)&&(mDataDir.length()>0))
		{						
			ret = GetAvailSpaceSize(mDataDir);
		}
		else
		{
			Log.e("Unity", "Java GetStorageFreeSpaceSize dataDir is null");
		}
		return ret; 
	}

	/**
	 * Reads byte by byte until end of stream and decodes with the platform default charset. On a
	 * read error it returns a fixed failure text instead of throwing, so callers that parse the
	 * result as JSON fail at that point.
	 */
	private String ReadText(InputStream inStream) 
	{
		String ret = "读写失败";
		try 
		{
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			
			while (true)
			{
				int value = inStream.read();
				if(value == -1) break;
				outStream.write(value); 
			}
			
			ret = outStream.toString();
		} 
		catch (Exception e) 
		{
		}
		return ret;
	}

	/**
	 * Also overwrites mDataDir. The bundled asset is read first and then the copy under the data
	 * directory, so when both can be read the external copy wins. Null is returned only if neither
	 * stream opens.
	 */
	protected String GetRootText(Context context, String dataDir)
	{
		mDataDir = dataDir;
		String ret =null;
		try 
		{
			InputStream inStream = context.getResources().getAssets().open("ab/root.bytes");
			ret = ReadText(inStream); 
			inStream.close();
		} 
		catch (Exception e) 
		{
			Log.e("galrodex", "Read app inner root failed:"+e.toString());
		}

		try
		{
			File file = new File(dataDir+"/StreamingAssets/ab/root.bytes");
			FileInputStream inStream = new FileInputStream(file);
			ret = ReadText(inStream);
			inStream.close();
		} 
		catch (Exception e) 
		{
			Log.e("galrodex", "Read asset root failed:"+e.toString());
		}

		return ret;
	}

	/**
	 * All seven Config keys are parsed before any field changes. A missing key or bad JSON in
	 * either file leaves every field at its previous value and skips ReadProgTimeStamp, so the
	 * timestamp stays as it was.
	 */
	protected void ReadBaseInfo(Context context, String dataDir)
	{
		try
		{
			InputStream inStream = context.getResources().getAssets().open("Config.bytes");
			String ret = ReadText(inStream); 
			inStream.close();
			
			JSONObject jsonObj = new JSONObject(ret);
			String appVer = jsonObj.getString("version");
			String channel = jsonObj.getString("channel");
			String buglyAppID = jsonObj.getString("bugly_appid");
			int disableBugly = jsonObj.getInt("disable_bugly");
			int buglyDebug = jsonObj.getInt("bugly_debug");
			int obbVer = jsonObj.getInt("obb_ver");
			int obbSize = jsonObj.getInt("obb_size");
			
			ret = GetRootText(context, dataDir);
			jsonObj = new JSONObject(ret);
			String assetVer = jsonObj.getString("ver");
			// Joins the app and asset versions: version 1.2 with asset ver 35 gives 1.2.35.
			mAppVer = appVer+"."+assetVer;
			mChannel = channel;
			mBuglyID = buglyAppID;
			mDisableBugly = (disableBugly != 0);
			mBuglyDebug = (buglyDebug != 0);
			mObbVer = obbVer;
			mObbSize = obbSize;

			ReadProgTimeStamp();

			Log.e("xzlib", "read appver: "+mAppVer+", channel: "+mChannel+", timestamp: "+mAbTimestamp);
			Log.e("xzlib", "obbVer: "+mObbVer+", obbSize:"+mObbSize);

		} 
		catch (Exception e) 
		{
			Log.e("xzlib", "read asset failed: "+e.toString());
		}

	}

	protected boolean IsObbMode()
	{
		return (mObbVer > 0);
	}

	protected void ReadProgTimeStamp()
	{
		// Cleared first, so any failure below leaves the timestamp empty.
		mAbTimestamp = "";

		try
		{
			InputStream inStream = null;
			if(IsObbMode())
			{
				String obbPath = ObbMgr.Instance().GetMainObbFilePath(mObbVer);
				Log.d("xzlib", "obb path: "+obbPath);
				File obbFile = new File(obbPath);
				// The do-while(false) lets break skip reading when the expansion file is missing
				// or its length differs from mObbSize.
				do
				{
					if(!obbFile.exists() || (obbFile.length() != mObbSize))
					{
						break;
					}

					ZipFile zipFile = new ZipFile(obbFile);
					ZipEntry time_entry = zipFile.getEntry("assets/ab/asset_time.bytes");
					if(time_entry != null)
					{
						inStream = zipFile.getInputStream(time_entry);
						mAbTimestamp = ReadText(inStream);
						inStream.close();
					}
					else
					{
						Log.e("xzlib", "read assets/ab/asset_time.bytes from obb failed: "+obbPath);
					}

					zipFile.close();
				}
				while(false);
			}
			else
			{
				// Relies on mContext, which Init sets before it calls ReadBaseInfo.
				inStream = mContext.getResources().getAssets().open("ab/asset_time.bytes");
				mAbTimestamp = ReadText(inStream);
				inStream.close();
			}
		}
		catch (Exception e) 
		{
			Log.e("xzlib", "read asset failed: "+e.toString()+", obbmode: "+IsObbMode());
		}

	}

	protected void InitBugly(Context context, String dataDir)
	{
		String bugly_appid = mBuglyID;
		boolean debugMode = mBuglyDebug;
		Log.e("Unity", "bugly debug mode: "+debugMode+", bugly appid: "+bugly_appid);
		// The channel and the combined version are attached to crash reports, so ReadBaseInfo must
		// have run first.
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
		strategy.setAppChannel(mChannel);
		strategy.setAppVersion(mAppVer);
		CrashReport.initCrashReport(context, bugly_appid, debugMode, strategy);
		Log.i("Unity", "BuglyAppID: " + bugly_appid);
	}

	public String GetDataDir()
	{
		return mDataDir;
	}

	/**
	 * If RestartApp prepared an intent, an RTC alarm fires it one second after this call and
	 * launches the app's launch activity.
	 */
	public void Destroy()
	{
		m_downloader.Destroy();
		if(mRestartPending != null)
		{
			AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, mRestartPending);
			Log.e("Unity", "Game exist, restart after 1 sec.....");
		}
	}

	public boolean ManualDownload(String url)
	{
		return m_downloader.ManualDownload(url);
	}

	public boolean StartDownloadProg(String url)
	{
		return m_downloader.StartDownload(url);
	}

	public String GetDownloadStateData(String str)
	{
		return m_downloader.GetDownloadStateData(str);
	}

	public boolean InstallApk(String url)
	{
		return m_downloader.InstallApk();
	}

	/**
	 * The ID reaches Bugly only when crash reporting was left enabled in Config.bytes.
	 */
	public void SetUserID(String userID)
	{
		mUserID = userID;

		if(!mDisableBugly)
		{
			SetBuglyUserID(mUserID);
		}
		Log.e("Unity", "-------------------DodLib.SetUserID:"+userID);
	}

	private void SetBuglyUserID(String userID)
	{
		CrashReport.setUserId(userID);
	}

	public void SeBatteryLevel(int batterylevel)
	{
		mBatteryLevel = batterylevel;
	}

	public int GetBatteryLevel()
	{
		return mBatteryLevel;
	}

	public PushLib GetPushLib()
	{
		return mPushLib;
	}

	//TDAD
	public void OnTDADTrackingRegister(String accountID)
	{
	}

	public void OnTDADTrackingLogin(String accountID)
	{
	}

	public void OnTDADTrackingCreateRole(String roleID)
	{
	}

	public void OnTDADTrackingPay(String orderID, String itemID, String itemName, String itemType, int itemCount)
	{
	}

    /**
     * 设备标识不再读取，始终返回空字符串。
     */
    public String GetImei()
    {
    	return "";
    }

    public String GetMac()
    {
    	return "";
    }

    public String GetAid()
    {
    	return "";
    }

	/**
	 * Only builds the launch PendingIntent; nothing restarts until Destroy schedules it. A missing
	 * context or launch intent is only logged and leaves mRestartPending unchanged.
	 */
	public void RestartApp()
	{
		do
		{
			if(mContext == null)
			{
				Log.e("Unity", "Dodlib restart failed, mContext is null");
				break;
			}

			PackageManager pm = mContext.getPackageManager();
			String pkg = mContext.getPackageName();
			Intent intent = pm.getLaunchIntentForPackage(pkg);
			if(intent == null)
			{
				Log.e("Unity", "Dodlib restart failed, getLaunchIntentForPackage "+pkg+" failed");
				break;
			}

			// FLAG_CANCEL_CURRENT replaces any earlier pending intent held under request code 0.
			int flags = PendingIntent.FLAG_CANCEL_CURRENT | Intent.FLAG_ACTIVITY_NEW_TASK;
			mRestartPending = PendingIntent.getActivity(mContext.getApplicationContext(), 0, intent, flags);
			Log.e("Unity", "Restart app now....");
		}while(false);
	}
}
