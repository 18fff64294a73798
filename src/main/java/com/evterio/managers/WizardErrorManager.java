/*
 * Keeps a wizard error flag in shared preferences under "error", so the flag outlives the activity
 * that set it. The same helper lets an activity close itself with a cancel result while the flag
 * is set.
 */
package com.evterio.managers;

import android.app.Activity;

import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.SharedPreferencesLogic;

public class WizardErrorManager {

	private static final String KEY_VALUE = "error";
	private Activity activity;

	public WizardErrorManager(Activity activity) {
		this.activity = activity;
	}

	public void setErrorHappened() {
		new SharedPreferencesLogic().writeToSharedPrefsBool(activity, KEY_VALUE, true);
	}

	public void cancelError() {
		new SharedPreferencesLogic().writeToSharedPrefsBool(activity, KEY_VALUE, false);
	}

	public boolean getErrorState() {
		return new SharedPreferencesLogic().getSharedPrefBool(activity, KEY_VALUE, false);
	}

	public void checkMeasurementErrorHappened() {
		// The flag is read through a new instance bound to the same activity, which gives the same
		// result as getErrorState.
		boolean isError = new WizardErrorManager(activity).getErrorState();

		if (isError) {
			// error result code
			activity.setResult(Const.RESULT_MEASURE_CANCELED);
			// The result is set first so the caller receives RESULT_MEASURE_CANCELED;
			// overridePendingTransition(0, 0) suppresses the closing animation.
			activity.finish();
			activity.overridePendingTransition(0, 0);
		}
	}
}
