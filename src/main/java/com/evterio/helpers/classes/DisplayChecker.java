/*
 * Reads a boolean resource flag to detect tablets and, for either result, requests portrait
 * orientation on the given activity.
 */
package com.evterio.helpers.classes;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.evterio.R;

public class DisplayChecker {

	public Boolean isTablet(Activity currentActivity) {
		return currentActivity.getResources().getBoolean(R.bool.isTablet);
	}

	public void setScreenOrientation(Activity activity) {
		if (isTablet(activity)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
