package com.galrodex.xgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Downloads the program file (APK) over HTTP on a background thread into the app's own storage and
 * hands the finished file to the package installer.
 */
public class DodDownloader
{
	public static final int STATE_IDLE = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_FINISHED = 2;
	public static final int STATE_FAILED = 3;

	static final String APK_TYPE = "application/vnd.android.package-archive";

	Context mContext = null;
	String mTitle = "";
	File mApkFile = null;
	volatile HttpURLConnection mConn = null;
	volatile boolean mStop = false;
	volatile int mState = STATE_IDLE;
	volatile long mDoneSize = 0;
	volatile long mTotalSize = 0;

	public void Init(Activity activity, String title)
	{
		mContext = activity.getApplicationContext();
		mTitle = title;
		File dir = mContext.getExternalFilesDir(null);
		if(dir == null)
		{
			dir = mContext.getFilesDir();
		}
		mApkFile = new File(dir, "prog.apk");
	}

	/**
	 * Stops a running download: closing its connection ends a read that is waiting, and the part
	 * file is deleted.
	 */
	public synchronized void Destroy()
	{
		mStop = true;
		HttpURLConnection conn = mConn;
		if(conn != null)
		{
			conn.disconnect();
		}
	}

	/**
	 * Opens url in the browser, for when the download in the game fails.
	 */
	public boolean ManualDownload(String url)
	{
		if((url == null)||(url.length() == 0))
		{
			return false;
		}
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			return true;
		}
		catch (Exception e)
		{
			Log.e("Unity", "ManualDownload failed: "+e.toString());
			return false;
		}
	}

	/**
	 * False when url is empty or a download is already running.
	 */
	public synchronized boolean StartDownload(final String url)
	{
		if((url == null)||(url.length() == 0)||(mState == STATE_DOWNLOADING))
		{
			return false;
		}
		mStop = false;
		mDoneSize = 0;
		mTotalSize = 0;
		mState = STATE_DOWNLOADING;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				mState = Download(url) ? STATE_FINISHED : STATE_FAILED;
			}
		}, "DodDownloader").start();
		return true;
	}

	private boolean Download(String url)
	{
		File partFile = new File(mApkFile.getPath()+".part");
		mApkFile.delete();
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			mConn = conn;
			if(mStop)
			{
				return false;
			}
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				Log.e("Unity", "download "+url+" failed, http "+conn.getResponseCode());
				return false;
			}
			mTotalSize = conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(partFile);
			try
			{
				byte[] buf = new byte[16384];
				int n;
				while(!mStop && ((n = in.read(buf)) != -1))
				{
					out.write(buf, 0, n);
					mDoneSize += n;
				}
			}
			finally
			{
				out.close();
				in.close();
			}
			if(mStop || ((mTotalSize >= 0) && (mDoneSize != mTotalSize)) || !partFile.renameTo(mApkFile))
			{
				partFile.delete();
				return false;
			}
			if(mTotalSize < 0)
			{
				mTotalSize = mDoneSize;
			}
			return true;
		}
		catch (Exception e)
		{
			Log.e("Unity", "download "+url+" failed: "+e.toString());
			partFile.delete();
			return false;
		}
		finally
		{
			mConn = null;
			if(conn != null)
			{
				conn.disconnect();
			}
		}
	}

	/**
	 * For example {"state":1,"done":4096,"total":10240}; state is 0 idle, 1 downloading, 2 finished,
	 * 3 failed or stopped, and total is -1 while the server has not told the size.
	 */
	public String GetDownloadStateData(String str)
	{
		try
		{
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("state", mState);
			jsonObj.put("done", mDoneSize);
			jsonObj.put("total", mTotalSize);
			return jsonObj.toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * False when no finished download exists.
	 */
	public boolean InstallApk()
	{
		if((mState != STATE_FINISHED) || !mApkFile.exists())
		{
			return false;
		}
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(mApkFile), APK_TYPE);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			return true;
		}
		catch (Exception e)
		{
			Log.e("Unity", "InstallApk failed: "+e.toString());
			return false;
		}
	}
}
