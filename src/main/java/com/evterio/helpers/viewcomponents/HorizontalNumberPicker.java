/*
 * Wraps one HorizontalPicker and passes values, selection and listeners through to it. Each
 * listener setter wraps the given listener in the matching HorizontalPicker interface, so indexes
 * reach the caller unchanged.
 */
package com.evterio.helpers.viewcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * HorizontalPicker for numbers, with its own listener types. A screen can then use both pickers
 * and tell their callbacks apart while implementing both listener families.
 */
public class HorizontalNumberPicker extends FrameLayout {

	public interface OnNumberItemClicked {
		void onNumberItemClicked(int index);
	}

	public interface OnNumberItemSelected {
		void onNumberItemSelected(int index);
	}

	private HorizontalPicker picker;

	public HorizontalNumberPicker(Context context) {
		super(context);
		init(context);
	}

	public HorizontalNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		picker = new HorizontalPicker(context);
		// Both constructors call init, so the picker exists before any setter runs. It fills the
		// width and keeps its own measured height.
		addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnItemClickedListener(final OnNumberItemClicked listener) {
		picker.setOnItemClickedListener(new HorizontalPicker.OnItemClicked() {
			@Override
			public void onItemClicked(int index) {
				// Setting a listener again replaces the earlier wrapper on the picker.
				listener.onNumberItemClicked(index);
			}
		});
	}

	public void setOnItemSelectedListener(final OnNumberItemSelected listener) {
		picker.setOnItemSelectedListener(new HorizontalPicker.OnItemSelected() {
			@Override
			public void onItemSelected(int index) {
				listener.onNumberItemSelected(index);
			}
		});
	}

	public void setValues(CharSequence[] values) {
		picker.setValues(values);
	}

	/**
	 * This moves the picker without calling the selected listener.
	 */
	public void setSelectedItem(int index) {
		picker.setSelectedItem(index);
	}
}
