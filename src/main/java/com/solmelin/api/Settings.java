package com.solmelin.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * SDK settings, read from the application's manifest meta-data when the SDK instance is made:
 * ILOVEGAME_SERVER (server address), ILOVEGAME_LANGUAGE, GCM_SENDER_ID, USE_GOOGLE_PLAY_SERVICE.
 */
public class Settings {
	private static Context context;
	private static String server_url = "";
	private static String language = "kr";
	private static String sender_id = "";
	private static boolean isUseGooglePlayService = false;

	static void init(Context ctx) {
		context = ctx.getApplicationContext();
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			if (meta == null) {
				return;
			}
			server_url = metaString(meta, "ILOVEGAME_SERVER", server_url);
			language = metaString(meta, "ILOVEGAME_LANGUAGE", language);
			sender_id = metaString(meta, "GCM_SENDER_ID", sender_id);
			isUseGooglePlayService = meta.getBoolean("USE_GOOGLE_PLAY_SERVICE", false);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	// A value written as "@string/..." may arrive as the string's resource id.
	private static String metaString(Bundle meta, String key, String def) {
		Object value = meta.get(key);
		if (value instanceof Integer) {
			try {
				return context.getString((Integer) value);
			} catch (Exception e) {
				return String.valueOf(value);
			}
		}
		return value == null ? def : String.valueOf(value);
	}

	static void set_language(String lang) {
		if (lang != null) {
			language = lang;
		}
	}

	public static String get_language() {
		return language;
	}

	public static boolean get_isUseGooglePlayService() {
		return isUseGooglePlayService;
	}

	public static String get_sender_id() {
		return sender_id;
	}

	public static String get_server_url() {
		return server_url;
	}

	/**
	 * The linking texts are string resources named by their keys; an unknown key answers itself.
	 */
	public static String getLinkingMessage(String key) {
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return id == 0 ? key : context.getString(id);
	}
}
