/*
 * Robolectric tests of the calls the game makes into the SDK through PlatformInterface: startup
 * and splash, payment, server list and check, coupons, role data, browser pages, tracking, the
 * exit dialog, refused permissions and the linking answers. Each test launches the game through
 * SdkFlow.launch, and tests that need an account log in with SdkFlow.login. Results are read where
 * the SDK leaves them: the last message sent to Unity, the latest toast or alert, the Unity log
 * tag, started intents and the server's call records.
 */
package com.solmelin.api;

import static com.solmelin.api.SdkFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import com.galrodex.TestGame;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.platform.ThirdPlatform;
import com.galrodex.xgame.UnityPlayerNativeActivity;
import com.solmelin.api.ILoveLinkingActivity.LINKINGTYPE;
import com.solmelin.stubserver.SdkServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
	UnityPlayerNativeActivity game;
	/**
	 * Supplies the expected Korean texts by message index, so the asserts follow the SDK's own
	 * strings.
	 */
	MultiLanguageKorea kr = new MultiLanguageKorea();

	@Before
	public void launch() {
		game = SdkFlow.launch();
	}

	private String alertText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void startMakesSdkAndShowsSplash() {
		// The SDK instance from IloveApi is the same object the platform layer holds, and the game
		// activity is its parent.
		assertSame(api(), ThirdPlatform.iloveapi);
		assertSame(game, Ilovegame.getParent());
		assertEquals("kr", Settings.get_language());
		// The splash is the first shown dialog that is not an AlertDialog.
		Dialog splash = ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof AlertDialog)).findFirst().get();
		assertTrue(splash.isShowing());
		// Advancing the main looper by three seconds runs the delayed step that hides the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(splash.isShowing());
		PlatformInterface.initThirdSdk();
		// After initThirdSdk the game is told to show login with "1".
		assertEquals("1", TestGame.lastUnity("PlatformNeedShowLogin"));
	}

	/** The charge answers unpaid until the store has paid. */
	@Test
	public void payShowsTheServerAnswer() throws Exception {
		login(game);
		PlatformInterface.doSdkPay("", "item1", "Gem", 1, 1.0f, (short) 0, "gem_100");
		// The cover view hides once the charge request has been answered.
		TestGame.waitFor(() -> !api().getCoverView().isShow());
		assertEquals("payment not completed", alertText());
		// Set in a try block and reset in finally, so the paid flag goes back to false even when
		// an assert fails.
		SdkServer.setPaid(true);
		try {
			PlatformInterface.doSdkPay("", "item1", "Gem", 1, 1.0f, (short) 0, "gem_100");
			TestGame.waitFor(() -> alertText().startsWith("charged"));
			assertEquals("charged gem_100", alertText());
		} finally {
			SdkServer.setPaid(false);
		}
	}

	/** Server list and check (an unknown server id refused), and a coupon used once. */
	@Test
	public void serverListCouponAndCheck() throws Exception {
		PlatformInterface.DealMessage(17, "");
		TestGame.waitFor(() -> TestGame.lastUnity("SetServerList") != null);
		// StatusCode sits in the outer object and Content is a JSON string, which is parsed again
		// to reach the list; its first entry has id 101.
		JSONObject list = new JSONObject(TestGame.lastUnity("SetServerList"));
		assertEquals(1000, list.getInt("StatusCode"));
		assertEquals(101, new JSONObject(list.getString("Content")).getJSONArray("list").getJSONObject(0).getInt("id"));

		// Message 18 checks a server id: 101 is accepted with "1", while 999 gets "-1" and an
		// "unknown server" toast.
		PlatformInterface.DealMessage(18, "101");
		TestGame.waitFor(() -> TestGame.lastUnity("PlatformCheckServeEnter") != null);
		assertEquals("1", TestGame.lastUnity("PlatformCheckServeEnter"));
		PlatformInterface.DealMessage(18, "999");
		TestGame.waitFor(() -> "-1".equals(TestGame.lastUnity("PlatformCheckServeEnter")));
		assertEquals("unknown server", ShadowToast.getTextOfLatestToast());

		// Coupons are used after a login; the second use of the same code is refused.
		login(game);
		PlatformInterface.DealMessage(14, "WELCOME");
		TestGame.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("coupon used"));
		PlatformInterface.DealMessage(14, "WELCOME");
		TestGame.waitFor(() -> ShadowToast.getTextOfLatestToast().equals("coupon already used"));
	}

	/** Role values kept for the game; the upload reaches the server. */
	@Test
	public void roleDataIsKeptAndUploaded() throws Exception {
		PlatformInterface.SetRoleInfo("Hero", "r1");
		PlatformInterface.SetAreaInfo("101", "Server 1");
		// Message 7 sets the level; as the assert on "12" shows, the leading '#' of "#12" is
		// dropped.
		PlatformInterface.DealMessage(7, "#12");
		assertEquals("Hero", PlatformInterface.getRoleName());
		assertEquals("r1", PlatformInterface.getRoleID());
		assertEquals("101", PlatformInterface.getAreaID());
		assertEquals("12", PlatformInterface.getLevel());

		login(game);
		PlatformInterface.DealMessage(13, "{\"name\":\"Hero\",\"level\":\"12\"}");
		// The upload is known to have finished only from this Unity log line.
		TestGame.waitFor(() -> ShadowLog.getLogsForTag("Unity").stream()
				.anyMatch(l -> l.msg.equals("doUploadRoleInfo  OK ")));
	}

	@Test
	public void pagesOpenInTheBrowser() {
		// Each row holds the message id, its argument and the last part of the expected page path;
		// message 11 opens rule with "0" and privacy with "1".
		String[][] pages = { { "3", "", "help" }, { "9", "", "home" }, { "11", "0", "rule" },
				{ "11", "1", "privacy" }, { "15", "", "intro" }, { "16", "", "event" } };
		for (String[] page : pages) {
			PlatformInterface.DealMessage(Integer.parseInt(page[0]), page[1]);
			// Each message starts one browser activity, which getNextStartedActivity takes off the
			// queue before the next row.
			Intent browser = shadowOf(game).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals("/page/" + page[2], browser.getData().getPath());
		}
	}

	/** The game's and the SDK screens' tracking reach the server. */
	@Test
	public void trackingReachesTheServer() {
		int before = SdkServer.tracking().size();
		PlatformInterface.DealMessage(20, "");
		Robolectric.buildActivity(ILoveShareActivity.class).setup();
		// Waits for at least two new entries: one from message 20 and one from creating the share
		// screen.
		TestGame.waitFor(() -> SdkServer.tracking().size() >= before + 2);
		assertTrue(SdkServer.tracking().contains("TUTORIAL_COMPLETE"));
		assertTrue(SdkServer.tracking().contains("ILoveShareActivity onCreate"));
	}

	/** Back asks through the exit dialog; "no" keeps the game. */
	@Test
	public void exitAsksFirst() {
		// The return of 1 means the SDK took over the back press and showed its own exit dialog.
		assertEquals(1, PlatformInterface.ExitGame());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(kr.getMessage(100), alertText());
		assertEquals(kr.getMessage(23), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the looper lets the dismiss callback run and write its error-level log line.
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.type == Log.ERROR && l.msg.equals("...onDismiss")));
	}

	/** Before the permission callback has made the SDK, back is left to Android. */
	@Test
	public void backBeforeTheSdkIsMadeIsLeftToAndroid() {
		// With no SDK instance, ExitGame returns 0 and the back press stays with Android.
		ThirdPlatform.iloveapi = null;
		assertEquals(0, PlatformInterface.ExitGame());
	}

	/** Refused permissions are listed by group in a dialog that leaves for settings or exits. */
	@Test
	public void refusedPermissionsAreListed() {
		shadowOf(game.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
		// Asks for permissions; the grant results below are passed in by hand, with every one
		// refused.
		Ilovegame.checkPermission(game, null);
		PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
		int[] refused = new int[request.requestedPermissions.length];
		java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
		game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
		String text = alertText();
		// The message lists a line for each refused group, phone and contacts, and no line for
		// storage.
		assertTrue(text, text.contains("* 전화") && text.contains("* 주소록") && !text.contains("* 저장"));
		assertEquals("설정 페이지로 이동", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	/**
	 * Sends one Google link request with the given overwrite flag and empty remaining fields, then
	 * blocks until its answer arrives.
	 */
	private Answer link(String overwrite, String socialId) {
		Answer answer = new Answer();
		api().linkingProc(LINKINGTYPE.GOOGLEPLUS, overwrite, socialId, "", "", answer);
		return answer.await();
	}

	/** Linking answers: new link, -1002 own, -1001 other's (its role in the text), "N" opens it, "Y" moves it. */
	@Test
	public void linkingAnswers() throws Exception {
		String me = login(game).getString("userID");
		// nanoTime makes g1 new to the server; g2 is a second id derived from it.
		String g1 = "g" + System.nanoTime(), g2 = g1 + "x";
		// The first link of g1 is accepted with 1000; linking the same id again gets -1002.
		assertEquals(1000, (int) link("", g1).code);
		assertEquals(-1002, (int) link("", g1).code);

		String other = SdkServer.linkElsewhere("GOOGLEPLUS", g2, "Hero", "12");
		Answer taken = link("", g2);
		assertEquals(-1001, (int) taken.code);
		// The error field is a format string, and the name and level from the answer fill its two
		// slots.
		String text = String.format(api().getMessage(taken.body, "error"), api().getMessage(taken.body, "name"),
				api().getMessage(taken.body, "level"));
		assertTrue(text, text.contains("Hero") && text.contains("12"));

		// "N" leaves g2 with the other user and returns that account's link key.
		Answer open = link("N", g2);
		assertEquals(1000, (int) open.code);
		assertEquals(other, SdkServer.linkedUser("GOOGLEPLUS", g2));
		// With that key stored, the next login enters the other user's account.
		api().setLinkKey(api().getMessage(open.body, "mb_link_key"));
		assertEquals(other, login(game).getString("userID"));

		// Clearing the key logs in as the original user again, and "Y" then moves g2 to this user.
		api().setLinkKey("");
		assertEquals(me, login(game).getString("userID"));
		assertEquals(1000, (int) link("Y", g2).code);
		assertEquals(me, SdkServer.linkedUser("GOOGLEPLUS", g2));
		assertNotSame(other, me);
	}
}
