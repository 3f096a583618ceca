package com.solmelin.social.manager;

/**
 * The apps a share can go to, each with its Android package and the name a person knows it by.
 */
public enum ShareType {
	FACEBOOK("com.facebook.katana", "Facebook"),
	KAKAO("com.kakao.talk", "카카오톡"),
	NAVER("com.nhn.android.navercafe", "네이버 카페");

	private final String packageName;
	private final String appName;

	ShareType(String packageName, String appName) {
		this.packageName = packageName;
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppName() {
		return appName;
	}
}
