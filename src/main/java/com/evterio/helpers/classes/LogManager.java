/*
 * Writes info and error log lines only when BuildVariantManager reports a debuggable build. That
 * flag is read once, in the constructor.
 */
package com.evterio.helpers.classes;

import android.text.TextUtils;
import android.util.Log;

import com.evterio.managers.BuildVariantManager;

public class LogManager {
    private boolean IS_DEBUG_MODE;

    public LogManager(){
        BuildVariantManager buildVariantManager = new BuildVariantManager();
        IS_DEBUG_MODE = buildVariantManager.isDebuggable();
    }

    public void write(String tag, String message){
        if(IS_DEBUG_MODE){
            // A line is logged when either the tag or the message is non-empty. A null message is
            // printed as "null" by String.valueOf.
            if (!TextUtils.isEmpty(tag) || !TextUtils.isEmpty(message))
                Log.i(tag,String.valueOf(message));
        }
    }

    public void writeError(String tag, String message){
        if(IS_DEBUG_MODE){
            if (!TextUtils.isEmpty(tag) || !TextUtils.isEmpty(message))
                Log.e(tag,String.valueOf(message));
        }
    }
}
