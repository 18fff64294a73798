/*
 * Runs a glucose meter attached through a PL2303 USB-serial adapter. The constructor registers a
 * receiver for the permission, attach and detach broadcasts, creates the driver, and publishes it
 * and the UsbManager through UsbCom's static fields. It then loads line settings from the default
 * shared preferences. setup_usb enumerates and opens the port, and openUsbSerial initialises it at
 * 9600 baud and asks the device for its info. Attach broadcasts retry setup; other broadcasts call
 * reconnect, which starts a daemon thread that polls setup_usb every 3 seconds. Device events
 * arrive through the usbInterface subclass of UsbCom and are forwarded to usbListener.
 */
package com.evterio.smartmeter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorvevan.gmateonterminal.UsbCom;

import java.io.IOException;

import tw.com.prolific.driver.pl2303.PL2303Driver;

public class Micro2in1Handler {


    /**
     * Registered in the receiver's filter and also handed to PL2303Driver, so broadcasts carrying
     * this action reach BroadcastsHandler and take the reconnect path.
     */
    public static final String ACTION_USB_PERMISSION = "com.evterio.USB_PERMISSION";
    /**
     * These static pools and sample ids are played by sound_strip for ids 1 to 4, so they must be
     * loaded before the device asks for a sound.
     */
    static SoundPool sound1;
    static int sound_beep1;
    static SoundPool sound2;
    static int sound_beep2;
    static SoundPool ah;
    static int sound_ah;
    static SoundPool cheers;
    static int sound_cheers;
    /**
     * Becomes true once openUsbSerial has sent the info request, and is cleared by reconnect.
     */
    private static boolean device_flg = false;
    /**
     * A single polling thread shared by every instance through this static field. reconnect
     * replaces it, while openUsbSerial and unregisterReceiver stop it.
     */
    private static SearchDevices findPG110 = null;
    private static final String TAG2 = "Micro2in1Log";
    /**
     * Device callbacks call this listener with no null check, so it must be assigned before the
     * port is opened.
     */
    public IUSbListener usbListener;
    private usbInterface usbinterface;
    private Activity context;
    /**
     * Set when the device answers the info request, and cleared by reconnect.
     */
    private boolean igInsertStatus = false;
    private UsbManager usbManager;
    private PL2303Driver mSerial;
    private BroadcastsHandler micro2in1receiver;
    /**
     * These codes are stored as strings in preferences and parsed back to int by
     * loadDefaultSettingValues.
     */
    private static final int DISP_CHAR = 0;
    private static final int LINEFEED_CODE_CRLF = 1;
    private static final int LINEFEED_CODE_LF = 2;

    /**
     * These initial values only last until the constructor calls loadDefaultSettingValues.
     */
    private static int mDisplayType = DISP_CHAR;
    private static int mReadLinefeedCode = LINEFEED_CODE_LF;
    private static int mWriteLinefeedCode = LINEFEED_CODE_LF;
    /**
     * Default line settings are 9600 baud, 8 data bits, no parity, 1 stop bit and no flow control.
     */
    private static PL2303Driver.BaudRate mBaudrate = PL2303Driver.BaudRate.B9600;
    private static PL2303Driver.DataBits mDataBits = PL2303Driver.DataBits.D8;
    private static PL2303Driver.Parity mParity = PL2303Driver.Parity.NONE;
    private static PL2303Driver.StopBits mStopBits = PL2303Driver.StopBits.S1;
    private static PL2303Driver.FlowControl mFlowControl = PL2303Driver.FlowControl.OFF;

    /**
     * The order matters: mSerial must exist before loadDefaultSettingValues, because that method
     * calls mSerial.setup.
     */
    public Micro2in1Handler(Activity context) {

        this.context = context;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        micro2in1receiver = new BroadcastsHandler();
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(micro2in1receiver, filter);


        mSerial = new PL2303Driver(usbManager, context, ACTION_USB_PERMISSION);
        usbinterface = new usbInterface();

        // setup_usb works through these statics, so a second handler instance would overwrite the
        // driver the first one uses.
        UsbCom.mSerial = mSerial;
        UsbCom.usbManager = usbManager;

        Log.d("PL2303HXD_APLog", "usbManager:" + usbManager);

        loadDefaultSettingValues();
        usbinterface.setConfigure();
    }


