/*
 * Reacts to headset-plug broadcasts that signal the audio-jack meter. State 1 opens
 * SmartDeviceGlucoseReaderActivity for a result, but only from the measure screen and only once
 * until the flag is cleared. State 2 is only logged. Any other state, including -1 when the extra
 * is missing, powers the meter down, stops recording and clears the inserted flag.
 */
package com.evterio.smartmeter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.evterio.App;
import com.evterio.R;
import com.evterio.helpers.classes.StaticData;
import com.evterio.managers.BuildVariantManager;

import ko.lorvevan.LibGmateSMART.LibrarySMART;

public class Smart2in1Receiver extends BroadcastReceiver {


    private static final String TAG = "Smart2in1";
    private static final int REQUEST_CODE_REFRESH_LAST_LOG = 101;


    @Override
    public void onReceive(Context context, Intent intent) {
        start2in1SmartMeter(context, intent);
    }


    public void start2in1SmartMeter(Context context, Intent intent) {

        String action = intent.getAction();

        // The intent must carry an action, since equalsIgnoreCase is called on it.
        if (action.equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {

            int st = intent.getIntExtra("state", -1);

            if (st == 1) {
                int drawerSelectedItem = StaticData.getDrawerItemSelected();

                // The App flag stops repeated plug broadcasts from opening the reader more than
                // once.
                if (drawerSelectedItem == R.id.drawer_measure && !App.getInstance().isSmartDeviceInserted()) {
                    Intent smartReadingIntent = new Intent(context, SmartDeviceGlucoseReaderActivity.class);
                    smartReadingIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    smartReadingIntent.putExtra("is2in1Reading", true);
                    ((FragmentActivity) context).startActivityForResult(smartReadingIntent, REQUEST_CODE_REFRESH_LAST_LOG);
                    App.getInstance().setSmartDeviceInserted(true);
                }

            } else if (st == 2) {
                printLog("Audio Route Change,Reason:2");

            } else {

                printLog("Audio Route Change,Reason:" + st);
                // Exceptions from the library are printed and swallowed, so the inserted flag is
                // still cleared.
                try {
                    LibrarySMART.stopPower();
                    if (LibrarySMART.isRecording) {
                        LibrarySMART.stopRecording();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                App.getInstance().setSmartDeviceInserted(false);
            }
        }

    }

    /**
     * Logs only in debuggable builds, and creates a new BuildVariantManager on every call.
     */
    private void printLog(String data) {
        BuildVariantManager buildVariantManager = new BuildVariantManager();
        if (buildVariantManager.isDebuggable()) {
            Log.i("Smart2in1", data);
        }
    }

}
