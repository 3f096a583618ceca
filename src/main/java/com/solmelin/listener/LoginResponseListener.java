package com.solmelin.listener;

import org.json.JSONObject;

/**
 * Answer of Ilovegame.Login: onRetry when the server gave no answer, onFail when it refused.
 */
public interface LoginResponseListener {
	void onSuccess();

	void onRetry();

	void onFail(int nResultCode, JSONObject responseData);
}
