/*
 * Wraps one SDK session for the game: bind stores the token, application context and game
 * activity, and every later call depends on that. Server calls build a JSON body with body(), run
 * post() on a fresh background thread through call(), and hand the reply back on the main looper.
 * request() then sorts the reply into onSuccess or onFailure by its code. Login keeps the returned
 * private key, which body() sends as "session" on every later call; Logout and Unregister clear
 * it. The permission helpers are static and share mainActivity, the listener fields and appContext
 * with the instance side.
 */
package com.solmelin.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.solmelin.listener.LoginResponseListener;
import com.solmelin.permission.Result;
import com.solmelin.trackers.TrackingType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK object: server calls (POST <server>/<call> with a JSON body, JSON reply with "code" and
 * "error", answered on the main thread), the SDK screens, pages, dialogs and permission checks.
 */
public class Ilovegame {

	/**
	 * Stored in mPermissionCheckListener by checkPermission; no method in this class calls it
	 * directly.
	 */
	public interface onPermissionCheckListener {
		void onResult();
	}

	public interface onSplashListener {
		void onEnd();
	}

	public interface onExitListener {
		void onExit();

		void onDismiss();
	}

	/**
	 * One of the two methods runs per check: at once from runtimeCheckPermission when the
	 * permission is already granted, otherwise from runtimeRequestPermissionsResult.
	 */
	public interface onRuntimePermissionCheckListener {
		void hasPermission();

		void refusePermission();
	}

	/**
	 * The only value; showSplash never reads the channel type.
	 */
	public enum CHANNELTYPE {
		NONE
	}

	/**
	 * The only value; showSplash paints a white background whatever theme is passed.
	 */
	public enum COMPANY_SPLASH_THEME {
		WHITE
	}

	// 게임 액티비티와 권한 체크 결과 리스너 (PermissionResultAction 에서 사용)
	public static Activity mainActivity = null;
	/**
	 * Static so the static permission paths can reach it; each checkPermission call replaces it.
	 */
	public static onPermissionCheckListener mPermissionCheckListener = null;

	/**
	 * checkPermission asks with this code, and onRequestPermissionsResult drops results carrying
	 * any other code.
	 */
	static final int REQUESTCODE_PERMISSION = 5800;
	/**
	 * Negative on purpose: used for a missing reply or a reply without "code", so request() routes
	 * both to onFailure.
	 */
	private static final int NO_ANSWER = -999;
	private static final String SPLASH_LOGO = "Solmelin/bi_ilovegame_white.png";
	/**
	 * Empty by default, so checkPermission then finds nothing missing and reports at once with
	 * empty arrays.
	 */
	private static String[] needPermissions = new String[0];
	/**
	 * A single slot: a second runtimeCheckPermission before the first result arrives replaces the
	 * first listener.
	 */
	private static onRuntimePermissionCheckListener runtimeListener = null;
	/**
	 * Static and null until the first bind; IsConnect, prefs() and addTickerMessage need it, so an
	 * instance must be bound first.
	 */
	private static Context appContext = null;

	/**
	 * Sent as "token" in every request body.
	 */
	private String token;
	private boolean isMultiLogin = false;
	/**
	 * Becomes true only when startup answers code 1000; nothing in this class sets it back to
	 * false.
	 */
	private boolean sdkInit = false;
	/**
	 * openPage starts the browser from this activity when one is set.
	 */
	private Activity currentActivity = null;
	private final CoverView coverView = new CoverView();
	private MultiLanguageManager languageManager;
	private onExitListener exitListener = null;
	// 이 SDK 가 연 화면의 요청 코드
	private final Set<Integer> requestCodes = new HashSet<Integer>();

	private String simpleId = "";
	private String simplePassword = "";
	/**
	 * Session key from a successful Login; empty before that and after Logout or Unregister, and
	 * sent as "session" either way.
	 */
	private String privateKey = "";
	private String username = "";
	private String showUserId = "";

	public Ilovegame(String token, Activity activity, Context context) {
		bind(token, activity, context);
		ILoveBaseActivity.setIloveAPI(this);
	}

	/**
	 * Called by IloveApi when the game activity asks for the instance again.
	 */
	public void bind(String token, Activity activity, Context context) {
		this.token = token;
		// Static, so binding another instance changes the context for every instance.
		appContext = context.getApplicationContext();
		mainActivity = activity;
		Settings.init(appContext);
		// MultiLanguageManager gets 3 for the language "tw" and 1 for every other language;
		// configure repeats this after changing the language.
		languageManager = new MultiLanguageManager("tw".equals(Settings.get_language()) ? 3 : 1);
		setActivity(activity);
	}

