/*
 * Bridges a Unity game to the Ilovegame SDK: init asks for four permissions, and once the SDK's
 * permission check calls back it starts the CDN manager, builds the shared SDK instance from
 * manifest metadata and shows a splash. Activity lifecycle calls are forwarded to that instance
 * once it exists. Login and linking screens are launched with request codes 292912 and 654829,
 * which onActivityResult matches to route their results. Results reach Unity through
 * UnitySendMessage on the "SDK_Object" receiver or through PlatformInterface calls, while server
 * replies become alerts or toasts.
 */
package com.galrodex.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galrodex.cdn.CdnDownMgr;
import com.solmelin.api.ILoveLinkingActivity;
import com.solmelin.api.ILoveLoginActivity;
import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.MessageUtil;
import com.solmelin.api.common.IloveApi;
import com.solmelin.trackers.TrackingType;
import com.solmelin.zlzr.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 用于SDK的管理
 */
public class ThirdPlatform implements IThirdPlatform {
	/**
	 * Static, so the anonymous listeners share the activity passed to init; it is null until init
	 * runs.
	 */
	static Activity mContext;
	/**
	 * Stays null until the permission callback in init builds it; lifecycle forwards,
	 * onBackPressed, agreeProvision and some game requests check for null first.
	 */
	public static Ilovegame iloveapi = null;
	String mUserid;
	boolean mIsShowAnnouncement = true;

	@Override
	public void init(Activity contex) {
		mContext = contex;
		// 须要申请的4个权限
		String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.GET_ACCOUNTS };
		// The four permissions are handed to the SDK before checkPermission is called, and all SDK
		// setup waits for its onResult callback.
		Ilovegame.setNeedToPermission(permission);

