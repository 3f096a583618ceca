package com.solmelin.api;

import org.json.JSONObject;

/**
 * Answer of an SDK server call, delivered on the main thread. statusCode is the reply's "code"
 * (1000 is success); negative codes and calls that got no answer reach onFailure.
 */
public interface ILoveResponseHandler {
	void onSuccess(int statusCode, JSONObject response);

	void onFailure(int statusCode, JSONObject response);
}
