/*
 * Converts hours and minutes; integer division truncates, so 90 minutes gives 1.
 */
package com.evterio.helpers.classes;

public class TimeConverter {
    public int getMinutesFromHours(int hours){
        return hours * 60;
    }

    public int getHoursFromMin(int min){
        return min/60;
    }
}
