package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view, which is not rebuilt here. It is a plain view made with
 * the activity; messages to the game's scripts are written to the log under the tag "Unity", so a run
 * and a test can read what the game would receive.
 */
public class UnityPlayer extends FrameLayout {

	private final Bundle mSettings = new Bundle();

	public UnityPlayer(Activity activity) {
		super(activity);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static void UnitySendMessage(String gameObject, String method, String text) {
		Log.i("Unity", "UnitySendMessage " + gameObject + " " + method + " " + text);
	}

	public Bundle getSettings() {
		return mSettings;
	}

	public void pause() {
		Log.i("Unity", "UnityPlayer pause");
	}

	public void resume() {
		Log.i("Unity", "UnityPlayer resume");
	}

	public void quit() {
		Log.i("Unity", "UnityPlayer quit");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i("Unity", "UnityPlayer configurationChanged " + newConfig.orientation);
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i("Unity", "UnityPlayer windowFocusChanged " + hasFocus);
	}

	public boolean injectEvent(InputEvent event) {
		Log.i("Unity", "UnityPlayer injectEvent " + event);
		return true;
	}
}
