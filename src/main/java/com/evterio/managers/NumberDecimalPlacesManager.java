package com.evterio.managers;

import android.text.InputFilter;

import com.evterio.helpers.classes.DecimalDigitInput;

/**
 * Keeps measured values at two decimal places and shows one in the UI.
 */
public class NumberDecimalPlacesManager {
	// how many decimal places are used for measured values
	private final static int MEASURE_DECIMAL_PLACES = 2;

	// how many decimal places are shown in UI
	private final static int UI_DECIMAL_PLACES = 1;

	// measure decimal places
	public int getMeasureDecimalPlaces() {
		return MEASURE_DECIMAL_PLACES;
	}

	// UI decimal places
	public int getUIDecimalPlaces() {
		return UI_DECIMAL_PLACES;
	}

	/**
	 * Returns a one-element array ready for an input field's setFilters.
	 */
	public InputFilter[] getFilters(int digitBeforeZero, int digitAfterZero) {
		return new InputFilter[] { new DecimalDigitInput(digitBeforeZero, digitAfterZero) };
	}
}
