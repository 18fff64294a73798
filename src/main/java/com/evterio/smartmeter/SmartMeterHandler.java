/*
 * A Handler that receives LibrarySMART codes in msg.what and drives the audio-jack meter's
 * measurement steps. Each case posts the next code to LibrarySMART.fskOutThread.mBackhander after
 * a delay of 1 to 10 ms. It reports progress to mMeasureListener as setAnimation codes 100 to 107
 * and the final value through setOnSubmitListener. registerSmart2in1 must run first, so the
 * library gets this handler. mMeasureListener must be assigned before messages arrive, because it
 * is called with no null check.
 */
package com.evterio.smartmeter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.evterio.interfaces.I2in1SmartListener;
import com.evterio.managers.BuildVariantManager;
import com.evterio.managers.GlucoseUnitManager;

import ko.lorvevan.LibGmateSMART.LibrarySMART;

public class SmartMeterHandler extends Handler {
    /**
     * Values of msg.what that handleMessage understands. There are no constants for 0x09 to 0x0b,
     * so such messages match no case and are ignored.
     */
    public static final char UART_NORMAL_IDLE = 0x00;
    public static final char UART_NORMAL_STATUS = 0x01;
    public static final char UART_DEVICE_CHECK = 0x02;
    public static final char UART_QCMODE_CHECK = 0x03;
    public static final char UART_STATUS_CHECK = 0x04;
    public static final char UART_MEASURE_START = 0x05;
    public static final char UART_MEASURE_END = 0x06;
    public static final char UART_STRIP_OUT = 0x07;
    public static final char UART_RECEIVED_ACK = 0x08;

    public static final char UART_CHECK_VERSION = 0x0c;
    public static final char UART_QCMODE_ERROR = 0x0d;

    private static final String TAG = "Smart2in1";
    public I2in1SmartListener mMeasureListener;

    private Activity activity;

    public SmartMeterHandler(Activity activity) {

        this.activity = activity;
    }

    /**
     * Keeps the screen on while this activity's window is shown. The new LibrarySMART instance is
     * not stored; only static LibrarySMART members are used afterwards.
     */
    public void registerSmart2in1() {

        (activity.getWindow()).addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        new LibrarySMART(this);
        LibrarySMART.initialize();
    }

