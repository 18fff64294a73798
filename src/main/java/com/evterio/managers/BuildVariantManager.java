/*
 * Fixed flags that report a production, non-debuggable build; nothing in the class changes them.
 */
package com.evterio.managers;

public class BuildVariantManager {
    private boolean IS_PRODUCTION = true;
    private boolean IS_DEBUGGABLE = false;

    public boolean isDebuggable() {
        return IS_DEBUGGABLE;
    }

    public boolean isProduction() {
        return IS_PRODUCTION;
    }

}
