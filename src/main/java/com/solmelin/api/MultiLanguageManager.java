package com.solmelin.api;

/**
 * Picks the message table for a language code: 1 = kr, 3 = tw.
 */
public class MultiLanguageManager {
	private final int mLanguageCode;
	private final MultiLanguageMessage mMessage;

	public MultiLanguageManager(int nLanguageCode) {
		mLanguageCode = nLanguageCode;
		if (nLanguageCode == 3) {
			mMessage = new MultiLanguageTaiwan();
		} else {
			mMessage = new MultiLanguageKorea();
		}
	}

	public String getMessage(int nIndex) {
		return mMessage.getMessage(nIndex);
	}

	/**
	 * The language as the settings name it: "kr" or "tw".
	 */
	public String getCurrentLanguageCode() {
		return mLanguageCode == 3 ? "tw" : "kr";
	}
}
