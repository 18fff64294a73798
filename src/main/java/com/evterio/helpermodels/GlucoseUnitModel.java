/*
 * Describes one glucose unit for numeric input: a title, the allowed minimum and maximum, the step
 * between values, how many decimal places to show, a default value and a separate integer default
 * for a seek bar. Values are stored exactly as given, and nothing checks that min is below max or
 * that the default lies in range.
 */
package com.evterio.helpermodels;

public class GlucoseUnitModel {

	private String title;
	private double maxValue;
	private double minValue;
	private double incrementValue;
	private int numOfDecimalDot;
	private double defaultValue;
	/**
	 * Integer seek-bar position kept apart from the double defaultValue; neither is derived from
	 * the other here.
	 */
	private int seekBarDefaultValue;
	
	/**
	 * Leaves every number at 0 and title null, so the setters must fill it before use.
	 */
	public GlucoseUnitModel(){
		
	}
	
	/**
	 * The order is max before min; both are doubles, so swapping them still compiles.
	 */
	public GlucoseUnitModel(String title,double maxValue,double minValue,double incrementValue,int decimalDot,double defValue,int seekBarDefaultVal)
	{
		this.title = title;
		this.maxValue = maxValue;
		this.minValue = minValue;
		this.incrementValue = incrementValue;
		this.numOfDecimalDot = decimalDot;
		this.defaultValue = defValue;
		this.seekBarDefaultValue = seekBarDefaultVal;
	}
	
	public double getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(double defaultValue) {
		this.defaultValue = defaultValue;
	}
	public int getNumOfDecimalDot() {
		return numOfDecimalDot;
	}
	public void setNumOfDecimalDot(int numOfDecimalDot) {
		this.numOfDecimalDot = numOfDecimalDot;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public double getMaxValue() {
		return maxValue;
	}
	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}
	public double getMinValue() {
		return minValue;
	}
	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}
	public double getIncrementValue() {
		return incrementValue;
	}
	public void setIncrementValue(double incrementValue) {
		this.incrementValue = incrementValue;
	}
	public int getSeekBarDefaultValue() {
		return seekBarDefaultValue;
	}
	public void setSeekBarDefaultValue(int seekBarDefaultValue) {
		this.seekBarDefaultValue = seekBarDefaultValue;
	}
	
	
}
