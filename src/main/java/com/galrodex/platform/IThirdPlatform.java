/*
 * Declares what a channel SDK adapter must provide: forwards of activity lifecycle events, back
 * presses, activity results and configuration changes, plus the product list, payment, login,
 * logout, account removal, role upload, provision consent and free-form game requests. Only
 * signatures are declared here, so every behaviour and every return value is left to each
 * implementation.
 */
package com.galrodex.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * One channel SDK as PlatformInterface drives it.
 */
public interface IThirdPlatform {

	void init(Activity contex);

	void doSdkStatistics();

	void onStart();

	void onStop();

	void onDestroy();

	void onResume();

	void onPause();

	void onResart();

	void onNewIntent(Intent intent);

	void onSaveInstanceState(Bundle outState);

	int onBackPressed();

	void onConfigurationChanged(Configuration newConfig);

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	String getPayList(boolean isStrange, String category);

	void pay(String productId, String platformID);

	void doCenter(int type, String mess);

	void doBBS();

	void doFeedback();

	void doSdkNotifyZone();

	void doIntoGameStaticstics();

	void initThirdSdk();

	String getPlatformName();

	String getAppName();

	int login();

	boolean doPlatformLogout();

	boolean doUnregisterAccout();

	boolean doUploadRoleInfo(String data);

	void agreeProvision(String proIndex);

	void doGameRequest(int type, String mess);
}
