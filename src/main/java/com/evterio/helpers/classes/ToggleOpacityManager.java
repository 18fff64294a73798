/*
 * Supplies two fixed opacity values: 0.6 for a disabled toggle and 1 for an enabled one.
 */
package com.evterio.helpers.classes;

public class ToggleOpacityManager {
    private static final double disabledOpacity = 0.6;
    private static final double enabledOpacity = 1;

    public double getDisabledOpacity(){
        return disabledOpacity;
    }

    public double getEnabledOpacity(){
        return enabledOpacity;
    }
}
