/*
 * Lists the glucose units, mmol/L and mg/dL. toString returns the unit label, and each unit also
 * carries an integer code.
 */
package com.evterio.enums;

public enum GlucoseUnitType
{
    MMOL_L("mmol/L", 0),
    MG_DL("mg/dL", 1);

    private String stringValue;private int intValue;
    private GlucoseUnitType(String toString, int value) {
        stringValue = toString;
        intValue = value;
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
