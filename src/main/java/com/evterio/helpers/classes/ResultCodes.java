/*
 * Holds one int result-code constant, RESULT_USER_NOT_EXIST, set to 500.
 */
package com.evterio.helpers.classes;

public class ResultCodes {
    public static final int RESULT_USER_NOT_EXIST = 500;
}
