/*
 * Carries two labelled display items, each made of a title, a value and a unit. All six are
 * strings, so the value arrives already formatted and the class does no number handling. Both
 * constructors only store what they receive, and the no-argument one leaves all six fields null.
 */
package com.evterio.helpermodels;

public class HomeStatsPagerModel {

	/**
	 * The first and second items mirror each other field for field; only the names tie a title,
	 * value and unit to the same item.
	 */
	private String firstItemTitle;

	private String firstItemValue;

	private String firstItemUnit;

	private String secondItemTitle;

	private String secondItemValue;

	private String secondItemUnit;

	public HomeStatsPagerModel() {
		super();
	}

	/**
	 * Arguments come in item order: the first item's title, value and unit, then the second's. All
	 * six are String, so a misordered call still compiles.
	 */
	public HomeStatsPagerModel(String firstItemTitle, String firstItemValue,
			String firstItemUnit, String secondItemTitle,
			String secondItemValue, String secondItemUnit) {
		super();
		this.firstItemTitle = firstItemTitle;
		this.firstItemValue = firstItemValue;
		this.firstItemUnit = firstItemUnit;
		this.secondItemTitle = secondItemTitle;
		this.secondItemValue = secondItemValue;
		this.secondItemUnit = secondItemUnit;
	}

	public String getFirstItemTitle() {
		return firstItemTitle;
	}

	public void setFirstItemTitle(String firstItemTitle) {
		this.firstItemTitle = firstItemTitle;
	}

	public String getFirstItemValue() {
		return firstItemValue;
	}

	public void setFirstItemValue(String firstItemValue) {
		this.firstItemValue = firstItemValue;
	}

	public String getFirstItemUnit() {
		return firstItemUnit;
	}

	public void setFirstItemUnit(String firstItemUnit) {
		this.firstItemUnit = firstItemUnit;
	}

	public String getSecondItemTitle() {
		return secondItemTitle;
	}

	public void setSecondItemTitle(String secondItemTitle) {
		this.secondItemTitle = secondItemTitle;
	}

	public String getSecondItemValue() {
		return secondItemValue;
	}

	public void setSecondItemValue(String secondItemValue) {
		this.secondItemValue = secondItemValue;
	}

	public String getSecondItemUnit() {
		return secondItemUnit;
	}

	public void setSecondItemUnit(String secondItemUnit) {
		this.secondItemUnit = secondItemUnit;
	}

}
