package com.galrodex;

import android.util.Log;

import com.galrodex.platform.PlatformInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command's run (README), not a test: launches the game as Android does, then plays the
 * Unity scripts' part through PlatformInterface and prints every message Unity would receive.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		TestGame.launch();
		PlatformInterface.initThirdSdk();
		PlatformInterface.SetAreaInfo("101", "Server 1");
		PlatformInterface.SetRoleInfo("Hero", "10001");
		PlatformInterface.DealMessage(17, "");
		TestGame.waitFor(() -> TestGame.lastUnity("SetServerList") != null);
		PlatformInterface.DealMessage(18, "101");
		TestGame.waitFor(() -> TestGame.lastUnity("PlatformCheckServeEnter") != null);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.type == Log.INFO && item.msg.startsWith("UnitySendMessage ")) {
				System.out.println(item.msg.substring("UnitySendMessage ".length()));
			}
		}
	}
}
