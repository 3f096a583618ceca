/*
 * Launches the game and checks three things: the platform layer holds the same SDK instance
 * IloveApi returns, the Unity player is the content view, and leaving the activity sends OnPause
 * to Unity with an empty text.
 */
package com.galrodex.xgame;

import com.galrodex.TestGame;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.platform.ThirdPlatform;
import com.solmelin.api.common.IloveApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchReachesThePlatformLayerAndPauseReachesUnity() {
		UnityPlayerNativeActivity game = TestGame.launch();

		assertNotNull(ThirdPlatform.iloveapi);
		assertSame(IloveApi.getInstance(), ThirdPlatform.iloveapi);
		assertEquals("VstarGame_Android_LOD", PlatformInterface.getPlatformName());
		assertSame(game.mUnityPlayer, shadowOf(game).getContentView());

		// Clearing the log first makes sure the OnPause found afterwards comes from this pause.
		TestGame.clearUnity();
		TestGame.controller.pause().stop().destroy();
		assertEquals("", TestGame.lastUnity("OnPause"));
	}
}
