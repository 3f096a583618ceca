package com.galrodex.obb;

import android.content.Context;

import com.galrodex.cdn.CdnDownMgr;

import java.io.File;

/**
 * Locates the app's expansion (OBB) files, named as Android names them.
 */
public class ObbMgr
{
	private static ObbMgr sInstance = null;

	public static synchronized ObbMgr Instance()
	{
		if(sInstance == null)
		{
			sInstance = new ObbMgr();
		}
		return sInstance;
	}

	/**
	 * <obb dir>/main.<ver>.<package>.obb. The context comes from CdnDownMgr.OnCreate, which runs
	 * before DodLib reads the timestamp.
	 */
	public String GetMainObbFilePath(int ver)
	{
		Context context = CdnDownMgr.Instance().GetContext();
		File obbDir = context.getObbDir();
		return new File(obbDir, "main."+ver+"."+context.getPackageName()+".obb").getAbsolutePath();
	}
}
