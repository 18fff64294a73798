/*
 * Holds two insulin-on-board amounts, one for correction and one for carbohydrates, each paired
 * with the time of its last bolus. The times are plain strings, so their format is set by whoever
 * writes them. Unset amounts read as 0.0 and unset times as null.
 */
package com.evterio.helpermodels;

public class IOBModel {
	private double correctionIOB;

	private double carbohydratesIOB;

	private String lastCorrectionBolusDateTime;

	private String lastCarbohydratesBolusDateTime;

	public double getCorrectionIOB() {
		return correctionIOB;
	}

	public void setCorrectionIOB(double correctionIOB) {
		this.correctionIOB = correctionIOB;
	}

	public double getCarbohydratesIOB() {
		return carbohydratesIOB;
	}

	public void setCarbohydratesIOB(double carbohydratesIOB) {
		this.carbohydratesIOB = carbohydratesIOB;
	}

	public String getLastCorrectionBolusDateTime() {
		return lastCorrectionBolusDateTime;
	}

	public void setLastCorrectionBolusDateTime(
			String lastCorrectionBolusDateTime) {
		this.lastCorrectionBolusDateTime = lastCorrectionBolusDateTime;
	}

	public String getLastCarbohydratesBolusDateTime() {
		return lastCarbohydratesBolusDateTime;
	}

	public void setLastCarbohydratesBolusDateTime(
			String lastCarbohydratesBolusDateTime) {
		this.lastCarbohydratesBolusDateTime = lastCarbohydratesBolusDateTime;
	}
}
