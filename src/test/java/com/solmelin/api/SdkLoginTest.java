/*
 * Robolectric tests of the SDK login screen as driven from the game: guest registration with a
 * retry, re-login from the stored account, logout and account removal, refused and failed logins,
 * and the retry after a lost answer. Each test launches the game first. Most then go through
 * SdkFlow's openLogin and finish helpers and read the screen's result code or result intent.
 * backToGame hands that result to the game so the message the game sends to Unity can be checked.
 * SdkServer's call counts and failure switches set up and confirm how many requests were sent.
 */
package com.solmelin.api;

import static com.solmelin.api.SdkFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.galrodex.TestGame;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.xgame.UnityPlayerNativeActivity;
import com.solmelin.stubserver.SdkServer;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest {
	UnityPlayerNativeActivity game;

	@Before
	public void launch() {
		game = SdkFlow.launch();
	}

	/**
	 * Writes one string into the login preferences; commit stores it before the next line reads
	 * it.
	 */
	private void putPref(String key, String value) {
		game.getSharedPreferences(ILoveLoginActivity.ILOVELOGIN, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** Login, with a refused first registration retried under a new id. */
	@Test
	public void loginRegistersGuestAndReportsSuccess() throws Exception {
		int registers = SdkServer.callCount("register");
		// The first register call is refused, so one login makes two register calls.
		SdkServer.refuseRegisters(1);
		JSONObject success = login(game);
		assertEquals(registers + 2, SdkServer.callCount("register"));
		// The token, userID and username sent to the game match the SDK's stored key, user name
		// and shown user id.
		assertEquals(api().getPrivateKey(), success.getString("token"));
		assertEquals(api().get_username(), success.getString("userID"));
		assertEquals(api().show_user_id(), success.getString("username"));
		assertTrue(api().IsValidLogin());

		// The stored account logs in again without the terms screen.
		ILoveLoginActivity again = openLogin(game);
		// A missing content layout means the terms screen was skipped, because an account is
		// stored.
		assertNull(again.contentLayout);
		finish(again, 1);
		assertEquals(ILoveLoginActivity.ILOVELOGIN_SUCCESS, shadowOf(again).getResultCode());
	}

	/** Logout; removing the account also ends the Facebook sign-in it was linked with. */
	@Test
	public void logoutAndUnregisterTellTheGame() throws Exception {
		login(game);
		TestGame.clearUnity();
		PlatformInterface.GameToPlatformLogout();
		TestGame.waitFor(() -> TestGame.lastUnity("PlatformToGameLogout") != null);
		// After logout the private key is empty.
		assertEquals("", api().getPrivateKey());

		login(game);
		FacebookManager.setAccount(UUID.randomUUID().toString(), "fb@example.com");
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Links a Facebook account to the logged-in user before the account is removed.
		openLinking(game).container.findViewWithTag(LinkingTest.FB).performClick();
		LinkingTest.press(LinkingTest.dialogAfter(before), AlertDialog.BUTTON_POSITIVE);
		TestGame.clearUnity();
		// Message 12 removes the account; the game then receives a logout, and the login is no
		// longer valid.
		PlatformInterface.DealMessage(12, "");
		TestGame.waitFor(() -> TestGame.lastUnity("PlatformToGameLogout") != null);
		assertFalse(api().IsValidLogin());

		login(game);
		ILoveLinkingActivity screen = openLinking(game);
		// The account made by the new login shows neither provider as linked.
		assertEquals(View.INVISIBLE, LinkingTest.label(screen, LinkingTest.FB).getVisibility());
		assertEquals(View.INVISIBLE, LinkingTest.label(screen, LinkingTest.GP).getVisibility());
	}

	@Test
	public void refusedLoginReachesTheGame() throws Exception {
		login(game);
		// A wrong stored password makes the next login fail.
		putPref(ILoveLoginActivity.KEY_PW, "wrong");
		TestGame.clearUnity();
		ILoveLoginActivity login = openLogin(game);
		finish(login, 1);
		assertEquals(ILoveLoginActivity.ILOVELOGIN_ERROR, shadowOf(login).getResultCode());
		backToGame(game, login);
		// The game receives LoginCancel with type -1004, and the server's reason is shown in an
		// alert.
		assertEquals(-1004, new JSONObject(TestGame.lastUnity("LoginCancel")).getInt("type"));
		assertEquals("wrong password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void noNetworkEndsLoginAtOnce() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the login screen finishes during setup, before any request is
		// sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		ILoveLoginActivity login = openLogin(game);
		assertTrue(login.isFinishing());
		// The result carries code -999 and message 4 from the Korean texts.
		assertEquals(-999, shadowOf(login).getResultIntent().getIntExtra("code", 0));
		assertEquals(new MultiLanguageKorea().getMessage(4), shadowOf(login).getResultIntent().getStringExtra("message"));
		backToGame(game, login);
		assertEquals(-999, new JSONObject(TestGame.lastUnity("LoginCancel")).getInt("type"));
	}

	/** No answer to Login is retried once: one lost answer still logs in, two end in -999. */
	@Test
	public void loginRetriesOnceWithoutAnswer() throws Exception {
		login(game);
		int logins = SdkServer.callCount("login");
		// The first login request goes unanswered; the retry succeeds, so two calls are counted.
		SdkServer.dropCalls(1);
		ILoveLoginActivity login = openLogin(game);
		finish(login, 1);
		assertEquals(ILoveLoginActivity.ILOVELOGIN_SUCCESS, shadowOf(login).getResultCode());
		assertEquals(logins + 2, SdkServer.callCount("login"));

		// With both the request and its retry unanswered, the screen ends in error with code -999
		// and message 9, for four calls in all.
		SdkServer.dropCalls(2);
		login = openLogin(game);
		finish(login, 1);
		assertEquals(ILoveLoginActivity.ILOVELOGIN_ERROR, shadowOf(login).getResultCode());
		assertEquals(-999, shadowOf(login).getResultIntent().getIntExtra("code", 0));
		assertEquals(new MultiLanguageKorea().getMessage(9), shadowOf(login).getResultIntent().getStringExtra("message"));
		assertEquals(logins + 4, SdkServer.callCount("login"));
	}
}
