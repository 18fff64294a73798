/*
 * Handles USB attach and detach broadcasts for the wired meter at application level. The first
 * attach opens MicroMeterActivity directly if the measure drawer item is selected and no reading
 * is running; otherwise it starts MainActivity with the RUN_MICRO_DEVICE extra set to true. Detach
 * clears the App flags and finishes the micro meter activity, so the next attach triggers again.
 */
package com.evterio.smartmeter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.evterio.App;
import com.evterio.R;
import com.evterio.activities.MainActivity;
import com.evterio.helpers.classes.StaticData;

public class Micro2in1Receiver extends BroadcastReceiver {

    public static String RUN_MICRO_DEVICE = "run_micro_device";


    @Override
    public void onReceive(Context context, Intent intent) {


        String action = intent.getAction();

        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            if (!App.getInstance().isMicroUsbAttached()) {
                // The flag is set before launching, so repeated attach broadcasts do nothing until
                // a detach clears it.
                App.getInstance().setMicroUsbAttached(true);//so this callback will called once in every disconnection

                boolean isOnReading = StaticData.isReadingActivity();
                int drawerSelectedItem = StaticData.getDrawerItemSelected();

                if (drawerSelectedItem == R.id.drawer_measure && !isOnReading) {//if the mainactivity already on measure screen
                    Intent smartReadingIntent = new Intent(context, MicroMeterActivity.class);
                    // NEW_TASK is needed when starting an activity from a receiver context.
                    // CLEAR_TOP removes any activities above an existing MicroMeterActivity.
                    smartReadingIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(smartReadingIntent);
                } else {
                    Intent closeAppIntent = new Intent(context, MainActivity.class);
                    closeAppIntent.putExtra(RUN_MICRO_DEVICE, true);
                    closeAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(closeAppIntent);
                }
            }


        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            App.getInstance().setMicroUsbAttached(false);
            App.getInstance().finish2in1MicroActivity();
            App.getInstance().setMicroUsbAttachedFirstTime(false);
        }


    }


}
