package com.solmelin.api.common;

import android.app.Activity;
import android.content.Context;

import com.solmelin.api.Ilovegame;

/**
 * Holds the process's one SDK instance. The game activity's call makes it, the permission
 * callback's call gives it its language and multi-login mode, getInstance() answers it (null
 * before it is made).
 */
public class IloveApi {
	private static Ilovegame instance = null;

	public static synchronized Ilovegame getInstance(String token, Activity activity, Context context) {
		if (instance == null) {
			instance = new Ilovegame(token, activity, context);
		} else {
			instance.bind(token, activity, context);
		}
		return instance;
	}

	/**
	 * The last argument is not used.
	 */
	public static synchronized Ilovegame getInstance(String token, String language, boolean isMultiLogin,
			Activity activity, Context context, Object unused) {
		getInstance(token, activity, context).configure(language, isMultiLogin);
		return instance;
	}

	public static synchronized Ilovegame getInstance() {
		return instance;
	}
}
