/*
 * Mutable holder for one picker entry: a date-time, a glucose value and its unit, each kept as
 * plain text with no parsing or checks.
 */
package com.evterio.helpers.classes;

public class PickerMeasureModel {
    private String dateTime;
    private String glucoseValue;
    private String glucoseUnit;

    /**
     * Leaves all three fields null until the setters are called.
     */
    public PickerMeasureModel() { }

    /**
     * Stores the arguments as given; null values are accepted.
     */
    public PickerMeasureModel(String dateTime, String glucoseValue, String glucoseUnit) {
        this.dateTime = dateTime;
        this.glucoseValue = glucoseValue;
        this.glucoseUnit = glucoseUnit;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getGlucoseValue() {
        return glucoseValue;
    }

    public void setGlucoseValue(String glucoseValue) {
        this.glucoseValue = glucoseValue;
    }

    public String getGlucoseUnit() {
        return glucoseUnit;
    }

    public void setGlucoseUnit(String glucoseUnit) {
        this.glucoseUnit = glucoseUnit;
    }
}
