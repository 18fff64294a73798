/*
 * Lists the weight units, grams and ounces. toString yields the abbreviation g or oz, and each
 * unit also carries an integer code.
 */
package com.evterio.enums;

public enum WeightUnitType
{
    GRAM("g", 0),
    OUNCE("oz", 1);

    private String stringValue;
    private int intValue;
    private WeightUnitType(String toString, int value) {
        stringValue = toString;
        intValue = value;
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
