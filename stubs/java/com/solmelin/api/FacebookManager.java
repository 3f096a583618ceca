package com.solmelin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.UUID;

/**
 * Stand-in for the SDK's wrapper of the Facebook sign-in service, which can't be had here. The
 * account a person would pick in Facebook's own screen is the one set with setAccount (only tests
 * and the start example set one); login signs it in, and with none set it answers code -5, as a
 * cancelled sign-in. The session is kept for the process, as Facebook keeps its own, and answers
 * isOpened, localUser and getAccessToken. Answers come on the main thread, after the call returns.
 */
public class FacebookManager {
	public interface FacebookResultListener {
		void onSuccess(FacebookResultMessage message);
		void onError(FacebookResultMessage message);
	}

	public interface FacebookLocalUserListener {
		void onSuccess(int code, GraphUser user);
		void onError(FacebookResultMessage message);
	}

	private static String accountId;
	private static String accountEmail;
	private static GraphUser sessionUser;
	private static String sessionToken;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Sets the account the next login picks (null: the person cancels), and ends the current
	 * session, as switching accounts on a device does.
	 */
	public static void setAccount(String id, String email) {
		accountId = id;
		accountEmail = email;
		sessionUser = null;
		sessionToken = null;
	}

	public FacebookManager(String languageCode) {
	}

	public void initSession(Activity activity) {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public boolean isOpened() {
		return sessionUser != null;
	}

	public void login(Activity activity, final FacebookResultListener listener) {
		if (accountId == null) {
			post(new Runnable() {
				public void run() {
					listener.onError(new FacebookResultMessage(-5, "로그인이 취소되었습니다."));
				}
			});
			return;
		}
		sessionUser = new GraphUser(accountId, accountEmail);
		sessionToken = UUID.randomUUID().toString();
		post(new Runnable() {
			public void run() {
				listener.onSuccess(new FacebookResultMessage(0, "로그인되었습니다."));
			}
		});
	}

	public void localUser(final FacebookLocalUserListener listener) {
		final GraphUser user = sessionUser;
		post(new Runnable() {
			public void run() {
				if (user != null) {
					listener.onSuccess(0, user);
				} else {
					listener.onError(new FacebookResultMessage(-1, "로그인되어 있지 않습니다."));
				}
			}
		});
	}

	public String getAccessToken() {
		return sessionToken;
	}

	/**
	 * Ends the session; activity and listener may be null.
	 */
	public void logout(Activity activity, final FacebookResultListener listener) {
		sessionUser = null;
		sessionToken = null;
		if (listener != null) {
			post(new Runnable() {
				public void run() {
					listener.onSuccess(new FacebookResultMessage(0, "로그아웃되었습니다."));
				}
			});
		}
	}

	private void post(Runnable r) {
		handler.post(r);
	}
}