		Ilovegame.checkPermission(mContext,
				new Ilovegame.onPermissionCheckListener() {

					@Override
					public void onResult() {
						try {

							CdnDownMgr.Instance().OnCreate(mContext);

							ApplicationInfo appInfo = mContext
									.getPackageManager().getApplicationInfo(
											mContext.getPackageName(),
											PackageManager.GET_META_DATA);
							// Token and language come from the application's meta-data in the
							// manifest.
							String ilovegame_token = appInfo.metaData
									.getString("ILOVEGAME_TOKEN");
							String currentLanguage = appInfo.metaData
									.getString("ILOVEGAME_LANGUAGE");

							// A token containing "//" switches on multi-login: only the part
							// before the first "//" is passed as the token and the boolean
							// argument becomes true, e.g. "abc//def" passes "abc".
							if (ilovegame_token.contains("//")) {
								m_isMultiLogin = true;
								iloveapi = IloveApi.getInstance(
										ilovegame_token.split("//")[0],
										currentLanguage, true, mContext,
										mContext.getApplicationContext(), null);
							} else {
								iloveapi = IloveApi.getInstance(
										ilovegame_token, currentLanguage, false,
										mContext,
										mContext.getApplicationContext(), null);
							}

							List<String> images = new ArrayList<String>();
							images.add("Mark1.png");

							// Uses the white company splash theme; its onEnd callback does
							// nothing, so no later step waits for the splash to end.
							iloveapi.showSplash(mContext,
									Ilovegame.CHANNELTYPE.NONE, true,
									Ilovegame.COMPANY_SPLASH_THEME.WHITE, null,
									new Ilovegame.onSplashListener() {
										@Override
										public void onEnd() {
										}
									});
							try {
								// Holds the callback's thread for 2000 ms after the splash
								// request; an interrupt only prints the trace.
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						catch (PackageManager.NameNotFoundException e) {
							// If the package lookup fails, the trace is printed and no SDK
							// instance is built here.
							e.printStackTrace();
						}
					}

				});
	}

	@Override
	public void doSdkStatistics() {

	}

	@Override
	public void onStart() {
		// Each lifecycle forward below does nothing until the SDK instance exists.
		if (iloveapi != null) {
			iloveapi.onStart();
		}
	}

	@Override
	public void onStop() {
		if (iloveapi != null) {
			iloveapi.onStop();
		}
	}

	@Override
	public void onDestroy() {
		if (iloveapi != null) {
			iloveapi.onDestory();
		}
	}

	@Override
	public void onResume() {
		if (iloveapi != null) {
			iloveapi.onResume(mContext);
		}
	}

	@Override
	public void onPause() {
		if (iloveapi != null) {
			iloveapi.onPause(mContext);
		}
	}

	@Override
	public void onResart() {
		if (iloveapi != null) {
			iloveapi.onRestart();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public int onBackPressed() {
		Log.e("Unity", "返回按钮....");
		// The exit listener is attached before every back press, so the SDK exit dialog can end
		// the process.
		// Before the permission callback has made the SDK, the back press is left to the caller.
		if (iloveapi != null) iloveapi.setExitHandler(exitListener);
		// Returning 0 lets the caller run its default back handling; 1 means the SDK consumed the
		// press.
		if (iloveapi == null || !iloveapi.onBackPressed(mContext)) {

			Log.e("Unity", "使用默认返回....");
			return 0;
		} else {

			return 1;
		}
	}

	/**
	 * Set to true only when the manifest token contains "//".
	 */
	private boolean m_isMultiLogin = false;

	/**
	 * 退出监听
	 */
	private Ilovegame.onExitListener exitListener = new Ilovegame.onExitListener() {
		// Ends the whole process with status 0 when the SDK exit dialog confirms.
		@Override
		public void onExit() {
			Log.e("Unity", "退出游戏....");
			System.exit(0);
		}

		@Override
		public void onDismiss() {
			Log.e("Unity", "...onDismiss");
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.e("Unity", "onActivityResult --- requestCode--" + requestCode
				+ "--resultCode--" + resultCode);
		// 292912 is the request code used by login() and by the retry below; setActivity rebinds
		// the SDK to the activity before the result is handled.
		if (requestCode == 292912) {
			iloveapi.setActivity(mContext);
		// A successful login is reported to Unity through startActivity.
		if (resultCode == ILoveLoginActivity.ILOVELOGIN_SUCCESS) {
			startActivity(new Intent(mContext, ILoveLoginActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}else if (resultCode == ILoveLoginActivity.ILOVELOGIN_ERROR) {
			// An error with no extras or an empty message is dropped; otherwise the game gets
			// onLoginCancel with the code and the SDK shows its error popup.
			if (data == null || data.getExtras() == null) {
			} else {
				String msg = data.getExtras().getString("message");
				int code = data.getExtras().getInt("code");

				if (!TextUtils.isEmpty(msg)) {
					Log.e("Unity", "登录失败 msg:" + msg);

					PlatformInterface.onLoginCancel(code);

					iloveapi.showErrorPopup(mContext, code, msg);

				}
			}
		} else {
			// Any other result code relaunches the login UI with the same request code, so the
			// screen keeps coming back until success or error.
			iloveapi.LoginWithUI(mContext,
					292912);
		}
		} else if (requestCode == 654829) {
			iloveapi.setActivity(mContext);
			// 654829 comes from showLinking; only ILOVELINKING_MOVE acts, by logging the game out.
			switch (resultCode) {
			case ILoveLinkingActivity.ILOVELINKING_MOVE:
				PlatformInterface.PlatformToGameLogout();
				break;
			}

		}else {
			return iloveapi.onActivityResult(requestCode, resultCode, data);
		}

		
		// Both handled branches also fall through to here, so the SDK sees every result, and its
		// boolean is returned to the caller.
		return iloveapi.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * The intent argument is not read; the token and IDs come from the SDK session, with userID
	 * taken from get_username and the nickname from show_user_id.
	 */
	private void startActivity(Intent intent) {      
        String privatekey = iloveapi.getPrivateKey();
        String user_id = iloveapi.get_username();
        String user_nickname = iloveapi.show_user_id();
        Log.e("Unity", "登录成功" + user_id);
        OnLoginSuccess(privatekey, user_id, user_nickname);
	}

	private void finish() {

	}

	/**
	 * Sends Unity one JSON object with keys token, userID, username and timestamp, the last being
	 * the current epoch milliseconds written as a string; a JSONException becomes a
	 * RuntimeException.
	 */
	private void OnLoginSuccess(String privatekey, String user_id,
			String user_nickname) {

		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("token");
			jsonText.value(privatekey);
			jsonText.key("userID");
			jsonText.value(user_id);
			jsonText.key("username");
			jsonText.value(user_nickname);
			jsonText.key("timestamp");
			jsonText.value(Long.toString(System.currentTimeMillis()));
			jsonText.endObject();
			UnityPlayer.UnitySendMessage("SDK_Object", "LoginSuccess",
					jsonText.toString());
		} catch (JSONException ex) {
			Log.e("Unity", "登录失败2");
			throw new RuntimeException(ex);
		}

	}

	@Override
	public String getPayList(boolean isStrange,String category) {
		// No pay list is supplied; callers get null.
		return null;
	}


	@Override
	public void pay(String productId,String platformID) {
		// The cover view stays up until one of the callbacks removes it.
		iloveapi.getCoverView().show();
	
		iloveapi.ChargeV2(platformID,new ILoveResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
					iloveapi.getCoverView().remove();
					// Both outcomes end in an alert: status 1000 reads the text through getMessage
					// with key "error", and any other status reads the raw "error" field.
					if(statusCode == 1000){
						MessageUtil.alert(mContext, "", iloveapi.getMessage(response, "error"));
					}else{
						MessageUtil.alert(mContext, "", response.optString("error"));
					}
					
			}
			
			@Override
			public void onFailure(int statusCode, JSONObject response) {
				String error_msg = "";
		        // Prefers "message" over "error"; with neither present, the alert text is empty.
		        if(response.has("message")){
		        	error_msg = response.optString("message");
		        }else if(response.has("error")){
		        	error_msg = response.optString("error");
		        }
		        iloveapi.getCoverView().remove();
		        MessageUtil.alert(mContext, "", error_msg);
			}
		});
	}

	@Override
	public void doCenter(int type, String mess) {
		

	}

	@Override
	public void doBBS() {
		

	}

	@Override
	public void doFeedback() {

		iloveapi.openHelp();
		
	}

	@Override
	public void doSdkNotifyZone() {
		

	}

	@Override
	public void doIntoGameStaticstics() {
		

	}

	@Override
	public void initThirdSdk() {
		//点击初始化之后
		//是否更新“VERSION”为1显示登录为0 立即登录
		UnityPlayer.UnitySendMessage("SDK_Object", "PlatformNeedShowLogin", "1");

	}

	@Override
	public String getPlatformName() {
		return "VstarGame_Android_LOD";
	}

	@Override
	public String getAppName() {
		return mContext.getString(R.string.app_name);
	}

	@Override
	public int login() {

		// The request code must match the 292912 branch in onActivityResult, which reports the
		// outcome; the 1 returned does not say whether login succeeded.
		iloveapi.LoginWithUI(mContext, 292912);

		return 1;
	}

	@Override
	public boolean doPlatformLogout() {

		// Returns true at once; the outcome comes later, where success tells the game to log out
		// and failure toasts the SDK message.
		iloveapi.getCoverView().show();
		iloveapi.Logout(new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				iloveapi.getCoverView().remove();
				PlatformInterface.PlatformToGameLogout();

			}

			@Override
			public void onFailure(int statusCode, JSONObject response) {
				iloveapi.getCoverView().remove();
				MessageUtil.toast(mContext,
						iloveapi.getMessage(response, "error"));

			}
		});
		return true;
	}

	@Override
	public boolean doUnregisterAccout() {

		iloveapi.getCoverView().show();
		// Follows the logout pattern with Unregister; success also logs the game out.
		iloveapi.Unregister(new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				iloveapi.getCoverView().remove();
				PlatformInterface.PlatformToGameLogout();
			}

			@Override
			public void onFailure(int statusCode, JSONObject response) {
				iloveapi.getCoverView().remove();
				MessageUtil.toast(mContext,
						iloveapi.getMessage(response, "error"));

			}
		});
		return true;
	}

