package com.solmelin.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.galrodex.TestGame;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.xgame.UnityPlayerNativeActivity;
import com.solmelin.api.common.IloveApi;
import com.solmelin.stubserver.SdkServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Drives the SDK's login screen as a person and Android would, for the SDK tests. */
class SdkFlow {
	static IntentForResult loginRequest;
	static IntentForResult linkingRequest;

	/** Launches the game and waits until its SDK startup call has been answered. */
	static UnityPlayerNativeActivity launch() {
		int startups = SdkServer.callCount("startup");
		UnityPlayerNativeActivity game = TestGame.launch();
		TestGame.waitFor(() -> SdkServer.callCount("startup") > startups);
		TestGame.waitFor(() -> api().isSdkInit());
		return game;
	}

	static Ilovegame api() {
		return IloveApi.getInstance();
	}

	static ILoveLoginActivity openLogin(Activity game) {
		PlatformInterface.doSdkLogin();
		loginRequest = shadowOf(game).getNextStartedActivityForResult();
		return Robolectric.buildActivity(ILoveLoginActivity.class, loginRequest.intent).setup().get();
	}

	/** Opens the linking screen as the game's DealMessage 19 does. */
	static ILoveLinkingActivity openLinking(Activity game) {
		PlatformInterface.DealMessage(19, "");
		linkingRequest = shadowOf(game).getNextStartedActivityForResult();
		return Robolectric.buildActivity(ILoveLinkingActivity.class, linkingRequest.intent).setup().get();
	}

	/** Ticks "agree to all" and presses agree on the terms screen. */
	static void agree(ILoveLoginActivity login) {
		TestGame.waitFor(() -> !views(login.contentLayout, CheckBox.class).isEmpty());
		views(login.contentLayout, CheckBox.class).get(0).setChecked(true);
		for (Button b : views(login.contentLayout, Button.class)) {
			if (b.getText().toString().equals("동의합니다")) b.performClick();
		}
	}

	/** Waits for the login screen to end, answering its automatic linking screen with linkResult. */
	static void finish(ILoveLoginActivity login, int linkResult) {
		TestGame.waitFor(() -> login.isFinishing() || shadowOf(login).peekNextStartedActivityForResult() != null);
		if (!login.isFinishing()) {
			shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, linkResult, null);
		}
	}

	static void backToGame(Activity game, ILoveLoginActivity login) {
		shadowOf(game).receiveResult(loginRequest.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	/** The whole login from the game: terms when no account is stored, linking skipped (-2). */
	static JSONObject login(UnityPlayerNativeActivity game) throws Exception {
		TestGame.clearUnity();
		ILoveLoginActivity login = openLogin(game);
		if (login.contentLayout != null) agree(login);
		finish(login, -2);
		backToGame(game, login);
		TestGame.waitFor(() -> TestGame.lastUnity("LoginSuccess") != null);
		return new JSONObject(TestGame.lastUnity("LoginSuccess"));
	}

	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Records one server answer. */
	static class Answer implements ILoveResponseHandler {
		volatile Integer code;
		JSONObject body;

		public void onSuccess(int statusCode, JSONObject response) {
			body = response;
			code = statusCode;
		}

		public void onFailure(int statusCode, JSONObject response) {
			onSuccess(statusCode, response);
		}

		Answer await() {
			TestGame.waitFor(() -> code != null);
			return this;
		}
	}
}