    @Override
    public void handleMessage(Message msg) {
        // The int what becomes a char, so for example 5 matches UART_MEASURE_START.
        char txdata = (char) msg.what;

        switch (txdata) {
            case UART_NORMAL_IDLE:
                break;

            case UART_NORMAL_STATUS:
                mMeasureListener.setAnimation(100);
                printLog("DEVICE CHECK START");
                LibrarySMART.fskOutThread.mBackhander.sendEmptyMessageDelayed(UART_NORMAL_IDLE, 1);
                break;


            case UART_DEVICE_CHECK:
                String serialNumber = LibrarySMART.getSerialNumber();

                // The serial number must start with "21" or "22". For example, "22…" schedules a
                // status request at 2 ms and a QC check at 10 ms. Any other prefix shows animation
                // 107 and posts nothing, which ends the sequence. A null serial would throw.
                if (serialNumber.startsWith("21") || serialNumber.startsWith("22")) {
                    printLog("GET SERIAL NUMBER : " + serialNumber);

                    LibrarySMART.fskOutThread.mBackhander.sendEmptyMessageDelayed(UART_NORMAL_STATUS, 2);
                    LibrarySMART.fskOutThread.mBackhander.sendEmptyMessageDelayed(UART_QCMODE_CHECK, 10);

                } else {
                    printLog("This device is not available!!");
                    mMeasureListener.setAnimation(107);
                }
                break;


            case UART_QCMODE_CHECK:
                LibrarySMART.fskOutThread.mBackhander.sendEmptyMessageDelayed(UART_NORMAL_STATUS, 2);
                printLog("QC CHECK SUCCESS");
                break;

            case UART_QCMODE_ERROR:
                printLog("QC CHECK ERROR");
                break;

            case UART_STATUS_CHECK:
                // Statuses 0, 1 and 2 set animations 101, 102 and 105 and post a next step.
                // Statuses 3, 4 and 5 only show a toast and post nothing. Any other value does
                // neither.
                char meterstatus = LibrarySMART.getMeterStatus();

                if (meterstatus == 0x00) {
                    printLog("WAIT STRIP");
                    mMeasureListener.setAnimation(101);
                    LibrarySMART.fskOutThread.mBackhander.sendEmptyMessageDelayed(UART_NORMAL_STATUS, 2);


                } else if (meterstatus == 0x01) {
                    printLog("WAIT BLOOD");
                    mMeasureListener.setAnimation(102);
                    LibrarySMART.fskOutThread.mBackhander.sendEmptyMessageDelayed(UART_MEASURE_START, 2);


                } else if (meterstatus == 0x02) {
                    printLog("USED STRIP!");
                    mMeasureListener.setAnimation(105);
                    LibrarySMART.fskOutThread.mBackhander.sendEmptyMessageDelayed(UART_NORMAL_STATUS, 2);

                } else if (meterstatus == 0x03) {
                    Toast toast = Toast.makeText(activity, "HIGH TEMPERATURE!!", Toast.LENGTH_SHORT);
                    toast.show();

                } else if (meterstatus == 0x04) {
                    Toast toast = Toast.makeText(activity, "LOW TEMPERATURE!!", Toast.LENGTH_SHORT);
                    toast.show();

                } else if (meterstatus == 0x05) {
                    Toast toast = Toast.makeText(activity, "UNKNOWN HARDWARE ERROR!!", Toast.LENGTH_SHORT);
                    toast.show();

                }

                break;

            case UART_MEASURE_START:
                printLog("MEASURE START");
                LibrarySMART.fskOutThread.mBackhander.sendEmptyMessageDelayed(UART_NORMAL_STATUS, 2);
                mMeasureListener.setAnimation(103);
                break;


            case UART_MEASURE_END:
                printLog("MEASURE END");

                // The library result is in mg/dL. Unit position 0 means mmol/L, so the value is
                // converted first; any other position submits the mg/dL integer unchanged.
                int glc_result = LibrarySMART.getmfGlucoseResult();
                printLog("GLUCOSE RESULT = " + glc_result + " mg/dL \n");
                boolean isSelectedMmolLUnit = false;
                if (new GlucoseUnitManager().getUnitPosition() == 0)
                    isSelectedMmolLUnit = true;
                else
                    isSelectedMmolLUnit = false;
                if (isSelectedMmolLUnit) {
                    double doubleGlucoseResult = new GlucoseUnitManager().convertMgdlToMmol(glc_result);
                    mMeasureListener.setOnSubmitListener(doubleGlucoseResult);
                } else {
                    mMeasureListener.setOnSubmitListener(glc_result);
                }


                LibrarySMART.fskOutThread.mBackhander.sendEmptyMessageDelayed(UART_NORMAL_STATUS, 2);

                break;


            case UART_STRIP_OUT:
                printLog("Strip has been removed.");
                // Removing the strip posts UART_MEASURE_END to the library's back handler and
                // shows animation 106.
                LibrarySMART.fskOutThread.mBackhander.sendEmptyMessageDelayed(UART_MEASURE_END, 2);
                mMeasureListener.setAnimation(106);
                break;


            case UART_CHECK_VERSION:
                String fwVersion = LibrarySMART.getFWversion();
                printLog("GET FIRMWARE VERSION : " + fwVersion);
                LibrarySMART.fskOutThread.mBackhander.sendEmptyMessageDelayed(UART_STATUS_CHECK, 2);
                break;


            // Acknowledgements, like idle, need no action.
            case UART_RECEIVED_ACK:
                break;

        }

    }

    /**
     * Warnings are written only in debuggable builds.
     */
    private void printLog(String data) {
        BuildVariantManager buildVariantManager = new BuildVariantManager();
        if (buildVariantManager.isDebuggable()) {
            Log.w(TAG, data);
        }
    }

}
