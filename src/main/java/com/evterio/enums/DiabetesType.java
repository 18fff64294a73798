/*
 * Lists the diabetes types a user can choose from. Each carries a display label, which toString
 * returns, and an integer code stored beside it.
 */
package com.evterio.enums;

public enum DiabetesType
{
    NONE_DIABETIC("I am not a diabetic", 0),
    TYPE_1("Type 1", 1),
    TYPE_2("Type 2", 2),
    PREGNANCY_DIABETIC("Pregnancy diabetic", 3)
    ;

    private String stringValue;
    private int intValue;
    private DiabetesType(String toString, int value) {
        stringValue = toString;
        intValue = value;
    }

    @Override
    public String toString() {
        return stringValue;
    }




}
