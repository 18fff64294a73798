/*
 * Controls the warning_text_view MyTextView in an Activity's layout. showHideWarningView sets its
 * text and visibility on demand; showWarningForLimitTime shows it and posts a hide three seconds
 * later. The pending hide Runnable is kept as a view tag so either method can cancel it first.
 * Both methods catch and print any exception.
 */
package com.evterio.helpers.viewcomponents;

import android.app.Activity;
import android.view.View;

import com.evterio.R;

public class WarningTextManager {

	private static final int SHOW_VIEW = 0;

	public void showHideWarningView(Activity activity, int showHide, String msg) {
		try {

			final MyTextView warningView = (MyTextView) activity.findViewById(R.id.warning_text_view);
			cancelPendingHide(warningView);

			if (msg != null) {
				// A null msg keeps the text already shown.
				warningView.setText(msg);
			}

			// Only 0 shows the view; any other value hides it.
			if (showHide == SHOW_VIEW) {
				warningView.setVisibility(View.VISIBLE);
			} else {
				warningView.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the hide that showWarningForLimitTime posted last, so it can't close a newer warning.
	 */
	private void cancelPendingHide(MyTextView warningView) {
		Object pendingHide = warningView.getTag(R.id.warning_text_view);
		if (pendingHide instanceof Runnable) {
			warningView.removeCallbacks((Runnable) pendingHide);
		}
	}

	public void showWarningForLimitTime(Activity activity, String text) {
		try {

			final MyTextView warningView = (MyTextView) activity.findViewById(R.id.warning_text_view);
			warningView.setVisibility(View.VISIBLE);

			// automatically close warning message after 3 sec.
			cancelPendingHide(warningView);
			Runnable hideRunnable = new Runnable() {
				public void run() {
					warningView.setVisibility(View.GONE);
				}
			};
			// The view id doubles as the tag key, and cancelPendingHide reads the Runnable back
			// from it.
			warningView.setTag(R.id.warning_text_view, hideRunnable);
			warningView.postDelayed(hideRunnable, 3 * 1000);

			if (text != null) {
				warningView.setText(text);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
