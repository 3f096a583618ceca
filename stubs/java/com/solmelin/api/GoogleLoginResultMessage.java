package com.solmelin.api;

/**
 * Stand-in for the answer of the SDK's Google sign-in wrapper (the Google sign-in service can't be
 * had here): a code (0 success, -5 cancelled, other negatives failures) and its text.
 */
public class GoogleLoginResultMessage {
	private final int code;
	private final String message;

	public GoogleLoginResultMessage(int code, String message) {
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