	@Override
	public boolean doUploadRoleInfo(final String data) {
		try {

			Log.e("Unity", "doUploadRoleInfo +  " + data);
			 // data must be a JSON object string; a parse error or any exception from the call is
			 // printed and true is still returned.
			 JSONObject jsonObject=new JSONObject(data);
			 iloveapi.playerInfo(jsonObject , new ILoveResponseHandler(){
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					Log.e("Unity", "doUploadRoleInfo  OK ");

				}
				
				@Override
				public void onFailure(int statusCode, JSONObject response) {
					MessageUtil.toast(mContext,
							iloveapi.getMessage(response, "error"));
				}
				
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return true;
	}

	@Override
	public void agreeProvision(String proIndex) {
		if (iloveapi != null) {

			// Only "0" (terms) and "1" (privacy), case-insensitive, open screens; any other value
			// is only logged.
			if (proIndex.equalsIgnoreCase("0")) {// 用户协议
				iloveapi.openRule();// 用户协议
				Log.e("Unity", "iloveapi.openRule()");
			} else if (proIndex.equalsIgnoreCase("1")) {// 隐私

				iloveapi.openPrivacy();// 隐私协议
				Log.e("Unity", "iloveapi.openPrivacy()");
			}

		} else {
			Log.e("Unity", " iloveapi == null");
		}

		Log.e("Unity", "agreeProvision + " + proIndex);

	}

	@Override
	public void doGameRequest(int type, String mess) {
		// Type codes not listed here are ignored.
		switch (type) {
		case 9:// 打开个人中心
			Log.e("PlatformInterface", "docenter");
			if (iloveapi != null) {
				iloveapi.openHomePage();
			}

			break;
		case 14:// 领取礼包，
			Log.e("PlatformInterface", "Coupon");
			// Coupon redemption first requests the server list, so Unity also receives
			// SetServerList; both success and failure toast the SDK message.
			OnReqServerList();
			iloveapi.Coupon(mess, new ILoveResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					MessageUtil.toast(mContext,
							iloveapi.getMessage(response, "error"));

				}

				@Override
				public void onFailure(int statusCode, JSONObject response) {
					MessageUtil.toast(mContext,
							iloveapi.getMessage(response, "error"));

				}
			});
			break;

		case 15:// 打开游戏介绍界面

			Log.e("PlatformInterface", "docenter");
			if (iloveapi != null) {
				iloveapi.openIntro();
			}
			break;
		
		case 16:// 打开活动界面
			Log.e("PlatformInterface", "docenter");
			if (iloveapi != null) {
				iloveapi.openEvent();
			}
			break;

		case 17:// 获取最新服务器列表
			OnReqServerList();
			break;

		case 18:// 进服校验
			healthCheckServer(mess);
			break;
		case 19:// 打开链接游戏界面
			showLinking();

			break;
		case 20:// 教程完成
			iloveapi.sendTracking(TrackingType.TUTORIAL_COMPLETE);
			break;


		
		}

	}

