/*
 * Wraps a ProgressDialog for one Activity and message. showProgressDialog creates an
 * indeterminate, cancelable dialog unless one is already showing. hideProgressDialog dismisses it
 * and drops the reference, so the next show builds a new dialog. Both methods catch and print any
 * exception.
 */
package com.evterio.helpers.viewcomponents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class MyProgressBar {

	private ProgressDialog dialog;
	private String message;
	private Activity activity;

	public MyProgressBar(Activity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	public void showProgressDialog() {
		try {
			// Repeated calls while the dialog is visible do nothing. A dialog the user cancelled
			// is no longer showing, so it gets replaced.
			if (dialog == null || !dialog.isShowing()) {
				
				dialog = ProgressDialog.show(activity, "", message, true, true, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				
			}
		} catch (Exception ec) {
			ec.printStackTrace();
		}
	}

	public void hideProgressDialog() {

		try {

			if (dialog.isShowing()) {
				dialog.dismiss();
				// Clearing the reference lets the next showProgressDialog create a fresh dialog.
				dialog = null;
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
