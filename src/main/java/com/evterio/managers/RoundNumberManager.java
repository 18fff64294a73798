/*
 * Rounds doubles half-up through BigDecimal and formats them as text. The default number of places
 * comes from NumberDecimalPlacesManager's UI setting, which is 1.
 */
package com.evterio.managers;

import java.math.BigDecimal;

public class RoundNumberManager {

	/**
	 * This field is static, so all instances share it, and each constructor call sets it again;
	 * round(double) and format(double) read it.
	 */
	private static int DECIMAL_PLACES;

	public RoundNumberManager() {
		DECIMAL_PLACES = new NumberDecimalPlacesManager().getUIDecimalPlaces();
	}

	/**
	 * Negative places throw IllegalArgumentException. For example, round(2.25, 1) gives 2.3.
	 */
	public double round(double notRoundedValue, int places) {
		if (places < 0) {
			throw new IllegalArgumentException();
		}

		BigDecimal bd = new BigDecimal(notRoundedValue);
		bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	public double roundToOneDecimal(double notRoundedValue) {
		BigDecimal bd = new BigDecimal(notRoundedValue);
		bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);

		return bd.doubleValue();
	}

	public double roundToTwoDecimal(double notRoundedValue) {
		BigDecimal bd = new BigDecimal(notRoundedValue);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);

		return bd.doubleValue();
	}

	public double round(double notRoundedValue) {
		BigDecimal bd = new BigDecimal(notRoundedValue);
		bd = bd.setScale(DECIMAL_PLACES, BigDecimal.ROUND_HALF_UP);

		return bd.doubleValue();
	}

	/**
	 * String.format uses the default locale, so the decimal separator follows it; format(3.14159)
	 * gives "3.1" with the 1-place default.
	 */
	public String format(double value) {
		return String.format("%." + DECIMAL_PLACES + "f", value);
	}

	public String format(double value, int decDot) {
		return String.format("%." + decDot + "f", value);
	}

}
