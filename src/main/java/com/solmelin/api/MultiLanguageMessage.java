package com.solmelin.api;

/**
 * Message table for one locale. mLoginType picks the wording of login-dependent messages.
 */
public abstract class MultiLanguageMessage {
	protected int mLoginType = 0;

	public abstract String getMessage(int nIndex);
}
