package com.solmelin.api;

/**
 * Stand-in for the answer of the SDK's Facebook sign-in wrapper (the Facebook sign-in service
 * can't be had here): a code (0 success, -5 cancelled, other negatives failures) and its text.
 */
public class FacebookResultMessage {
	private final int code;
	private final String message;

	public FacebookResultMessage(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