	private void OnReqServerList() {

		// Every outcome sends SetServerList as {"StatusCode": code, "Content": response text},
		// with Content a string rather than nested JSON, e.g. status 1000 with {"a":1} gives
		// {"StatusCode":1000,"Content":"{\"a\":1}"}; a non-1000 status and failure also toast the
		// error.
		iloveapi.ServerList(new ILoveResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				if (statusCode == 1000) {
					Log.e("Unity", response.toString());

					JSONStringer jsonText = new JSONStringer();
					try {
						jsonText.object();
						jsonText.key("StatusCode");
						jsonText.value(statusCode);
						jsonText.key("Content");
						jsonText.value(response.toString());
						jsonText.endObject();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					UnityPlayer.UnitySendMessage("SDK_Object", "SetServerList",
							jsonText.toString());

				} else {
					MessageUtil.toast(mContext,
							iloveapi.getMessage(response, "error"));

					JSONStringer jsonText = new JSONStringer();
					try {
						jsonText.object();
						jsonText.key("StatusCode");
						jsonText.value(statusCode);
						jsonText.key("Content");
						jsonText.value(response.toString());
						jsonText.endObject();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UnityPlayer.UnitySendMessage("SDK_Object", "SetServerList",
							jsonText.toString());

				}

			}

			@Override
			public void onFailure(int statusCode, JSONObject response) {
				MessageUtil.toast(mContext,
						iloveapi.getMessage(response, "error"));
				JSONStringer jsonText = new JSONStringer();
				try {
					jsonText.object();
					jsonText.key("StatusCode");
					jsonText.value(statusCode);
					jsonText.key("Content");
					jsonText.value(response.toString());
					jsonText.endObject();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				UnityPlayer.UnitySendMessage("SDK_Object", "SetServerList",
						jsonText.toString());

			}
		});


	}

	private void healthCheckServer(String mess) {

		Log.e("Unity", "healthCheckServer" + mess);
		iloveapi.getCoverView().show();
		// mess is parsed as a decimal int; Unity gets PlatformCheckServeEnter "1" on success or
		// "-1" on failure, and both paths remove the cover.
		iloveapi.healthCheckServer(Integer.parseInt(mess),
				new ILoveResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {

						Log.e("Unity", "healthCheckServer   ok");
						
						UnityPlayer.UnitySendMessage("SDK_Object", "PlatformCheckServeEnter",
								"1");
						iloveapi.getCoverView().remove();

					}

					@Override
					public void onFailure(int statusCode, JSONObject response) {

						String error_msg = iloveapi.getMessage(response, "error");
						MessageUtil.toast(mContext, error_msg);
						UnityPlayer.UnitySendMessage("SDK_Object", "PlatformCheckServeEnter",
								"-1");
						iloveapi.getCoverView().remove();

					}
				});

	}
	private void showLinking() {
		Log.e("Unity", "showLinking REQ");
		// 654829 is the request code matched by the linking branch of onActivityResult.
		iloveapi.showLinking(mContext, 654829);
	}
	

}
