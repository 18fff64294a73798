/*
 * Shows plain and styled toasts. The plain variants wrap Toast.makeText. showWarningInfo and
 * showSuccessInfo inflate custom_toast, colour it red or green, and place it full width at the top
 * with a long duration. Their vertical offset comes from shared preferences under a fixed key and
 * falls back to 112 until saveToastYOffSet stores a value. Each show method does nothing for a
 * null context.
 */
package com.evterio.helpers.viewcomponents;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evterio.R;
import com.evterio.helpers.classes.SharedPreferencesLogic;

public class ToastManager {

	/**
	 * Offset in pixels that getToastYOffSet returns while no value has been saved.
	 */
	private static final int TOP_OFFSET = 112;
	private static String TOAST_Y_OFFSET = "toastyoffset";

	public void showToast(Context context, String text) {
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	public void showToast(Context context, String text, int duration) {
		if (context != null) {
			Toast.makeText(context, text, duration).show();
		}
	}

	public void showToastUp(Context context, String text) {
		if (context != null) {
			Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			// Fixed 100-pixel offset from the top, independent of the saved offset.
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
			toast.show();
		}
	}

	public void showWarningInfo(Context context, String text) {

		if (context != null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_toast, null);
			layout.setBackgroundColor(context.getResources().getColor(R.color.log_red));

			TextView textView = (TextView) layout.findViewById(R.id.warning_text_view);
			textView.setText(text);

			// With nothing saved the toast sits 112 px below the top; after
			// saveToastYOffSet(context, 200) it sits at 200.
			int yOffSet = getToastYOffSet(context);
			// A custom view needs a Toast built with new and setView, which is why makeText is not
			// used here.
			Toast toast = new Toast(context);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, yOffSet);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
		}
	}

	public void showSuccessInfo(Context context, String text) {

		if (context != null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_toast, null);
			layout.setBackgroundColor(context.getResources().getColor(R.color.log_green));

			TextView textView = (TextView) layout.findViewById(R.id.warning_text_view);
			textView.setText(text);

			int yOffSet = getToastYOffSet(context);
			Toast toast = new Toast(context);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, yOffSet);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
		}
	}
	
	public void saveToastYOffSet(Context context, int yOffSet) {
		// The value persists in shared preferences, so later styled toasts use it until it is
		// overwritten.
		new SharedPreferencesLogic().writeToSharedPrefsInt(context, TOAST_Y_OFFSET, yOffSet);
	}

	public int getToastYOffSet(Context context) {
		return new SharedPreferencesLogic().getSharedPrefInt(context, TOAST_Y_OFFSET, TOP_OFFSET);
	}
}
