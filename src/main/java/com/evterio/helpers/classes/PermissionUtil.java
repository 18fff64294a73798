/*
 * Keeps the app's own record of whether audio and camera permission were allowed or denied, stored
 * as ints in the shared "UTIL_" preference file through SharedPreferencesLogic. It also asks the
 * system for the real state of any permission. The recorded values change only through the allow
 * and denied methods and never from the system check, so the two can differ.
 */
package com.evterio.helpers.classes;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class PermissionUtil {
    /**
     * Default for keys that were never written. It equals neither ALLOW nor DENIED, so both the
     * allowed and the denied queries return false until a choice is recorded.
     */
    private static int NOT_SET = -1;
    private static int DENIED = 0;
    private static int ALLOW = 1;
    private static String AUDIO_PERMISSION = "audio_permission";
    private static String CAMERA_PERMISSION = "camera_permission";

    public static void allowAudioPermission(Context context){
        SharedPreferencesLogic sharedPref = new SharedPreferencesLogic();
        sharedPref.writeToSharedPrefsInt(context,AUDIO_PERMISSION,ALLOW);
    }

    public static void deniedAudioPermission(Context context){
        SharedPreferencesLogic sharedPref = new SharedPreferencesLogic();
        sharedPref.writeToSharedPrefsInt(context,AUDIO_PERMISSION,DENIED);
    }

    public static void allowCameraPermission(Context context){
        SharedPreferencesLogic sharedPref = new SharedPreferencesLogic();
        sharedPref.writeToSharedPrefsInt(context,CAMERA_PERMISSION,ALLOW);
    }

    public static void deniedCameraPermission(Context context){
        SharedPreferencesLogic sharedPref = new SharedPreferencesLogic();
        sharedPref.writeToSharedPrefsInt(context,CAMERA_PERMISSION,DENIED);
    }

    public static boolean isAudioPermissionAllowed(Context context){
        SharedPreferencesLogic sharedPref = new SharedPreferencesLogic();
        // A stored 0 and a missing key, read as -1, both give false.
        return sharedPref.getSharedPrefInt(context, AUDIO_PERMISSION,NOT_SET) == ALLOW;
    }

    public static boolean isCameraPermissionAllowed(Context context){
        SharedPreferencesLogic sharedPref = new SharedPreferencesLogic();
        return sharedPref.getSharedPrefInt(context, CAMERA_PERMISSION,NOT_SET) == ALLOW;
    }

    public static boolean isCameraPermissionDenied(Context context){
        SharedPreferencesLogic sharedPref = new SharedPreferencesLogic();
        return sharedPref.getSharedPrefInt(context, CAMERA_PERMISSION,NOT_SET) == DENIED;
    }

    public static boolean isAudioPermissionDenied(Context context){
        SharedPreferencesLogic sharedPref = new SharedPreferencesLogic();
        return sharedPref.getSharedPrefInt(context, AUDIO_PERMISSION,NOT_SET) == DENIED;
    }

    public static boolean hasPermissionGranted(Context context, String permission) {
        // checkCallingOrSelfPermission also counts a permission held by a process calling in over
        // IPC, not only by this app. The result is logged at verbose level before it is returned.
        final int res = context.checkCallingOrSelfPermission(permission);
        Log.v(PermissionUtil.class.getName(), "permission: " + permission + " = \t\t" + ((res == PackageManager.PERMISSION_GRANTED) ? "GRANTED" : "DENIED"));
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasPermissionDenied(Context context, String permission) {
        final int res = context.checkCallingOrSelfPermission(permission);
        Log.v(PermissionUtil.class.getName(), "permission: " + permission + " = \t\t" + ((res == PackageManager.PERMISSION_DENIED) ? "DENIED" : "GRANTED"));
        // PERMISSION_DENIED is the only other result, so this is always the negation of
        // hasPermissionGranted.
        return (res == PackageManager.PERMISSION_DENIED);
    }
}