	/**
	 * Language and multi-login mode from the permission callback; the SDK then starts up.
	 */
	public void configure(String language, boolean isMultiLogin) {
		Settings.set_language(language);
		languageManager = new MultiLanguageManager("tw".equals(Settings.get_language()) ? 3 : 1);
		this.isMultiLogin = isMultiLogin;
		// Startup runs with no handler, so its only effects are sdkInit and push registration.
		startup(null);
	}

	// ==========================================================================
	// 서버 통신
	// ==========================================================================
	private interface Reply {
		void onReply(JSONObject answer);
	}

	/**
	 * keyValues alternate key and value; the loop needs i + 1 < length, so a trailing key with no
	 * value is dropped, e.g. body("id", "a", "pw") sends only id. A non-String key throws
	 * ClassCastException, which the JSONException catch does not stop.
	 */
	private JSONObject body(Object... keyValues) {
		JSONObject body = new JSONObject();
		try {
			body.put("token", token);
			body.put("session", privateKey);
			body.put("lang", Settings.get_language());
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				body.put((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * Runs the call on a background thread; the reply (null when there was no answer) reaches
	 * the main thread.
	 */
	private void call(final String name, final JSONObject body, final Reply reply) {
		// Each call gets its own thread with no queue, so replies to several calls can arrive in
		// any order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject answer = post(name, body);
				// Posting to the main looper lets every Reply and handler touch views directly.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						reply.onReply(answer);
					}
				});
			}
		}).start();
	}

	/**
	 * The URL is the server URL plus "/" plus name, e.g. "startup" gives <server>/startup. Any
	 * non-200 status, I/O error or unparsable reply returns null.
	 */
	private static JSONObject post(String name, JSONObject body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Settings.get_server_url() + "/" + name).openConnection();
			// Connecting may take 5 seconds and each read 15 seconds before the call counts as
			// unanswered.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				logDebug(name + " - HTTP " + conn.getResponseCode());
				return null;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder text = new StringBuilder();
			String line;
			// readLine drops line breaks, which leaves the JSON text valid since breaks only sit
			// between tokens.
			while ((line = in.readLine()) != null) {
				text.append(line);
			}
			in.close();
			// Text that is not a JSON object throws here and, through the catch, is treated like
			// no answer.
			return new JSONObject(text.toString());
		} catch (Exception e) {
			logDebug(name + " - no answer: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Negative codes and no answer reach onFailure, the rest onSuccess.
	 */
	private void request(String name, JSONObject body, final ILoveResponseHandler handler) {
		call(name, body, new Reply() {
			@Override
			public void onReply(JSONObject answer) {
				// Fire-and-forget calls such as gcmregister and tracking pass null, and their
				// replies are dropped.
				if (handler == null) {
					return;
				}
				if (answer == null) {
					handler.onFailure(NO_ANSWER, noAnswer());
					return;
				}
				// Example: {"code":1000} and {"code":5} both reach onSuccess, {"code":-3} and a
				// reply without "code" reach onFailure, so callers still check statusCode on
				// success.
				int code = answer.optInt("code", NO_ANSWER);
				if (code < 0) {
					handler.onFailure(code, answer);
				} else {
					handler.onSuccess(code, answer);
				}
			}
		});
	}

	/**
	 * Built so onFailure handlers can read "error" the same way as in a server reply; the text is
	 * languageManager message 9.
	 */
	private JSONObject noAnswer() {
		JSONObject answer = new JSONObject();
		try {
			answer.put("code", NO_ANSWER);
			answer.put("error", languageManager.getMessage(9));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return answer;
	}

	public void startup(final ILoveResponseHandler handler) {
		request("startup", body(), new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// Other non-negative codes still reach handler.onSuccess but leave sdkInit false.
				if (statusCode == 1000) {
					sdkInit = true;
					// 푸시 등록 (GCMIntentService.onRegistered 가 GCMRegister 로 서버에 전달)
					if (!GCMRegistrar.isRegisteredOnServer(appContext)) {
						// Skipped once GCMRegistrar reports this device as registered on the
						// server.
						GCMRegistrar.register(appContext, Settings.get_sender_id());
					}
				}
				if (handler != null) {
					handler.onSuccess(statusCode, response);
				}
			}

			@Override
			public void onFailure(int statusCode, JSONObject response) {
				if (handler != null) {
					handler.onFailure(statusCode, response);
				}
			}
		});
	}

	public boolean isSdkInit() {
		return sdkInit;
	}

	public void Register(ILoveResponseHandler handler) {
		// The guest id and password must already be set through the setters or IsValidLogin; the
		// phone is read from the stored preferences, "" when absent.
		request("register", body("id", simpleId, "pw", simplePassword, "phone", pref(ILoveLoginActivity.KEY_PHONE)), handler);
	}

	/**
	 * Logs in with the guest id and password, or with the stored link key when there is one.
	 */
	public void Login(final LoginResponseListener listener) {
		// link_key is "" when none is stored; multi comes from configure and is false before it.
		JSONObject body = body("id", simpleId, "pw", simplePassword,
				"link_key", pref(ILoveLoginActivity.KEY_LINK), "multi", isMultiLogin);
		call("login", body, new Reply() {
			@Override
			public void onReply(JSONObject answer) {
				// No answer goes to onRetry while any code other than 1000, positive ones
				// included, goes to onFail, so network trouble and a refusal take different paths.
				if (answer == null) {
					listener.onRetry();
					return;
				}
				int code = answer.optInt("code", NO_ANSWER);
				if (code != 1000) {
					listener.onFail(code, answer);
					return;
				}
				// optString gives "" for missing fields; the key stored here is sent by body()
				// from now on.
				privateKey = answer.optString("private_key");
				username = answer.optString("username");
				showUserId = answer.optString("show_user_id");
				listener.onSuccess();
			}
		});
	}

	public void Logout(final ILoveResponseHandler handler) {
		request("logout", body(), new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// The session is dropped only on success; after a failure privateKey is kept.
				privateKey = "";
				// These handlers are called without a null check, so callers of Logout pass a
				// non-null handler.
				handler.onSuccess(statusCode, response);
			}

			@Override
			public void onFailure(int statusCode, JSONObject response) {
				handler.onFailure(statusCode, response);
			}
		});
	}

	/**
	 * Removes the account on the server; the stored guest account and link key are forgotten and
	 * the Facebook and Google sign-ins are ended.
	 */
	public void Unregister(final ILoveResponseHandler handler) {
		request("unregister", body(), new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				privateKey = "";
				simpleId = "";
				simplePassword = "";
				// After this IsValidLogin returns false until new credentials are stored.
				prefs().edit().remove(ILoveLoginActivity.KEY_ID).remove(ILoveLoginActivity.KEY_PW)
						.remove(ILoveLoginActivity.KEY_LINK).commit();
				ILoveLinkingActivity.doLogout();
				handler.onSuccess(statusCode, response);
			}

			@Override
			public void onFailure(int statusCode, JSONObject response) {
				handler.onFailure(statusCode, response);
			}
		});
	}

	void linkingProc(ILoveLinkingActivity.LINKINGTYPE type, String overwrite, String userid, String email,
			String accesstoken, ILoveResponseHandler handler) {
		// type.name() sends the enum constant's name.
		request("linking", body("type", type.name(), "overwrite", overwrite, "userid", userid,
				"email", email, "access_token", accesstoken), handler);
	}

	public void ChargeV2(String productId, ILoveResponseHandler handler) {
		request("charge", body("product", productId), handler);
	}

	public void ServerList(ILoveResponseHandler handler) {
		request("serverlist", body(), handler);
	}

	public void healthCheckServer(int serverId, ILoveResponseHandler handler) {
		request("healthcheck", body("server_id", serverId), handler);
	}

	public void Coupon(String coupon, ILoveResponseHandler handler) {
		request("coupon", body("coupon", coupon), handler);
	}

	public void playerInfo(JSONObject role, ILoveResponseHandler handler) {
		request("playerinfo", body("role", role), handler);
	}

	public void GCMRegister(String registrationId) {
		request("gcmregister", body("reg_id", registrationId), null);
	}

	public void GCMUnRegister(String registrationId) {
		request("gcmunregister", body("reg_id", registrationId), null);
	}

	public void setTrackingEx(String data, String depth) {
		request("tracking", body("data", data, "depth", depth), null);
	}

	public void sendTracking(TrackingType type) {
		// Sends only the enum constant's name, with no depth field.
		request("tracking", body("data", type.name()), null);
	}

	public String getMessage(JSONObject response, String key) {
		// Gives "" for a null response or a missing key, never null.
		return response == null ? "" : response.optString(key, "");
	}

	// ==========================================================================
	// 계정 정보
	// ==========================================================================
	private SharedPreferences prefs() {
		// Preferences file named by ILoveLoginActivity.ILOVELOGIN, holding KEY_ID, KEY_PW,
		// KEY_LINK and KEY_PHONE.
		return appContext.getSharedPreferences(ILoveLoginActivity.ILOVELOGIN, Context.MODE_PRIVATE);
	}

	private String pref(String key) {
		return prefs().getString(key, "");
	}

	/**
	 * True when a guest id and password are stored; they are loaded for Login.
	 */
	public boolean IsValidLogin() {
		// Loads the stored values into the fields as a side effect, overwriting any set through
		// the setters; Login relies on this running first.
		simpleId = pref(ILoveLoginActivity.KEY_ID);
		simplePassword = pref(ILoveLoginActivity.KEY_PW);
		return !TextUtils.isEmpty(simpleId) && !TextUtils.isEmpty(simplePassword);
	}

	public void set_simpleId(String id) {
		simpleId = id;
	}

	public String get_simpleId() {
		return simpleId;
	}

	public void set_simplePassword(String password) {
		simplePassword = password;
	}

	public String get_simplePassword() {
		return simplePassword;
	}

	public void setLinkKey(String linkKey) {
		// commit writes synchronously, so the next Login already sees the key.
		prefs().edit().putString(ILoveLoginActivity.KEY_LINK, linkKey).commit();
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public String get_username() {
		return username;
	}

	public String show_user_id() {
		return showUserId;
	}

	public String getLineNumber() {
		try {
			// Null from TelephonyManager and a SecurityException without phone permission both
			// yield "".
			String number = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	// ==========================================================================
	// 화면
	// ==========================================================================
	private void startForResult(Activity activity, Intent intent, int requestCode) {
		// Once added, a code stays in the set, so any later result with the same code also counts
		// as this SDK's.
		requestCodes.add(requestCode);
		activity.startActivityForResult(intent, requestCode);
	}

	public void LoginWithUI(Activity activity, int requestCode) {
		startForResult(activity, new Intent(activity, ILoveLoginActivity.class), requestCode);
	}

	public void showLinking(Activity activity, int requestCode) {
		startForResult(activity, new Intent(activity, ILoveLinkingActivity.class), requestCode);
	}

	/**
	 * The linking screen in automatic mode (Google), as used right after login.
	 */
	public void showLinkingEx(Activity activity, int requestCode) {
		startForResult(activity, new Intent(activity, ILoveLinkingActivity.class).putExtra("scheme", "google"), requestCode);
	}

	/**
	 * True for the results of screens this SDK opened.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only reports membership; the result code and data are not read here.
		return requestCodes.contains(requestCode);
	}

	public void setActivity(Activity activity) {
		currentActivity = activity;
		// If the overlay was showing, CoverView shows it again on the new activity.
		coverView.setActivity(activity);
	}

	public static Activity getParent() {
		return mainActivity;
	}

	public CoverView getCoverView() {
		return coverView;
	}

	// ==========================================================================
	// 웹 페이지 (SDK 서버의 페이지를 브라우저로 연다)
	// ==========================================================================
	private void openPage(String page) {
		// Example: page "help" with language "en" opens <server>/page/help?lang=en.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(Settings.get_server_url() + "/page/" + page + "?lang=" + Settings.get_language()));
		if (currentActivity != null) {
			currentActivity.startActivity(intent);
		} else {
			// Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
			appContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	public void openHelp() {
		openPage("help");
	}

	public void openRule() {
		openPage("rule");
	}

	public void openPrivacy() {
		openPage("privacy");
	}

	public void openHomePage() {
		openPage("home");
	}

	public void openIntro() {
		openPage("intro");
	}

	public void openEvent() {
		openPage("event");
	}

	public void openPush() {
		openPage("push");
	}

	// ==========================================================================
	// 다이얼로그
	// ==========================================================================
	/**
	 * Shows the company logo for two seconds, then calls onEnd. Only the company logo exists in
	 * this SDK, so the channel type and the extra images are not used.
	 */
	public void showSplash(Activity activity, CHANNELTYPE channelType, boolean useCompanySplash,
			COMPANY_SPLASH_THEME theme, List<String> images, final onSplashListener listener) {
		if (!useCompanySplash) {
			if (listener != null) {
				listener.onEnd();
			}
			return;
		}
		// Full-screen dialog with no title; made non-cancelable below so back cannot skip the
		// logo.
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		ImageView logo = new ImageView(activity);
		// WHITE 테마: 흰 배경
		logo.setBackgroundColor(Color.WHITE);
		logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		try {
			// When the asset cannot be opened the error is printed and the dialog shows only the
			// white background for the full two seconds.
			logo.setImageBitmap(BitmapFactory.decodeStream(activity.getAssets().open(SPLASH_LOGO)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		dialog.setContentView(logo);
		dialog.setCancelable(false);
		dialog.show();
		// After 2000 ms the dialog closes and only then onEnd runs.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				if (listener != null) {
					listener.onEnd();
				}
			}
		}, 2000);
	}

	public void showErrorPopup(Activity activity, int code, String message) {
		logDebug("showErrorPopup code = " + code + ", message = " + message);
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public void setExitHandler(onExitListener listener) {
		exitListener = listener;
	}

	public boolean onBackPressed(Activity activity) {
		return onBackPressed(activity, true);
	}

	/**
	 * With showExit the exit question is asked (yes: onExit, no: onDismiss) and true is
	 * answered; without it nothing is done and false is answered.
	 */
	public boolean onBackPressed(Activity activity, boolean showExit) {
		if (!showExit) {
			return false;
		}
		// Texts come from languageManager; setCancelable(false) means only one of the two buttons
		// closes the dialog, and without an exit listener either button just closes it.
		new AlertDialog.Builder(activity).setMessage(languageManager.getMessage(100))
				.setPositiveButton(languageManager.getMessage(23), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (exitListener != null) {
							exitListener.onExit();
						}
					}
				})
				.setNegativeButton(languageManager.getMessage(24), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (exitListener != null) {
							exitListener.onDismiss();
						}
					}
				}).setCancelable(false).show();
		return true;
	}

	public void addTickerMessage(final String message) {
		// Posted to the main looper so the toast can be requested from any thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	// ==========================================================================
	// 권한
	// ==========================================================================
	private static boolean isGranted(Context context, String permission) {
		// API 23 미만은 설치 시 모두 허가됨
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void setNeedToPermission(String[] permissions) {
		needPermissions = permissions;
	}

	/**
	 * Asks for the needed permissions that are not granted. The outcome, or at once when all are
	 * granted, goes to PermissionResultAction, which calls the listener when nothing is refused.
	 */
	public static void checkPermission(Activity activity, onPermissionCheckListener listener) {
		mainActivity = activity;
		mPermissionCheckListener = listener;
		// A set, so a permission listed twice is asked for once.
		Set<String> missing = new HashSet<String>();
		for (String permission : needPermissions) {
			if (!isGranted(activity, permission)) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			// new int[n] is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
			// permission reads as granted.
			new Result(needPermissions, new int[needPermissions.length]).subscribe(new PermissionResultAction());
		} else {
			// Below API 23 isGranted is always true, so this API 23 call is reached only on newer
			// systems; only the missing permissions are asked for.
			activity.requestPermissions(missing.toArray(new String[0]), REQUESTCODE_PERMISSION);
		}
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The arrays passed on here cover only the permissions that were asked for, not all of
		// needPermissions.
		if (requestCode == REQUESTCODE_PERMISSION) {
			new Result(permissions, grantResults).subscribe(new PermissionResultAction());
		}
	}

	public static void runtimeCheckPermission(Activity activity, String permission, int requestCode,
			onRuntimePermissionCheckListener listener) {
		if (isGranted(activity, permission)) {
			listener.hasPermission();
		} else {
			// runtimeRequestPermissionsResult does not compare request codes, so the next result
			// of any request goes to this listener.
			runtimeListener = listener;
			activity.requestPermissions(new String[] { permission }, requestCode);
		}
	}

	public static void runtimeRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		onRuntimePermissionCheckListener listener = runtimeListener;
		// Cleared before calling so each listener runs at most once.
		runtimeListener = null;
		if (listener == null) {
			return;
		}
		// An empty result array, as with an interrupted request, counts as refused; {0, -1} is
		// refused too because every entry must be granted.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			listener.hasPermission();
		} else {
			listener.refusePermission();
		}
	}

	// ==========================================================================
	// 기타
	// ==========================================================================
	public static boolean IsConnect() {
		// Static, but still needs appContext from an earlier bind.
		NetworkInfo info = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void setHideyBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Immersive sticky full screen exists from KitKat on; older systems are left
			// unchanged.
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	public static void onWindowFocusChanged(Activity activity) {
		// Reapplies the flags each time window focus changes.
		setHideyBar(activity);
	}

	public static void logDebug(String message) {
		Log.d("Ilovegame", message);
	}

	// ==========================================================================
	// 라이프사이클: 현재 액티비티와 커버 뷰만 맞춘다
	// ==========================================================================
	public void onStart() {
	}

	public void onStop() {
	}

	public void onRestart() {
	}

	public void onResume(Activity activity) {
		// Moves currentActivity and the cover overlay to the resumed activity.
		setActivity(activity);
	}

	public void onPause(Activity activity) {
	}

	public void onDestory() {
		// Only the overlay is removed; currentActivity stays as it was.
		coverView.remove();
	}
}
