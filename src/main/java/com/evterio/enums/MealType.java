/*
 * Lists when a reading was taken relative to a meal: fasting, before or after. toString gives the
 * display label.
 */
package com.evterio.enums;

public enum MealType
{
    FASTING("Fasting", 0),
    BEFORE("Before", 1),
    AFTER("After", 2);

    private String stringValue;
    private int intValue;

    private MealType(String toString, int value) {
        stringValue = toString;
        intValue = value;
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
