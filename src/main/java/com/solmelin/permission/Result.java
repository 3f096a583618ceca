/*
 * Sorts a permission request's answers into granted and refused lists and passes both, as arrays,
 * to one callback.
 */
package com.solmelin.permission;

import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a permission request, split into granted and refused permissions.
 */
public class Result {
	public interface Action1 {
		void call(String[] hasPermission, String[] noPermission);
	}

	private final List<String> has = new ArrayList<String>();
	private final List<String> no = new ArrayList<String>();

	public Result(String[] permissions, int[] grantResults) {
		for (int i = 0; i < permissions.length; i++) {
			// A permission with no matching grant result, as when grantResults is shorter, counts
			// as refused.
			if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				has.add(permissions[i]);
			} else {
				no.add(permissions[i]);
			}
		}
	}

	/**
	 * Calls the action at once on the calling thread, building new arrays on each call.
	 */
	public void subscribe(Action1 action) {
		action.call(has.toArray(new String[0]), no.toArray(new String[0]));
	}
}
