package com.solmelin.api;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Busy overlay on the SDK's current activity: it dims the screen, shows a spinner and takes the
 * touches while a server call runs.
 */
public class CoverView {
	private Activity activity;
	private FrameLayout view = null;

	void setActivity(Activity newActivity) {
		boolean shown = isShow();
		remove();
		activity = newActivity;
		if (shown) {
			show();
		}
	}

	public void show() {
		if (view != null || activity == null) {
			return;
		}
		view = new FrameLayout(activity);
		view.setBackgroundColor(0x80000000);
		view.setClickable(true);
		view.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		activity.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void remove() {
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		view = null;
	}

	public boolean isShow() {
		return view != null;
	}
}
