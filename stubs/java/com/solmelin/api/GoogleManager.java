package com.solmelin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for the SDK's wrapper of the Google sign-in service, which can't be had here. The
 * account a person would pick in Google's own screen is the one set with setAccount (only tests
 * and the start example set one); login signs it in, and with none set it answers code -5, as a
 * cancelled sign-in. The sign-in is kept for the process, as Google keeps its own. onStart
 * connects: the initialize listener hears onConnected when signed in, onConnectionFailed when not,
 * and hears it again after logout. Answers come on the main thread, after the call returns.
 */
public class GoogleManager {
	public interface GoogleInitializeListener {
		void onConnected();
		void onConnectionFailed();
	}

	public interface GoogleLoginResultListener {
		void onSuccess(GoogleLoginResultMessage message);
		void onError(GoogleLoginResultMessage message);
	}

	private static String accountId;
	private static Person signedIn;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private GoogleInitializeListener initializeListener;

	/**
	 * Sets the account the next login picks (null: the person cancels), and ends the current
	 * sign-in, as switching accounts on a device does.
	 */
	public static void setAccount(String id) {
		accountId = id;
		signedIn = null;
	}

	public GoogleManager(Activity activity, String languageCode, boolean useGooglePlayService) {
	}

	public void setInitializeListener(GoogleInitializeListener listener) {
		initializeListener = listener;
	}

	public void onStart() {
		connect();
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean isOpened() {
		return signedIn != null;
	}

	public void login(Activity activity, final GoogleLoginResultListener listener) {
		if (accountId == null) {
			handler.post(new Runnable() {
				public void run() {
					listener.onError(new GoogleLoginResultMessage(-5, "로그인이 취소되었습니다."));
				}
			});
			return;
		}
		signedIn = new Person(accountId);
		handler.post(new Runnable() {
			public void run() {
				listener.onSuccess(new GoogleLoginResultMessage(0, "로그인되었습니다."));
			}
		});
	}

	public Person localUser() {
		return signedIn;
	}

	/**
	 * Signs out and connects again, so the initialize listener set by then hears the outcome; the
	 * listener may be null.
	 */
	public void logout(final GoogleLoginResultListener listener) {
		signedIn = null;
		if (listener != null) {
			handler.post(new Runnable() {
				public void run() {
					listener.onSuccess(new GoogleLoginResultMessage(0, "로그아웃되었습니다."));
				}
			});
		}
		connect();
	}

	private void connect() {
		handler.post(new Runnable() {
			public void run() {
				if (initializeListener == null) {
					return;
				}
				if (signedIn != null) {
					initializeListener.onConnected();
				} else {
					initializeListener.onConnectionFailed();
				}
			}
		});
	}
}
