/*
 * Holds one glucose reading as a number plus a unit string, along with two integer positions
 * stored beside it. It implements Serializable, so the whole object, positions included, can be
 * serialized.
 */
package com.evterio.helpermodels;

import java.io.Serializable;

public class BloodSugarLevel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int valuePosition;
	private int unitsPosition;
	private String units;
	private double value;

	/**
	 * Starts at 5.5 in mmol/L with valuePosition 25 and unitsPosition 0. No setter recomputes a
	 * position from the value or units, so callers keep them in step.
	 */
	public BloodSugarLevel() {
		this.valuePosition = 25;
		this.unitsPosition = 0;
		this.units = "mmol/L";
		this.value = 5.5;
	}

	/**
	 * Sets only value and units, so both positions keep the int default of 0.
	 */
	public BloodSugarLevel(double value,String units) {
		this.value = value;
		this.units = units;
	}

	public int getValuePosition() {
		return valuePosition;
	}

	public void setValuePosition(int valuePosition) {
		this.valuePosition = valuePosition;
	}

	public int getUnitsPosition() {
		return unitsPosition;
	}

	public void setUnitsPosition(int unitsPosition) {
		this.unitsPosition = unitsPosition;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

}