    /**
     * This must balance the registerReceiver call in the constructor. stopThread only clears a
     * flag, so the poller exits after its current 3-second sleep.
     */
    public void unregisterReceiver() {
        context.unregisterReceiver(micro2in1receiver);
        if (findPG110 != null) {
            findPG110.stopThread();
            findPG110 = null;
        }
    }

    /**
     * The baud rate is reset to 9600 before the connect attempt.
     */
    public void setup() {
        mBaudrate = loadDefaultBaudrate();
        setup_usb();
    }

    /**
     * Ends the driver, calls stopThread on UsbCom.mUsb, clears both status flags, and replaces the
     * poller with a new one. The old thread may still run one more setup_usb after its sleep.
     */
    public void reconnect() {
        mSerial.end();

        UsbCom.mUsb.stopThread();

        device_flg = false;
        igInsertStatus = false;

        if (findPG110 != null) {
            findPG110.stopThread();
            findPG110 = null;
        }
        // As a daemon thread it does not keep the process alive. It polls until openUsbSerial or
        // unregisterReceiver stops it.
        findPG110 = new SearchDevices(true);
        findPG110.setDaemon(true);
        findPG110.start();

    }

    /**
     * Always returns B9600, so setup and attach broadcasts replace any baudrate_list value that
     * loadDefaultSettingValues applied.
     */
    private PL2303Driver.BaudRate loadDefaultBaudrate() {
        PL2303Driver.BaudRate baudrate = PL2303Driver.BaudRate.B9600;

        return baudrate;
    }

    /**
     * Does nothing while the driver reports a connection. Otherwise it enumerates, waits 100 ms
     * and opens the port. It is called from setup, from attach broadcasts, from the poller and
     * from openUsbSerial.
     */
    public void setup_usb() {

        Log.d(TAG2, "setup_usb()");
        if (!(UsbCom.mSerial.isConnected())) {
            if (UsbCom.mSerial.enumerate() == true) {  // デバイスを見付けた
                Log.d(TAG2, "enumerate succeeded!");
                try {
                    // If the sleep is interrupted, the stack trace is printed and the open still
                    // goes ahead.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    // An IOException is only printed; a retry depends on the poller or on a later
                    // broadcast.
                    openUsbSerial();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG2, "enumerate failed!");
            }
        } else {
            Log.d(TAG2, "mSerial.isConnected()");
        }
    }

    /**
     * While isConnected is false, this method and setup_usb call each other until enumerate fails
     * or a connection appears.
     */
    private void openUsbSerial() throws IOException {
        Log.d(TAG2, "Enter  openUsbSerial");
        if (mSerial.isConnected()) {

            mBaudrate = PL2303Driver.BaudRate.B9600;
            // A false return is logged as missing permission and nothing else happens, so the
            // poller keeps running.
            if (!UsbCom.mSerial.InitByBaudRate(mBaudrate)) {
                Log.e("MicroAPI", "Cannot open, no permission");
            } else {
                // The port is initialised, so polling stops. The field keeps its reference, so
                // later stopThread calls from reconnect or unregisterReceiver reach the same
                // thread.
                if (findPG110 != null) {
                    findPG110.stopThread();
                }
                if (mSerial.isConnected()) {

                    usbinterface.setConfigure();

                    Log.d(TAG2, "req_info");
                    // The result is only logged. The device's answer comes back later through the
                    // info callback.
                    boolean req_info_s = usbinterface.req_info();
                    Log.d(TAG2, "req_info_s :" + req_info_s);
                    device_flg = true;

                }
            }
        } else {
            printLog("Searching again");
            setup_usb();
        }

        Log.d(TAG2, "Leave openUsbSerial");
    }

