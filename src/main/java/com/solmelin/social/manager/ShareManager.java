/*
 * Sends a ShareBuilder's content to one app with an ACTION_SEND intent restricted to that app's
 * package, after checking that the package is installed. The process shares one instance.
 * initialize must supply the SDK for results to be tracked, and the host activity must forward
 * onActivityResult. The type of the last share sent is kept until its result arrives and is
 * reported once.
 */
package com.solmelin.social.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.solmelin.api.Ilovegame;
import com.solmelin.social.builder.ShareBuilder;

import java.io.File;

/**
 * Hands a ShareBuilder's content to the app its type names, with a share intent aimed at that
 * app's package. When the app is not installed, a toast says so and nothing is sent. The outcome
 * of a share that was sent is tracked through the SDK.
 */
public class ShareManager {
	private static final int REQUEST_SHARE = 37151;
	private static final String TRACKING_CODE = "ShareManager";

	private static ShareManager shared;

	private Activity activity;
	private Ilovegame iloveapi;
	/**
	 * Set just before the share activity starts and cleared when its result is tracked, so a
	 * result with no pending share is ignored.
	 */
	private ShareType sentType;

	public static synchronized ShareManager getShared() {
		if (shared == null) {
			shared = new ShareManager();
		}
		return shared;
	}

	public void initialize(Activity activity, Ilovegame iloveapi) {
		this.activity = activity;
		this.iloveapi = iloveapi;
	}

	public void onStart(Activity activity) {
		this.activity = activity;
	}

	public void onStop(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_SHARE || sentType == null) {
			return;
		}
		if (iloveapi != null) {
			iloveapi.setTrackingEx(TRACKING_CODE, "share " + sentType.name() + " result " + resultCode);
		}
		sentType = null;
	}

	public void share(ShareBuilder builder) {
		ShareType type = builder.getType();
		// The builder's activity takes precedence, and the stored one is the fallback.
		Activity from = builder.getActivity() != null ? builder.getActivity() : activity;
		if (type == null || from == null) {
			return;
		}

		if (!isInstalled(from, type.getPackageName())) {
			Toast.makeText(from, type.getAppName() + " 앱이 설치되어 있지 않습니다.", Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(type.getPackageName());
		if (!TextUtils.isEmpty(builder.getTitle())) {
			intent.putExtra(Intent.EXTRA_SUBJECT, builder.getTitle());
		}
		// Empty parts are skipped, so message "Hi", no description and url "u" give "Hi\nu".
		intent.putExtra(Intent.EXTRA_TEXT, joinLines(builder.getMessage(), builder.getDescription(),
				builder.getUrl(), builder.getImageUrl()));
		if (!TextUtils.isEmpty(builder.getImagePath())) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(builder.getImagePath())));
		} else {
			intent.setType("text/plain");
		}

		// Set before starting so that the result callback can name the target.
		sentType = type;
		from.startActivityForResult(intent, REQUEST_SHARE);
	}

	private boolean isInstalled(Activity from, String packageName) {
		try {
			from.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Joins the non-empty parts with newlines, with none leading or trailing, and gives an empty
	 * string when all parts are empty.
	 */
	private String joinLines(String... parts) {
		StringBuilder text = new StringBuilder();
		for (String part : parts) {
			if (TextUtils.isEmpty(part)) {
				continue;
			}
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(part);
		}
		return text.toString();
	}
}
