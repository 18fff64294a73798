package com.evterio.helpermodels;

/**
 * One row of the bolus explanation list: a label, its formatted value and the unit, which may be
 * empty.
 */
public class HowItWorksModel {

	private String name;
	private String value;
	private String unit;

	public HowItWorksModel(String name, String value, String unit) {
		this.name = name;
		this.value = value;
		this.unit = unit;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getUnit() {
		return unit;
	}
}