    /**
     * Integer.valueOf throws NumberFormatException, and the enum valueOf calls throw
     * IllegalArgumentException, if a stored string does not parse; the exception escapes the
     * constructor. Missing keys give CRLF for both line-feed codes, whereas the field initialisers
     * use LF.
     */
    private void loadDefaultSettingValues() {
        Log.d(TAG2, "enter loadDefaultSettingValues");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String res;
        res = pref.getString("display_list", Integer.toString(DISP_CHAR));
        mDisplayType = Integer.valueOf(res);

        res = pref.getString("readlinefeedcode_list", Integer.toString(LINEFEED_CODE_CRLF));
        mReadLinefeedCode = Integer.valueOf(res);
        res = pref.getString("writelinefeedcode_list", Integer.toString(LINEFEED_CODE_CRLF));
        mWriteLinefeedCode = Integer.valueOf(res);

        mDataBits = PL2303Driver.DataBits.valueOf(pref.getString("databits_list", PL2303Driver.DataBits.D8.toString()));
        mParity = PL2303Driver.Parity.valueOf(pref.getString("parity_list", PL2303Driver.Parity.NONE.toString()));
        mStopBits = PL2303Driver.StopBits.valueOf(pref.getString("stopbits_list", PL2303Driver.StopBits.S1.toString()));
        mFlowControl = PL2303Driver.FlowControl.valueOf(pref.getString("flowcontrol_list", PL2303Driver.FlowControl.OFF.toString()));
        mBaudrate = PL2303Driver.BaudRate.valueOf(pref.getString("baudrate_list", PL2303Driver.BaudRate.B9600.toString()));

        // Sends all five line parameters to the driver, using the baud rate from preferences.
        mSerial.setup(mBaudrate, mDataBits, mStopBits, mParity, mFlowControl);  // Comサービス可能な指定
        Log.d(TAG2, "leave loadDefaultSettingValues");
    }

    private void printLog(String log) {
        Log.i("Micro", log);
    }


