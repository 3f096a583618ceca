/*
 * Checks what the game's DodLib reads and does once the game is launched: its version, channel and
 * asset timestamp, storage figures, a root.bytes file on external storage, the timestamp inside an
 * OBB, the relaunch alarm, crash reporter setup and battery level. Each test launches the game
 * afresh and then drives DodLib directly.
 */
package com.galrodex.xgame;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.galrodex.TestGame;
import com.galrodex.obb.ObbMgr;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DodLibTest
{
	// Version and asset timestamp: "<version>.<ver>", the external root.bytes first, the timestamp.
	@Test
	public void readsVersionRootAndTimestamp() throws Exception
	{
		UnityPlayerNativeActivity activity = TestGame.launch();
		DodLib dod = activity.GetDodLib();
		String dir = activity.getExternalFilesDir(null).getAbsolutePath();
		assertEquals("1.0.1", dod.mAppVer);
		assertEquals("official", dod.mChannel);
		assertEquals("20261217120000", dod.mAbTimestamp);
		assertEquals(dir, dod.GetDataDir());
		// Registers 2,000,000 blocks with 1,000,000 free and available, so the expected free size
		// is 4096 × 1,000,000 bytes.
		ShadowStatFs.registerStats(dir, 2000000, 1000000, 1000000);
		assertEquals(4096L * 1000000, dod.GetStorageFreeSpaceSize());

		File root = new File(dir, "StreamingAssets/ab/root.bytes");
		root.getParentFile().mkdirs();
		// Writing ver 77 and reading again turns 1.0.1 into 1.0.77, because the leading 1.0 stays
		// and the last part comes from the file.
		Files.write(root.toPath(), "{\"ver\":\"77\"}".getBytes());
		dod.ReadBaseInfo(activity, dir);
		assertEquals("1.0.77", dod.mAppVer);
	}

	// OBB mode reads the timestamp out of the main expansion file only when its size is right.
	@Test
	public void obbTimestampNeedsTheRightSize() throws Exception
	{
		DodLib dod = TestGame.launch().GetDodLib();
		// The path is built from the version number and the package name, here with version 3.
		File obb = new File(ObbMgr.Instance().GetMainObbFilePath(3));
		assertEquals("main.3.com.solmelin.zlzr.obb", obb.getName());
		obb.getParentFile().mkdirs();
		obb.deleteOnExit();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
		zip.putNextEntry(new ZipEntry("assets/ab/asset_time.bytes"));
		zip.write("obb-time".getBytes());
		zip.close();
		dod.mObbVer = 3;
		// The recorded size matches the file exactly, so the entry is read, but with one byte more
		// the timestamp becomes empty.
		dod.mObbSize = (int) obb.length();
		dod.ReadProgTimeStamp();
		assertEquals("obb-time", dod.mAbTimestamp);
		dod.mObbSize++;
		dod.ReadProgTimeStamp();
		assertEquals("", dod.mAbTimestamp);
	}

	// The relaunch alarm is set by Destroy, and only after RestartApp.
	@Test
	public void restartSchedulesRelaunchOnDestroy()
	{
		UnityPlayerNativeActivity activity = TestGame.launch();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		DodLib dod = activity.GetDodLib();
		// A Destroy before RestartApp and RestartApp by itself must both leave no alarm, so only
		// the second Destroy schedules one.
		dod.Destroy();
		assertNull(alarms.peekNextScheduledAlarm());
		dod.RestartApp();
		assertNull(alarms.peekNextScheduledAlarm());
		dod.Destroy();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		// The alarm's pending intent must reopen the game activity.
		Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(UnityPlayerNativeActivity.class.getName(), relaunch.getComponent().getClassName());
	}

	// The crash reporter gets Config.bytes' values and the user.
	@Test
	public void crashReporterSetUpFromConfig()
	{
		DodLib dod = TestGame.launch().GetDodLib();
		// The app id and channel must match the configuration, and the version must match what
		// DodLib read at launch.
		assertEquals("a1b2c3d4e5", CrashReport.getAppID());
		assertEquals("official", CrashReport.getAppChannel());
		assertEquals("1.0.1", CrashReport.getAppVer());
		dod.SetUserID("user42");
		assertEquals("user42", CrashReport.getUserId());
	}

	// The battery broadcast becomes a percentage, -1 when the scale is missing.
	@Test
	public void batteryBroadcastGivesPercentage()
	{
		UnityPlayerNativeActivity activity = TestGame.launch();
		// Level 45 on scale 50 gives 45 * 100 / 50 = 90 percent.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
		// The broadcast reaches DodLib's receiver only after the main looper runs.
		ShadowLooper.idleMainLooper();
		assertEquals(90, activity.GetDodLib().GetBatteryLevel());
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45));
		ShadowLooper.idleMainLooper();
		assertEquals(-1, activity.GetDodLib().GetBatteryLevel());
	}
}
