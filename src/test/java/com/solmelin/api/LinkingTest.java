/*
 * Robolectric tests of the account-linking screen that the game opens through the SDK. Each test
 * launches the game through SdkFlow.launch and clears both provider sign-ins; most then log in,
 * pick a provider account and press that provider's button on the screen, found by its view tag.
 * Popups are followed with dialogAfter, which waits for a dialog newer than the one passed in.
 * press clicks a popup button, and text reads a popup's message. The screen's state is then
 * checked through the buttons' alpha, the labels at tag + 1, the description text, the stored link
 * key and the server's records of who owns each social id.
 */
package com.solmelin.api;

import static com.solmelin.api.SdkFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galrodex.TestGame;
import com.galrodex.xgame.UnityPlayerNativeActivity;
import com.solmelin.stubserver.SdkServer;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinkingTest {
	/**
	 * View tags of the provider buttons on the linking screen; each button's status label carries
	 * the tag plus one, so 101 for FB and 201 for GP.
	 */
	static final int FB = 100, GP = 200;
	UnityPlayerNativeActivity game;
	/**
	 * JUnit makes a new instance for each test method, so every test links its own fresh ids and
	 * none is already linked by another test.
	 */
	String fbId = UUID.randomUUID().toString(), gpId = UUID.randomUUID().toString();

	@Before
	public void launch() {
		game = SdkFlow.launch();
		// Both sign-ins start empty, so a provider click finds an account only where the test sets
		// one; cancelledSignIn depends on this.
		FacebookManager.setAccount(null, null);
		GoogleManager.setAccount(null);
	}

	/**
	 * The comparison is by identity, so passing the dialog that was latest before a click makes
	 * this wait for the popup that the click shows, and only once it is on screen.
	 */
	static AlertDialog dialogAfter(AlertDialog before) {
		TestGame.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String text(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/**
	 * The wait's condition is already true, so it asks for no state; the call just goes through
	 * TestGame.waitFor once after the click.
	 */
	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		TestGame.waitFor(() -> true);
	}

	String linkKey() {
		// The stored link key, or an empty string when none is stored; the tests compare it before
		// and after a move or a cancel.
		return game.getSharedPreferences("ilovesimplelogin", Context.MODE_PRIVATE).getString("ilovelinkingkey", "");
	}

	/** The -1001 popup's "open the other account" relinks with "N" and logs the game out. */
	@Test
	public void dealMessage19OpensLinkingAndMoveLogsTheGameOut() throws Exception {
		login(game);
		// Records fbId as owned by another user named Knight at level 42; the -1001 popup quotes
		// these values in its message.
		SdkServer.linkElsewhere("FACEBOOK", fbId, "Knight", "42");
		FacebookManager.setAccount(fbId, "fb@example.com");
		ILoveLinkingActivity screen = openLinking(game);
		// Confirms that DealMessage 19 started the linking activity, and not some other screen.
		assertEquals(ILoveLinkingActivity.class.getName(), linkingRequest.intent.getComponent().getClassName());

		// Saved so that dialogAfter waits for the popup raised by this click rather than returning
		// an older one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		screen.container.findViewWithTag(FB).performClick();
		AlertDialog ask = dialogAfter(before);
		assertEquals("This account is already linked to Knight (Lv.42). Open that account?", text(ask));
		assertEquals("다른 계정 열기", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		press(ask, AlertDialog.BUTTON_POSITIVE);
		// The positive button on the first popup leads to a second popup, which has to be
		// confirmed as well before the screen closes.
		press(dialogAfter(ask), AlertDialog.BUTTON_POSITIVE);
		TestGame.waitFor(screen::isFinishing);
		assertEquals(ILoveLinkingActivity.ILOVELINKING_MOVE, shadowOf(screen).getResultCode());
		// After the move a link key is stored, which sends the next login into the other account.
		assertFalse(linkKey().isEmpty());

		// Cleared first, so the logout check below sees only what the game sends while handling
		// the linking result.
		TestGame.clearUnity();
		// Hands the screen's result back to the game, as Android would on return, which triggers
		// the logout.
		shadowOf(game).receiveResult(linkingRequest.intent, shadowOf(screen).getResultCode(), null);
		assertEquals("", TestGame.lastUnity("PlatformToGameLogout"));
	}

	@Test
	public void linksBothProvidersToTheAccountThenUnlinks() throws Exception {
		login(game);
		FacebookManager.setAccount(fbId, "fb@example.com");
		GoogleManager.setAccount(gpId);
		ILoveLinkingActivity screen = openLinking(game);
		assertEquals("연동된 계정이 없습니다.\n계정을 연동하면 다른 기기에서도 게임을 이어서 할 수 있습니다.", description(screen));

		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		// FB is linked first, then GP; last carries the previous popup forward, so each wait
		// catches the new popup.
		for (int tag : new int[] {FB, GP}) {
			screen.container.findViewWithTag(tag).performClick();
			last = dialogAfter(last);
			assertEquals("linked", text(last));
			press(last, AlertDialog.BUTTON_POSITIVE);
			// A linked button is dimmed to 0.3 alpha and its label is shown with the linked text.
			assertEquals(0.3f, screen.container.findViewWithTag(tag).getAlpha(), 0);
			assertEquals("연동됨", label(screen, tag).getText().toString());
			assertEquals(View.VISIBLE, label(screen, tag).getVisibility());
		}
		assertNotNull(SdkServer.linkedUser("FACEBOOK", fbId));
		// Both social ids now point to one server user, the account that is logged in.
		assertEquals(SdkServer.linkedUser("FACEBOOK", fbId), SdkServer.linkedUser("GOOGLEPLUS", gpId));
		assertTrue(description(screen).startsWith("계정이 연동되어 있습니다."));

		for (int tag : new int[] {FB, GP}) {
			// A second click on a linked button unlinks it; the label is hidden and the alpha goes
			// back to 1.
			screen.container.findViewWithTag(tag).performClick();
			TestGame.waitFor(() -> label(screen, tag).getVisibility() == View.INVISIBLE);
			assertEquals(1f, screen.container.findViewWithTag(tag).getAlpha(), 0);
		}
		assertTrue(description(screen).startsWith("연동된 계정이 없습니다."));
	}

	/** Opens the linking screen in the automatic flow, as the login screen does. */
	ILoveLinkingActivity openAutomatic() {
		// Starts the linking screen through the SDK call used by the login screen, not through
		// DealMessage 19, and builds the activity from the intent that this call started.
		api().showLinkingEx(game, 34633);
		Intent auto = shadowOf(game).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ILoveLinkingActivity.class, auto).setup().get();
	}

	/**
	 * The label is the view tagged one above its button, for example 101 for the FB button tagged
	 * 100.
	 */
	static TextView label(ILoveLinkingActivity screen, int tag) {
		return (TextView) screen.container.findViewWithTag(tag + 1);
	}

	static String description(ILoveLinkingActivity screen) {
		// The first TextView found depth-first under the container's shown view.
		return views(screen.container.show(), TextView.class).get(0).getText().toString();
	}

	/** Without a picked account the sign-in is cancelled: a toast normally, a closing popup in the automatic flow. */
	@Test
	public void cancelledSignIn() {
		// No login and no provider account, so the FB click cannot pick an account.
		ILoveLinkingActivity screen = openLinking(game);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		int toasts = ShadowToast.shownToastCount();
		screen.container.findViewWithTag(FB).performClick();
		TestGame.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// In the normal flow the cancel shows only a toast, so the latest dialog is unchanged and
		// the screen stays open.
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(screen.isFinishing());

		ILoveLinkingActivity automatic = openAutomatic();
		// before is still the latest-before dialog, because the first click showed none, so this
		// waits for the automatic flow's popup.
		AlertDialog popup = dialogAfter(before);
		assertEquals("계정 연동이 취소되었습니다.", text(popup));
		press(popup, AlertDialog.BUTTON_POSITIVE);
		assertTrue(automatic.isFinishing());
		assertEquals(ILoveLinkingActivity.ILOVELINKING_FAILWITHFINISH, shadowOf(automatic).getResultCode());
		// The cancel also stores "0" under the Google key of the linking preferences.
		assertEquals("0", game.getSharedPreferences(ILoveLinkingActivity.ILOVELINKING, Context.MODE_PRIVATE)
				.getString(ILoveLinkingActivity.KEY_GP, ""));
	}

	/** The automatic flow with a Google id this account already has (-1002) closes as a success. */
	@Test
	public void automaticLinkingOfAnIdAlreadyHereSucceeds() throws Exception {
		login(game);
		Answer linked = new Answer();
		// Links gpId to this account in advance, so the automatic flow below receives -1002 for an
		// id the account already has.
		api().linkingProc(ILoveLinkingActivity.LINKINGTYPE.GOOGLEPLUS, "", gpId, "", "", linked);
		linked.await();
		GoogleManager.setAccount(gpId);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ILoveLinkingActivity automatic = openAutomatic();
		AlertDialog popup = dialogAfter(before);
		assertEquals("already linked to this account", text(popup));
		press(popup, AlertDialog.BUTTON_POSITIVE);
		assertTrue(automatic.isFinishing());
		assertEquals(ILoveLinkingActivity.ILOVELINKING_SUCCESSWITHFINISH, shadowOf(automatic).getResultCode());
	}

	/** Cancelling the -1001 popup drops the Google sign-in and keeps the screen open. */
	@Test
	public void cancellingTheTakenAccountPopupSignsOut() throws Exception {
		login(game);
		// Kept so the test can show that a cancel leaves the link key as it was.
		String key = linkKey();
		SdkServer.linkElsewhere("GOOGLEPLUS", gpId, "Mage", "7");
		GoogleManager.setAccount(gpId);
		ILoveLinkingActivity screen = openLinking(game);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		screen.container.findViewWithTag(GP).performClick();
		AlertDialog ask = dialogAfter(before);
		// The negative button refuses to take over the account owned by the other user.
		press(ask, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("계정 연동이 취소되었습니다.", text(dialogAfter(ask)));
		// The Google key reads "0" once the sign-in has been dropped.
		TestGame.waitFor(() -> game.getSharedPreferences(ILoveLinkingActivity.ILOVELINKING, Context.MODE_PRIVATE)
				.getString(ILoveLinkingActivity.KEY_GP, "").equals("0"));
		assertEquals(key, linkKey());
		assertFalse(screen.isFinishing());
	}
}