    /**
     * Subclass of UsbCom whose overrides receive the device events. Most of them log the event and
     * forward it to usbListener.
     */
    private class usbInterface extends UsbCom {
        @Override
        public void sound_strip(int id) {

            // Ids 1 to 4 pick a pool, and any other id plays nothing. The play arguments are: left
            // and right volume 1, priority 0, loop 0 so the sample plays once, and rate 1.
            switch (id) {
                case 1:
                    sound1.play(sound_beep1, 1, 1, 0, 0, 1);
                    break;
                case 2:
                    sound2.play(sound_beep2, 1, 1, 0, 0, 1);
                    break;
                case 3:
                    ah.play(sound_ah, 1, 1, 0, 0, 1);
                    break;
                case 4:
                    cheers.play(sound_cheers, 1, 1, 0, 0, 1);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void insert_strip() {
            Log.d(TAG2, "insert_strip");
            usbListener.insertStrip();
            printLog("insert strip");


        }

        @Override
        public void ready_blood(String code) {
            Log.d(TAG2, "ready_blood");

            // The code must be numeric, or parseInt throws before the listener is reached. A value
            // above 8 is logged as an error; otherwise "3" gives 3 + 8 = 11. In both cases the
            // result is only logged and readyBlood still fires.
            int i_code = 0;
            if (Integer.parseInt(code) > 8) {
                Log.d(TAG2, "code error: " + code);
            } else {
                i_code = Integer.parseInt(code) + 8;
                Log.d(TAG2, "code: " + String.valueOf(i_code));
            }

            usbListener.readyBlood();
            printLog("ready_blood");


        }

        /**
         * parseInt throws on a non-numeric code before detectingBlood is forwarded.
         */
        @Override
        public void detecting_blood(String code) {
            int i_code = Integer.parseInt(code) + 8;
            Log.d(TAG2, "detecting_blood" + "\ncode: " + code);
            usbListener.detectingBlood();
            printLog("detecting_blood");
        }

        /**
         * Only glc is forwarded to the listener; temp1 to temp3 are not used here.
         */
        @Override
        public void result_glc(int temp1 ,int temp2 ,int temp3, int glc) {
            Log.d(TAG2, "result_glc " + String.valueOf(glc));
            usbListener.resultGlucose(glc);
            printLog("result_glc");
        }

        @Override
        public void pullout_strip() {

            Log.d(TAG2, "pullout_strip!!");
            usbListener.pullOutStrip();
            printLog("pullout_strip");

        }

        @Override
        public void pullout_device() {

            Log.d(TAG2, "pullout_device!!");
            usbListener.pullOutDevice();
            printLog("pullout_device");


        }

        @Override
        public void detect_device() {
            Log.d(TAG2, "Device check success!!");
            usbListener.detectDevice();
            printLog("detect_device success");
        }

        @Override
        public void used_strip() {
            Log.d(TAG2, "used_strip!!");
            usbListener.usedStrip();
            printLog("used_strip");

        }

        /**
         * Marks the strip state as inserted and reports detection through detect_device. Unit "1",
         * "2" or "3" is logged by name, and a null unit would throw from equals.
         */
        @Override
        public void info(String serial, String ver, String lock, String unit) {
            igInsertStatus = true;
            Log.d(TAG2, "pg110 info");
            detect_device();
            Log.d(TAG2, "Serial Number :" + serial);
            Log.d(TAG2, "Firmware Version :" + ver);
            if (unit.equals("1")) {
                Log.d(TAG2, "Unit : mg/dL");
            } else if (unit.equals("2")) {
                Log.d(TAG2, "Unit : mmol/L");
            } else if (unit.equals("3")) {
                Log.d(TAG2, "Unit : mg/dL & mmol/L");
            } else {
                Log.d(TAG2, "Unit : not response");
            }


        }

        /**
         * This callback and the error callbacks below only log; none of them reaches usbListener.
         */
        @Override
        public void comcnt() {
            printLog("com cnt");


        }

        @Override
        public void code_err() {
            Log.d(TAG2, " code_err!!");
            printLog("code_err");

        }

        @Override
        public void temp_err_msg_low() {
            Log.d(TAG2, "temp_err_msg_low!!");
            printLog("temp_err_msg_low");


        }

        @Override
        public void temp_err_msg_high() {
            Log.d(TAG2, "temp_err_msg_high!!");
            printLog("temp_err_msg_high");

        }

        @Override
        public void qc_err() {
            Log.d(TAG2, "qc_err!!");
            printLog("qc_err");

        }
    }

    /**
     * The loop runs while isPlay is true. stopThread clears the flag, so the loop exits after the
     * current sleep. startThread only sets the flag and cannot restart a thread that has already
     * finished.
     */
    private class SearchDevices extends Thread {
        private boolean isPlay = false;

        SearchDevices(boolean isPlay) {
            this.isPlay = isPlay;
        }

        void stopThread() {
            this.isPlay = false;
        }

        public void startThread() {
            this.isPlay = true;
        }

        @Override
        public void run() {
            // The thread was created without a Runnable, so Thread.run does nothing here.
            super.run();
            while (isPlay) {
                setup_usb();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An attach broadcast resets the baud rate and retries setup. Every other action in the
     * filter, permission or detach, goes through reconnect and so starts the poller.
     */
    public class BroadcastsHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                mBaudrate = loadDefaultBaudrate();
                setup_usb();
            } else {
                reconnect();
            }
        }
    }

    /**
     * Implemented by the screen that uses the meter and assigned to usbListener. Each method
     * matches one usbInterface callback.
     */
    public interface IUSbListener {

        void detectDevice();

        void pullOutDevice();

        void insertStrip();

        void pullOutStrip();

        void usedStrip();

        void resultGlucose(int glc);

        void detectingBlood();

        void readyBlood();

    }

}
