/*
 * Reads and writes int, String and boolean values under caller-given keys in one preference file
 * named "UTIL_". Each method opens the file anew, in multi-process mode on API 11 and later and in
 * private mode before that. Values written by any method are therefore visible to all the others
 * and to PermissionUtil. Writes use commit(), which saves to disk before returning.
 */
package com.evterio.helpers.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class SharedPreferencesLogic {

    /**
     * data is unboxed for putInt, so a null Integer throws NullPointerException.
     */
    public void writeToSharedPrefsInt(Context context, String prefsKey, Integer data) {
        SharedPreferences prefs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            prefs = context.getSharedPreferences(
                    "UTIL_", Context.MODE_MULTI_PROCESS);
        } else {
            prefs = context.getSharedPreferences(
                    "UTIL_", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(prefsKey, data);
        // commit() blocks until the write reaches disk.
        edit.commit();
    }

    /**
     * defValue is unboxed for getInt, so null must not be passed.
     */
    public Integer getSharedPrefInt(Context context, String prefsKey, Integer defValue) {
        SharedPreferences prefs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            prefs = context.getSharedPreferences(
                    "UTIL_", Context.MODE_MULTI_PROCESS);
        } else {
            prefs = context.getSharedPreferences(
                    "UTIL_", Context.MODE_PRIVATE);
        }
        if (prefs != null) {
            // Reading a key that was stored with another type, such as a string, makes
            // SharedPreferences throw ClassCastException, so each key must keep one type.
            int value = prefs.getInt(prefsKey, defValue);
            return value;
        } else {
            return defValue;
        }
    }

    public void writeToSharedPrefsString(Context context, String prefsKey, String data) {
        SharedPreferences prefs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            prefs = context.getSharedPreferences(
                    "UTIL_", Context.MODE_MULTI_PROCESS);
        } else {
            prefs = context.getSharedPreferences(
                    "UTIL_", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = prefs.edit();
        // Storing null under a key removes it, so a later read returns the default.
        edit.putString(prefsKey, data);
        edit.commit();
    }

    public String getSharedPrefString(Context context, String prefsKey, String defValue) {
        SharedPreferences prefs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            prefs = context.getSharedPreferences(
                    "UTIL_", Context.MODE_MULTI_PROCESS);
        } else {
            prefs = context.getSharedPreferences(
                    "UTIL_", Context.MODE_PRIVATE);
        }
        if (prefs != null) {
            // Returns defValue, which may be null, when the key is absent.
            String value = prefs.getString(prefsKey, defValue);
            return value;
        } else {
            return defValue;
        }
    }

    public void writeToSharedPrefsBool(Context context, String prefsKey, boolean data) {
        SharedPreferences prefs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            prefs = context.getSharedPreferences(
                    "UTIL_", Context.MODE_MULTI_PROCESS);
        } else {
            prefs = context.getSharedPreferences(
                    "UTIL_", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(prefsKey, data);
        edit.commit();
    }

    public boolean getSharedPrefBool(Context context, String prefsKey, boolean defValue) {
        SharedPreferences prefs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            prefs = context.getSharedPreferences(
                    "UTIL_", Context.MODE_MULTI_PROCESS);
        } else {
            prefs = context.getSharedPreferences(
                    "UTIL_", Context.MODE_PRIVATE);
        }
        if (prefs != null) {
            // A missing key returns defValue; a non-boolean stored under the key throws
            // ClassCastException.
            boolean value = prefs.getBoolean(prefsKey, defValue);
            return value;
        } else {
            return defValue;
        }
    }


}
