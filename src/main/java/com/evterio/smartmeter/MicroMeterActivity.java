/*
 * Runs a blood glucose reading from a meter attached over USB serial through a PL2303 driver,
 * while an animated guide walks the user through inserting a strip and applying blood. onCreate
 * binds the views, stamps the shared MeasurementModel, draws the first screen and then registers a
 * USB broadcast receiver, the serial driver and the static UsbCom fields. Meter events arrive
 * through the inner UsbCom subclass, whose callbacks advance the animation steps in order: device
 * detected, strip inserted, blood detected, result. The result is stored in the App-wide
 * MeasurementModel and ReadingWizardActivity is started for a result, which this activity passes
 * on before finishing. On detach, or when the activity broadcasts its own permission action, the
 * serial link is closed and a background thread retries setup_usb every three seconds until
 * openUsbSerial succeeds and stops it.
 */
package com.evterio.smartmeter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evterio.App;
import com.evterio.R;
import com.evterio.helpermodels.MeasurementModel;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.StaticData;
import com.evterio.managers.BuildVariantManager;
import com.evterio.managers.GlucoseUnitManager;
import com.evterio.wizard.ReadingWizardActivity;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.lorvevan.gmateonterminal.UsbCom;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tw.com.prolific.driver.pl2303.PL2303Driver;

/**
 * Holds the serial state, the animation positions and the USB callbacks for one measurement;
 * several fields are static and shared with UsbCom, so they outlive a single instance in the
 * process.
 */
public class MicroMeterActivity extends AppCompatActivity {
    /**
     * Used only as default preference values in loadDefaultSettingValues, written as strings such
     * as "0", "1" and "2".
     */
    private static final int DISP_CHAR = 0;
    private static final int LINEFEED_CODE_CRLF = 1;
    private static final int LINEFEED_CODE_LF = 2;
    private static final boolean SHOW_DEBUG = false;
    /**
     * The four SoundPools are played by usbInterface.sound_strip for ids 1 to 4, each with its
     * matching sound id below.
     */
    static SoundPool cheers;
    static SoundPool ah;
    static SoundPool sound1;
    static SoundPool sound2;
    static int sound_ah;
    static int sound_beep1;
    static int sound_beep2;
    static int sound_cheers;
    static String gsString;
    static TextToSpeech m_tts;
    /**
     * Created in startMainActivity and stored in UsbCom.mSerial as well, so the code here reaches
     * the same driver object through either reference.
     */
    PL2303Driver mSerial;
    UsbManager usbManager;
    private BroadcastsHandler broadcastsHandler;
    usbInterface usbinterface;
    /**
     * Built in code rather than taken from the layout; the meter callbacks append a running text
     * log to it.
     */
    EditText mMainText;
    char check_status;
    char qc_mode_status;
    long lSerialNumber;
    String sSerialNumber;
    String sFwverResult;
    int fwverResult;
    String fixedUnitInfo;
    /**
     * Set true when the meter's info callback arrives, and cleared by the receiver whenever the
     * link is reset.
     */
    boolean igInsertStatus;
    boolean checkStatusOK;
    boolean deviceCheckACKOK;
    boolean deviceCheckOK;
    boolean deviceInitCommOK;
    boolean fwVersionAckOk;
    boolean fwVersionCheckOk;
    int glucoseResult;
    int glucoseResultAD;
    boolean measureEnd;
    boolean measureStart;
    boolean modeCheckACKOK;
    boolean modeCheckOK;
    boolean outStrip;
    boolean stripInsertOK;
    boolean tempError;
    int tempResult;
    boolean usedStrip;

    /**
     * Static so it survives across instances; created by the receiver on reset, and stopped by
     * openUsbSerial once the port opens and by onDestroy.
     */
    static SearchDevices findPG110;
    public int PL2303HXD_BaudRate;
    public String PL2303HXD_BaudRate_str = "B9600";
    static boolean initUserSetting = false;
    /**
     * True once an attach intent arrives or the serial port opens, false after a reset;
     * SearchDevice keeps polling only while it is false.
     */
    static boolean device_flg;
    /**
     * Set as soon as the strip starts moving into the device, so insert_strip starts the second
     * animation only once per screen.
     */
    public boolean isApplyBloodStarted;
    /**
     * Set by startFirstAnimation; detect_device posts DETECT_DEVICE only while it is false, so the
     * first animation starts once per screen.
     */
    public boolean isStartedInsertStip;
    Intent intent;
    /**
     * Request code for ReadingWizardActivity; onActivityResult acts only on this code.
     */
    private static final int MEASURE_DONE = 400;
    private ImageView image2in1Device;
    private int displayWidth;
    private int displayHeight;
    private ImageView imageMobileFrame;
    private ImageView imageStrip;
    private ImageView imageArrow;
    private ImageView imageBlood;
    private ImageView imageSmallCircle;
    private ImageView imageBigCircle;
    private ImageView imageOverStrip;
    /**
     * These Y offsets link the animation steps: each step saves where its view ended, and the next
     * step starts from or measures against that value.
     */
    private float lastSmartDeviceYPosition;
    private float lastStripYPosition;
    private float lastArrowYPosition;
    private Canvas canvasMobileFrame;
    private Canvas canvasStrip;
    private Canvas canvasDownArrow;
    private Canvas canvasBlood;
    private Canvas canvasCircle;
    private Canvas canvasBigCircle;
    private TranslateAnimation mAnimation;
    /**
     * Grown by 2 on each UI tick, from 40 until the loop in startDrawSmallCircleToBig sees it pass
     * 260.
     */
    private int circleRadius;
    private float lastMobileFrameYPosition;
    /**
     * Created on the main thread in onCreate, so runnables posted to it run on the UI thread
     * whatever thread posts them.
     */
    private Handler handler;
    static boolean activity_run = false;
    private TextView tvTitle;
    private Canvas canvasDevice;
    private MeasurementModel measure;


    /**
     * The order matters: init binds the views and reads the display size, which
     * drawFirstScreenBeforeStartAnimation needs; the USB setup comes next, and EventBus
     * registration comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PL2303HXD_APLog", "onCreate");
        setContentView(R.layout.activity_smart_device_detector);
        // Keeps the screen awake while the user waits for the meter.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mMainText = new EditText(this);
        handler = new Handler();
        // Registers this instance with the App singleton so other code can reach it.
        App.getInstance().set2in1MicroActivity(this);
        init();
        initMeasure();
        drawFirstScreenBeforeStartAnimation();
        startMainActivity();
        EventBus.getDefault().register(this);
    }

    /**
     * Deletes the files under dir depth first and leaves the directories in place; a null dir
     * falls back to the app cache directory. Session cookies are removed again on every recursive
     * call.
     */
    public void clearApplicationCache(File dir) {
        if (dir == null)
            dir = getCacheDir();
        if (dir == null)
            return;
        // If listFiles returns null, the loop below throws and the empty catch ends the call
        // quietly.
        File[] children = dir.listFiles();
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            for (int i = 0; i < children.length; i++)
                if (children[i].isDirectory())
                    clearApplicationCache(children[i]);
                else children[i].delete();
        } catch (Exception e) {
        }
    }

    /**
     * After a first successful attach, the activity sends its own permission action; the receiver
     * handles it as a reset, closing the serial link and starting the three-second poller that
     * reconnects through setup_usb.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("PL2303HXD_APLog", "onResume");
        if(App.getInstance().isMicroUsbAttachedFirstTime()){
            sendBroadcast(new Intent(ACTION_USB_PERMISSION));
        }else {
            // Otherwise the device is opened only when the activity was launched by a USB attach
            // intent.
            Intent intent = getIntent();
            if (intent != null) {
                Log.d("PL2303HXD_APLog", "intent: " + intent.getAction());
                if (intent.getAction() != null && intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                    setup_usb();
                    Log.d("PL2303HXD_APLog", "ACTION_USB_DEVICE_ATTACHED");
                } else {
                    Log.i("onResume", "null action");
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("PL2303HXD_APLog", "onStart");
    }

    /**
     * Runs when a running instance receives a new intent; only attach intents matter here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("PL2303HXD_APLog", "onNewIntent");
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            Log.d("PL2303HXD_APLog", "ACTION_USB_DEVICE_ATTACHED");

            device_flg = true;

            // The device extra is only logged; setup_usb finds the device by enumerating instead.
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            Log.d("PL2303HXD_APLog","device : "+device);
            setup_usb();
        }
    }

    static final String TAG2 = "PL2303HXD_APLog";
    /**
     * Passed to the driver as its permission action and also registered in the receiver's filter;
     * the activity broadcasts it to itself to force a reconnect.
     */
    private final String ACTION_USB_PERMISSION = "com.lorvevan.gmateonterminal.USB_PERMISSION";


    /**
     * Wires the USB plumbing: it registers the receiver for attach, detach and the permission
     * action, creates the driver, fills the UsbCom statics before any UsbCom.mSerial call, then
     * applies the stored serial settings.
     */
    public void startMainActivity() {

        Log.d("PL2303HXD_APLog", "startMainActivity enter");
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        broadcastsHandler = new BroadcastsHandler();
        registerReceiver(broadcastsHandler, filter);
        mSerial = new PL2303Driver(usbManager, this, ACTION_USB_PERMISSION);
        Log.d("PL2303HXD_APLog","pl2303:"+mSerial);


        usbinterface = new usbInterface();
        /*  ----  UsbCom中所有static 變數  必須賦值 ------------ */
        UsbCom.mSerial = mSerial;
        UsbCom.usbManager = this.usbManager;

        Log.d(TAG2, "usbManager:" + usbManager);

        loadDefaultSettingValues();
        Log.d(TAG2, "enter mSerial.enumerate():" + mSerial);
        // The result of this enumerate is not used; setup_usb enumerates again before it opens the
        // port.
        if (!UsbCom.mSerial.enumerate()) {
        }
        Log.d(TAG2, "OK mSerial.enumerate():" + mSerial);
        Log.d(TAG2, "pre enter loadDefaultSettingValues()");
        usbinterface.setConfigure();
    }

    public void initOnNewIntent() {
    }

    /**
     * Always returns B9600, whatever the stored preference.
     */
    PL2303Driver.BaudRate loadDefaultBaudrate() {
        PL2303Driver.BaudRate baudrate = PL2303Driver.BaudRate.B9600;
        return baudrate;
    }

    /**
     * Reads each serial setting as a string preference, with the defaults shown, into the static
     * fields, and then configures the driver. With no stored values this gives B9600, D8, S1, NONE
     * and OFF, and both linefeed codes become 1 (CR+LF). A stored value that is not an enum
     * constant name makes valueOf throw IllegalArgumentException, and a non-numeric one makes
     * Integer.valueOf throw NumberFormatException.
     */
    void loadDefaultSettingValues() {
        Log.d(TAG2, "enter loadDefaultSettingValues");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences((this));
        // Display
        String res = pref.getString("display_list", Integer.toString(DISP_CHAR));
        mDisplayType = Integer.valueOf(res);
        // Read Linefeed Code
        mReadLinefeedCode = Integer.valueOf(pref.getString("readlinefeedcode_list", Integer.toString(LINEFEED_CODE_CRLF))); // CR+LF
        // Write Linefeed Code
        mWriteLinefeedCode = Integer.valueOf(pref.getString("writelinefeedcode_list", Integer.toString(LINEFEED_CODE_CRLF))); // CR+LF
        // DataBits
        mDataBits = PL2303Driver.DataBits.valueOf(pref.getString("databits_list", PL2303Driver.DataBits.D8.toString()));
        // Parity
        mParity = PL2303Driver.Parity.valueOf(pref.getString("parity_list", PL2303Driver.Parity.NONE.toString()));
        // StopBits
        mStopBits = PL2303Driver.StopBits.valueOf(pref.getString("stopbits_list", PL2303Driver.StopBits.S1.toString()));
        // FlowControl
        mFlowControl = PL2303Driver.FlowControl.valueOf(pref.getString("flowcontrol_list", PL2303Driver.FlowControl.OFF.toString()));
        // Baudrate
        mBaudrate = PL2303Driver.BaudRate.valueOf(pref.getString("baudrate_list", PL2303Driver.BaudRate.B9600.toString()));

        // Applies the settings loaded above to the driver.
        mSerial.setup(mBaudrate, mDataBits, mStopBits, mParity, mFlowControl);

        Log.d(TAG2, "leave loadDefaultSettingValues");
    }

    /**
     * Called on the UI thread from onResume, onNewIntent and the receiver, and on background
     * threads from the pollers. It acts only when the port is not already connected and
     * enumeration finds a device.
     */
    public void setup_usb() {
        Log.d(TAG2, "setup_usb()");
        if (!UsbCom.mSerial.isConnected()) {
            if (UsbCom.mSerial.enumerate()) {
                Log.d(TAG2, "enumerate succeeded!");

                try {
                    // A 100 ms pause between enumeration and opening; it blocks whichever thread
                    // called setup_usb.
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                try {
                    openUsbSerial();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Set even when openUsbSerial threw, so from now on onResume takes the
                // broadcast-reset path.
                App.getInstance().setMicroUsbAttachedFirstTime(true);
            } else {
                Log.d(TAG2, "enumerate failed!");
            }
        } else {
            Log.d(TAG2, "mSerial.isConnected()");
        }
    }



    /**
     * Opens the port at a fixed 9600 baud. On failure it shows a toast through runOnUiThread,
     * because pollers call it off the main thread. On success it stops the poller, configures
     * UsbCom, requests device info and sets device_flg.
     */
    public void openUsbSerial() throws IOException {
        Log.d(TAG2, "Enter  openUsbSerial");

        if (mSerial.isConnected()) {
            // Overrides any baud rate loaded from preferences.
            mBaudrate = PL2303Driver.BaudRate.B9600;

            if(!UsbCom.mSerial.InitByBaudRate(mBaudrate)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MicroMeterActivity.this, "cannot open, maybe no permission", Toast.LENGTH_SHORT).show();
                    }
                });
            }else{
                if(findPG110 != null) {
                    // stopThread only clears the loop flag, so the poller ends after its current
                    // three-second sleep.
                    findPG110.stopThread();}

                if (mSerial.isConnected()){
                    usbinterface.setConfigure();
                    Log.d(TAG2, "req_info");
                    boolean com_state;
                    // The returned state is only logged.
                    com_state = usbinterface.req_info();
                    Log.d(TAG2, "req_info_s :"+com_state);
                    device_flg=true;
                }
            }
        }

        Log.d(TAG2, "Leave openUsbSerial");
    }

    /**
     * Spins the calling thread, without sleeping, until delayTime milliseconds have passed; for
     * example, 50 keeps it looping until the clock difference reaches 50. A zero or negative delay
     * returns after one check.
     */
    public void MatrixTime(int delayTime) {
        long saveTime = System.currentTimeMillis();
        long currTime = 0;
        boolean loopCheck = true;
        while (loopCheck) {
            // busy wait
            currTime = System.currentTimeMillis();

            if ((currTime - saveTime) < delayTime) {
                // not elapsed yet
            } else {
                loopCheck = false;
            }
        }


    }
    /**
     * Uses the App-wide model, so the reading wizard sees the same object; it copies the user's
     * target level and records the start time as now.
     */
    private void initMeasure() {
        measure = ((App) getApplicationContext()).getMeasure();
        measure.setTargetGlucoseLevel(StaticData.getUserData().getTargetGlucoseLevel());
        measure.setStartMeasureDateTime(new ISO8601DateTimeLogic().getNowDateTime());
    }

    /**
     * Uses the shared toolbar layout: a close icon that acts as back, no right icon, and the
     * measure title.
     */
    private void set2in1CustomActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.blue_new));
        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.close);
        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setVisibility(View.GONE);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.measure));
        set2in1LeftIconListener(leftIcon);
        setStatusBarColor();
    }

    /**
     * Passes the wizard's OK or canceled result back to the caller and finishes. Any other result
     * code leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MEASURE_DONE) {
            //If measure done
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == Const.RESULT_MEASURE_CANCELED) {
                setResult(Const.RESULT_MEASURE_CANCELED);
                finish();
            }
        }
    }

    private void set2in1LeftIconListener(ImageView leftIcon) {
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Status bar coloring needs API 21 or later; older versions keep the theme color.
     */
    private void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android API 21+
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.blue_new));
        }
    }

    /**
     * The boolean extra tells the wizard this is a 2in1 reading, and the request code routes its
     * result to onActivityResult.
     */
    private void startReadingWizardIntent() {
        Intent readingIntent = new Intent(getApplicationContext(), ReadingWizardActivity.class);
        //True for start 2in1 ReadingActivity
        readingIntent.putExtra("is2in1Reading", true);
        startActivityForResult(readingIntent, MEASURE_DONE);
        new IntentTransitionAnimation(this).rightToLeft();
    }

    /**
     * Needs setContentView first because it looks up the views, which is why pullout_strip calls
     * it again after resetting the layout. It also clears both step flags, so the animations can
     * run again.
     */
    private void init() {
        setDisplayWidthNdHeight();
        tvTitle = ((TextView) findViewById(R.id.activity_reading_2in1_text));
        image2in1Device = ((ImageView) findViewById(R.id.activity_reading_2in1_device));
        imageMobileFrame = ((ImageView) findViewById(R.id.activity_reading_mobile_device));
        imageStrip = ((ImageView) findViewById(R.id.activity_reading_2in1_strip));
        imageArrow = ((ImageView) findViewById(R.id.activity_reading_2in1_strip_arrow));
        imageBlood = ((ImageView) findViewById(R.id.activity_reading_2in1_blood));
        imageSmallCircle = ((ImageView) findViewById(R.id.activity_reading_2in1_circle));
        imageBigCircle = ((ImageView) findViewById(R.id.activity_reading_2in1_big_circle));
        imageOverStrip = ((ImageView) findViewById(R.id.activity_reading_2in1_blue_rect_over_strip));
        image2in1Device.setLayerType(View.LAYER_TYPE_NONE, null);
        imageStrip.setLayerType(View.LAYER_TYPE_NONE, null);
        imageArrow.setLayerType(View.LAYER_TYPE_NONE, null);
        imageBlood.setLayerType(View.LAYER_TYPE_NONE, null);
        isStartedInsertStip = false;
        isApplyBloodStarted = false;
        set2in1CustomActionBar();
    }

    public void setTopText(String text) {
        tvTitle.setText(text);
    }

    /**
     * getSize exists from API 13; older versions use the older width and height getters.
     */
    private void setDisplayWidthNdHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            //Version >= 3.2
            Display mdisp = getWindowManager().getDefaultDisplay();
            Point mdispSize = new Point();
            mdisp.getSize(mdispSize);
            displayWidth = mdispSize.x;
            displayHeight = mdispSize.y;
        } else {
            //Version < 3.2
            Display display = getWindowManager().getDefaultDisplay();
            displayWidth = display.getWidth();
            displayHeight = display.getHeight();
        }
        print("X", String.valueOf(displayWidth));
        print("Y", String.valueOf(displayHeight));
    }

    /**
     * Logs only in debuggable builds.
     */
    private void print(String tag, Object log) {
        if (new BuildVariantManager().isDebuggable()) {
            Log.i(tag, String.valueOf(log));
        }
    }

    /**
     * Draws the blue panel below the device on a full-screen bitmap. The rectangle starts at 15%
     * of the width and at the device's saved Y plus its height minus the input height, and it runs
     * 20 px past the right and bottom edges so only the top corners show rounded. With a 200 px
     * device at Y 1620 and a micro USB attached, the top is 1620 + 200 - 40 = 1780.
     */
    private void drawMobileFrame() {
        imageMobileFrame.setVisibility(View.VISIBLE);
        int startX = displayWidth * 15 / 100;
        int startY = displayHeight * 80 / 100;
        //Defining Canvas
        Bitmap bitmap = Bitmap.createBitmap(getWindowManager().getDefaultDisplay().getWidth(),
                getWindowManager().getDefaultDisplay().getHeight(), Bitmap.Config.ARGB_8888);
        canvasMobileFrame = new Canvas(bitmap);
        imageMobileFrame.setImageBitmap(bitmap);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        int stopX = displayWidth + 20;
        int stopY = displayHeight + 20;
        Rect rect = new Rect();
        float deviceInputHeight = 150f;
        if (App.getInstance().isMicroUsbAttached()) {
            deviceInputHeight = 40f;
        }
        float imageDeviceTop = lastSmartDeviceYPosition + image2in1Device.getDrawable().getIntrinsicHeight() - deviceInputHeight;
        rect.set(startX, (int) imageDeviceTop, stopX, stopY);
        RectF rectF = new RectF(rect);
        // The white 8 px stroke is centred on the edge, and the blue fill drawn next covers its
        // inner half, leaving a 4 px white border outside.
        canvasMobileFrame.drawRoundRect(rectF, 20, 20, paint);
        paint.setColor(getResources().getColor(R.color.blue));
        paint.setStyle(Paint.Style.FILL);
        canvasMobileFrame.drawRoundRect(rectF, 20, 20, paint);
    }

    public void drawFirstScreenBeforeStartAnimation() {
        //Adding Top Text
        setTopText(getString(R.string.glucose_measurement_micro_device_inserted));
        // runOnUiThread runs at once here because onCreate is on the UI thread, so
        // lastSmartDeviceYPosition is set before drawMobileFrame reads it.
        initSmart2in1DeviceOrMicroDevice();
        drawMobileFrame();
    }

    /**
     * Started from the DETECT_DEVICE event; it slides the device and the panel down, and the
     * device animation's end listener then shows the strip and arrow.
     */
    public void startFirstAnimation() {
        moveSmart2in1DeviceBottomOfTheScreen();
        moveMobileFrameDownOfScreen();
        isStartedInsertStip = true;
    }

    /**
     * Started by insert_strip.
     */
    public void startSecondAnimation() {
        moveStripIntoSmartDevice();
    }

    /**
     * Started by detecting_blood; the views leave the screen while the calculating circle starts
     * at the same time, not after them.
     */
    public void startThirdAnimation() /*remove screen*/ {
        moveSmart2in1DeviceDownFromScreen();
        moveStripDownFromScreen();
        moveArrowDownFromScreen();
        moveBloodDownFromScreen();
        startFourthAnimation();
    }

    private void startFourthAnimation() /*calculating animation*/ {
        initCircle();
        startDrawSmallCircleToBig();
    }

    /**
     * Draws a fixed 260 px outline at the screen center, which the growing small circle reaches.
     */
    private void initCircle() {
        setTopText(getString(R.string.calculating_blood_glucose));
        imageSmallCircle.setVisibility(View.VISIBLE);
        imageBigCircle.setVisibility(View.VISIBLE);
        Bitmap bitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
        canvasBigCircle = new Canvas(bitmap);
        imageBigCircle.setImageBitmap(bitmap);
        Paint bigCirclePaint = new Paint();
        bigCirclePaint.setColor(getResources().getColor(R.color.white));
        bigCirclePaint.setStyle(Paint.Style.STROKE);
        bigCirclePaint.setStrokeWidth(2);
        canvasBigCircle.drawCircle(displayWidth / 2, displayHeight / 2, 260, bigCirclePaint);
    }

    /**
     * A background thread waits 500 ms, then every 30 ms posts one redraw to the UI thread.
     * Growing from 40 to past 260 in steps of 2 takes about 111 ticks, roughly 3.3 s after the
     * first wait.
     */
    private void startDrawSmallCircleToBig() {
        circleRadius = 40;
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    while (circleRadius <= 260) {
                        Thread.sleep(30);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                incrementCircleRadius();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * Each tick allocates a fresh bitmap, so only the current ring shows, and the radius grows
     * after the draw, so the first ring drawn is 40.
     */
    private void incrementCircleRadius() {
        Bitmap bitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
        canvasCircle = new Canvas(bitmap);
        imageSmallCircle.setImageBitmap(bitmap);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        canvasCircle.drawCircle(displayWidth / 2, displayHeight / 2, circleRadius, paint);
        circleRadius += 2;
    }

    /**
     * Fades the drop out with the fadeoutdrop resource and keeps the final state through
     * fillAfter.
     */
    private void moveBloodDownFromScreen() /*animating*/ {
        float xPosition = imageBlood.getX();
        float yPosition = imageBlood.getTranslationY();
        imageBlood.setX(xPosition);
        imageBlood.setY(yPosition);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeoutdrop);
        fadeInAnimation.setFillAfter(true);
        imageBlood.startAnimation(fadeInAnimation);
    }

    /**
     * Starts from the arrow's saved bounce position and ends below the bottom edge, so the arrow
     * slides off screen over 1 s.
     */
    private void moveArrowDownFromScreen() /*animating*/ {
        float startX = imageArrow.getTranslationX();
        float startY = lastArrowYPosition;
        TranslateAnimation mAnimation = new TranslateAnimation(startX, startX, startY, displayHeight + imageArrow.getHeight());
        mAnimation.setDuration(1000);
        mAnimation.setFillAfter(true);
        imageArrow.startAnimation(mAnimation);
    }

    /**
     * The 100 ms start offset lets the strip follow slightly behind the device.
     */
    private void moveStripDownFromScreen() /*animating*/ {
        float startX = imageStrip.getTranslationX();
        float startY = lastStripYPosition;
        TranslateAnimation mAnimation = new TranslateAnimation(startX, startX, startY, displayHeight + imageStrip.getHeight());
        mAnimation.setDuration(1000);
        mAnimation.setFillAfter(true);
        mAnimation.setStartOffset(100);
        imageStrip.startAnimation(mAnimation);
    }

    /**
     * The cover rectangle slides half a screen right and down while the device leaves by the
     * bottom.
     */
    private void moveSmart2in1DeviceDownFromScreen() /*animating*/ {
        float startX = image2in1Device.getTranslationX();
        float startY = lastSmartDeviceYPosition;
        TranslateAnimation mAnimation1 = new TranslateAnimation(startX, startX, startY, displayHeight + image2in1Device.getHeight());
        mAnimation1.setDuration(1000);
        mAnimation1.setFillAfter(true);
        TranslateAnimation animationOverStrip = new TranslateAnimation(0, displayWidth / 2, 0, displayHeight / 2);
        animationOverStrip.setFillAfter(true);
        animationOverStrip.setDuration(1000);
        imageOverStrip.startAnimation(animationOverStrip);
        image2in1Device.startAnimation(mAnimation1);
    }

    /**
     * Clears every pixel of the panel bitmap to transparent.
     */
    private void hideMobileFrame() {
        canvasMobileFrame.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    /**
     * Pushes the strip down by 65% of its drawable height minus 20 px and saves the new Y before
     * starting, so the start listener's arrow and drop positions use it. For a 300 px strip, 300 *
     * 65 / 100 = 195 in integer math, so it moves 175 px.
     */
    private void moveStripIntoSmartDevice() {
        float startX = imageStrip.getTranslationX();
        float startY = lastStripYPosition;
        int stripDrawableHeight = imageStrip.getDrawable().getIntrinsicHeight();
        lastStripYPosition = startY + (stripDrawableHeight * 65 / 100) - 20;
        TranslateAnimation mAnimation = new TranslateAnimation(startX,
                startX, startY,
                lastStripYPosition);
        mAnimation.setDuration(1000);
        mAnimation.setFillAfter(true);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imageOverStrip.setVisibility(View.VISIBLE);
                imageArrow.setVisibility(View.GONE);
                setTopText(getString(R.string.apply_blood_sample));
                moveArrowAboveStrip();
                showBloodAboveArrow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        imageStrip.startAnimation(mAnimation);
        // Set when the animation starts rather than when it ends, which blocks a repeated
        // insert_strip at once.
        isApplyBloodStarted = true;
    }

    /**
     * Places the arrow 20% of the strip height above the strip's new Y (60 px for a 300 px strip)
     * and saves that Y for the drop and the exit animation. It bounces 30 px down and back
     * forever.
     */
    private void moveArrowAboveStrip() {
        imageArrow.setVisibility(View.VISIBLE);
        int stripDrawableHeight = imageStrip.getDrawable().getIntrinsicHeight();
        float startX = imageArrow.getTranslationX();
        float startY = lastStripYPosition - (stripDrawableHeight * 20 / 100);
        lastArrowYPosition = startY;
        int endY = 30;
        TranslateAnimation mAnimation = new TranslateAnimation(startX,
                startX, startY,
                startY + endY);
        mAnimation.setFillAfter(true);
        mAnimation.setDuration(1000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        imageArrow.startAnimation(mAnimation);
    }

    /**
     * Slides the panel down by a full display height, off screen.
     */
    private void moveMobileFrameDownOfScreen() {
        float startX = imageMobileFrame.getTranslationX();
        float startY = displayHeight;
        imageMobileFrame.setVisibility(View.VISIBLE);
        TranslateAnimation animMoveDevice = new TranslateAnimation(startX, startX, 0, startY);
        animMoveDevice.setFillAfter(true);
        animMoveDevice.setDuration(1000);
        imageMobileFrame.startAnimation(animMoveDevice);
    }

    /**
     * Moves the device from its saved Y to the display height minus half its height; with a 200 px
     * device on a 1920 px screen it goes from 1620 to 1820. It uses a hardware layer while moving
     * and drops it at the end, where the strip and arrow are shown.
     */
    private void moveSmart2in1DeviceBottomOfTheScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                image2in1Device.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                float startX = image2in1Device.getTranslationX();
                int device2in1Height = image2in1Device.getDrawable().getIntrinsicHeight();
                float startY = lastSmartDeviceYPosition;
                float stopY = displayHeight - device2in1Height + (device2in1Height / 2);
                lastSmartDeviceYPosition = stopY;
                mAnimation = new TranslateAnimation(startX, startX, startY, stopY);
                mAnimation.setDuration(1000);
                mAnimation.setFillAfter(true);
                mAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        print("Animation", "Start");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        image2in1Device.setLayerType(View.LAYER_TYPE_NONE, null);
                        print("2 Y", image2in1Device.getTranslationY());
                        print("2 X", image2in1Device.getTranslationX());
                        print("Animation", "End");
                        showStripAboveTheDevice();
                        showArrowAboveTheDevice();
                    }
                });
                image2in1Device.setVisibility(View.VISIBLE);
                // setAnimation only schedules the animation for the next draw, so the view and its
                // parent are invalidated to start it.
                image2in1Device.setAnimation(mAnimation);
                image2in1Device.invalidate();
                ((View) image2in1Device.getParent()).invalidate();
                setBlueRectangleOverStrip();
            }
        });
    }

    /**
     * Follows the same schedule-then-invalidate pattern used for the device view.
     */
    private void startAnimNow(ImageView imageView, TranslateAnimation translateAnimation) {
        imageView.setAnimation(translateAnimation);
        imageView.invalidate();
        ((View) imageView.getParent()).invalidate();
    }

    private void setBlueRectangleOverStrip() {
    }

    /**
     * Moves the strip from its layout position to 120% of its drawable height above the device's
     * saved Y, and saves that Y for the later steps. With the device at 1820 and a 300 px strip,
     * it ends at 1460.
     */
    private void showStripAboveTheDevice() {
        initStrip();
        setTopText(getString(R.string.insert_strip_cta));
        imageStrip.setVisibility(View.VISIBLE);
        int stripHeight = imageStrip.getDrawable().getIntrinsicHeight();
        float startX = imageStrip.getX();
        float startY = lastSmartDeviceYPosition;
        float endY = startY - (stripHeight * 120 / 100);
        lastStripYPosition = endY;
        // The X value read from getX is used as the translation delta on both ends, so the
        // horizontal offset stays the same during the move.
        TranslateAnimation moveStripToAboveDeviceAnim = new TranslateAnimation(startX, startX, 0, endY);
        moveStripToAboveDeviceAnim.setDuration(1000);
        moveStripToAboveDeviceAnim.setFillAfter(true);
        imageStrip.startAnimation(moveStripToAboveDeviceAnim);
    }

    /**
     * Bounces the arrow 30 px starting 20 px below the strip's bottom edge; with the strip at 1460
     * and 300 px tall, it moves between 1780 and 1810.
     */
    private void showArrowAboveTheDevice() {
        initArrow();
        float startX = imageStrip.getX();
        float startY = lastStripYPosition + imageStrip.getDrawable().getIntrinsicHeight() + 20;
        int endY = 30;
        TranslateAnimation mAnimation = new TranslateAnimation(startX,
                startX, startY,
                startY + endY);
        mAnimation.setFillAfter(true);
        mAnimation.setDuration(1000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        imageArrow.startAnimation(mAnimation);
    }

    /**
     * Holds the drop still at 40% of the strip height above the arrow's saved Y; start and end are
     * equal, and fillAfter keeps it there.
     */
    private void showBloodAboveArrow() {
        initBlood();
        float startX = imageBlood.getX();
        int strip_height = imageStrip.getDrawable().getIntrinsicHeight();
        float startY = lastArrowYPosition - (strip_height * 40 / 100);
        TranslateAnimation mAnimation = new TranslateAnimation(
                startX, startX,
                startY,
                startY);
        mAnimation.setDuration(1000);
        mAnimation.setFillAfter(true);
        imageBlood.startAnimation(mAnimation);
    }

    /**
     * Clears the old drawable and cache before loading the micro device image, then flips it
     * vertically. Its start and end Y are equal, so the animation only places it at the display
     * height minus 1.5 times its height: 1920 - 300 = 1620 for a 200 px image.
     */
    private void initSmart2in1DeviceOrMicroDevice() {
        image2in1Device.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                image2in1Device.setImageDrawable(null);
                image2in1Device.destroyDrawingCache();
                image2in1Device.setImageResource(0);
                image2in1Device.setImageResource(R.drawable.micro_device_selector);
                //Up side down!
                image2in1Device.setRotationX(180);
                float startX = 0;
                float smartDeviceHeight = image2in1Device.getDrawable().getIntrinsicHeight();
                float startY = displayHeight - smartDeviceHeight - (smartDeviceHeight / 2f);
                lastSmartDeviceYPosition = startY;
                float stopY = startY;
                mAnimation =
                        new TranslateAnimation(startX, startX, startY, stopY);
                mAnimation.setFillAfter(true);
                mAnimation.setDuration(1000);
                mAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        print("init device", "Start");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        print("1 Y", image2in1Device.getTranslationY());
                        print("1 X", image2in1Device.getTranslationX());
                        image2in1Device.setLayerType(View.LAYER_TYPE_NONE, null);
                        print("init device", "End");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                image2in1Device.setAnimation(mAnimation);
                image2in1Device.invalidate();
                ((View) image2in1Device.getParent()).invalidate();
            }
        });
    }

    /**
     * Renders the strip SVG into a bitmap 70 px wider and 50 px taller than the picture, so the
     * saved positions are based on this padded height.
     */
    private void initStrip() {
        addFadeInOutAnimation(imageStrip);
        SVG svg;
        Picture picture;
        svg = SVGParser.getSVGFromResource(getResources(), R.raw.strip);
        picture = svg.getPicture();
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth() + 70, picture.getHeight() + 50,
                Bitmap.Config.ARGB_8888);
        canvasStrip = new Canvas(bitmap);
        imageStrip.setImageBitmap(bitmap);
        canvasStrip.drawPicture(picture);
        imageStrip.setVisibility(View.VISIBLE);
    }

    private void initArrow() {
        addFadeInOutAnimation(imageArrow);
        SVG svg;
        Picture picture;
        svg = SVGParser.getSVGFromResource(getResources(), R.raw.arrow_down);
        picture = svg.getPicture();
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        canvasDownArrow = new Canvas(bitmap);
        imageArrow.setImageBitmap(bitmap);
        canvasDownArrow.drawPicture(picture);
        imageArrow.setVisibility(View.VISIBLE);
    }

    private void initBlood() {
        SVG svg;
        Picture picture;
        svg = SVGParser.getSVGFromResource(getResources(), R.raw.blood_drop);
        picture = svg.getPicture();
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(),
                Bitmap.Config.ARGB_8888);
        canvasBlood = new Canvas(bitmap);
        imageBlood.setImageBitmap(bitmap);
        canvasBlood.drawPicture(picture);
        addFadeInOutAnimation(imageBlood);
        imageBlood.setVisibility(View.VISIBLE);
    }

    /**
     * Plays the fade-in and fade-out resources together in one AnimationSet that shares one
     * interpolator. A later startAnimation on the same view replaces this set, as the translations
     * right after initStrip and initArrow do.
     */
    private void addFadeInOutAnimation(View v) {
        AnimationSet animationSet = new AnimationSet(true);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fadein_smart);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fadeout_smart);
        animationSet.addAnimation(fadeInAnimation);
        animationSet.addAnimation(fadeOutAnimation);
        v.startAnimation(animationSet);
    }

    /**
     * EventBus delivers on the posting thread by default, so the post through handler moves the
     * start onto the main thread even when the event came from another thread.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Posted when the meter reports that a device was detected
        if (event.message == Const.DETECT_DEVICE) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startFirstAnimation();
                }
            }, 0);
        }
    }

    /**
     * Stops, in order: event delivery, the USB receiver, the serial link, the UsbCom reader thread
     * and the device poller. unregisterReceiver throws if the receiver is not registered, hence the
     * catch.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        try {
            if (broadcastsHandler != null)
                unregisterReceiver(broadcastsHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (UsbCom.mSerial != null) {
            UsbCom.mSerial.end();
        }

        if(UsbCom.mUsb != null) {
            UsbCom.mUsb.stopThread();
        }
        if (findPG110 != null) {
            findPG110.stopThread();
        }
    }

    /**
     * Retries setup_usb every second until device_flg is set. The thread prepares a Looper first,
     * and Looper.loop then keeps it running after the retries end.
     */
    class SearchDevice extends Thread{
        @Override
        public void run() {
            Looper.prepare();
            while (!device_flg) {
                    setup_usb();
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
            }

            Looper.loop();
        }
    }

    /**
     * Retries setup_usb every three seconds while isPlay is set; the receiver creates it as a
     * daemon, so it does not keep the process alive.
     */
    public class SearchDevices extends Thread {
        private int i = 0;
        private boolean isPlay = false;

        public SearchDevices(boolean isPlay) {
            this.isPlay = isPlay;
        }

        public void stopThread() {
            isPlay = false;
        }

        public void startThread() {
            isPlay = true;
        }

        @Override
        public void run() {
            // Thread.run does nothing when no Runnable was given, so this call has no effect.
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
     * Attach opens the meter at the default baud rate. Any other received action, detach or the
     * activity's own permission action, tears the link down and starts a fresh poller.
     */
    public class BroadcastsHandler extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();


            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                mBaudrate = loadDefaultBaudrate();
                setup_usb();
            } else {
                // Stops the driver and UsbCom's reader, then clears the flags so later detect and
                // info callbacks start the flow again.
                mSerial.end();
                UsbCom.mUsb.stopThread();

                device_flg = false;
                igInsertStatus = false;
                // Stops any earlier poller before replacing it, so only the newest one keeps
                // polling.
                if (findPG110 != null) {
                    findPG110.stopThread();
                    findPG110 = null;
                }
                findPG110 = new SearchDevices(true);

                findPG110.setDaemon(true);
                findPG110.start();
            }
        }
    }

    /**
     * Meter events from UsbCom arrive through these overrides; each one appends to the text log
     * and some of them advance the guide.
     */
    class usbInterface extends UsbCom {
        @Override
        public void sound_strip(int id) {
            switch (id) {
                case 1: {
                    sound1.play(sound_beep1, 1, 1, 0, 0, 1);
                    break;
                }
                case 2: {
                    sound2.play(sound_beep2, 1, 1, 0, 0, 1);
                    break;
                }
                case 3: {
                    ah.play(sound_ah, 1, 1, 0, 0, 1);
                    break;
                }
                case 4: {
                    cheers.play(sound_cheers, 1, 1, 0, 0, 1);
                    break;
                }
                default:
                    break;
            }


        }

        @Override
        public void insert_strip() {
            Log.d(TAG2, "insert_strip");
            mMainText.setText(mMainText.getText().toString() + "\n Insert Strip!!\n");
            mMainText.setSelection(mMainText.length());
            // Guards against repeated strip events restarting the strip animation.
            if (!isApplyBloodStarted) {
                startSecondAnimation();
            }
        }

        @Override
        public void ready_blood(String code) {
            Log.d(TAG2, "ready_blood");
            int i_code;
            if (Integer.parseInt(code) > 8) {
                mMainText.setText(mMainText.getText().toString() + "\n code error!!\n");
                mMainText.setText(mMainText.getText().toString() + "code : " + code + "!!\n");
                mMainText.setSelection(mMainText.length());
            } else {
                i_code = Integer.parseInt(code) + 8;
                mMainText.setText(mMainText.getText().toString() + "code : " + String.valueOf(i_code) + "\n");
                mMainText.setSelection(mMainText.length());
            }

        }

        @Override
        public void detecting_blood(String code) {
            int i_code = Integer.parseInt(code) + 8;
            Log.d(TAG2, "detecting_blood");
            mMainText.setText(mMainText.getText().toString() + "\n detecting_blood!!\n");
            mMainText.setText(mMainText.getText().toString() + "code : " + String.valueOf(i_code) + "!!\n");
            mMainText.setSelection(mMainText.length());
            startThirdAnimation();
        }

        @Override
        public void result_glc(int temp1, int temp2, int temp3, int glc) {
            Log.d(TAG2, "result_glc");
            // Unit position 0 means the profile shows mmol/L
            boolean profileUnit = new GlucoseUnitManager().getUnitPosition() == 0;
            double glcResultMmol = glc;
            if (profileUnit) {
                glcResultMmol = new GlucoseUnitManager().convertMgdlToMmol(glc);
            }
            measure.setBlodSugarLevel(glcResultMmol);
            startReadingWizardIntent();
        }


        @Override
        public void pullout_strip() {
            mMainText.setText(mMainText.getText().toString() + "\n pullout_strip!!\n");
            mMainText.setSelection(mMainText.length());


            setContentView(R.layout.activity_smart_device_detector);
            init();
            drawFirstScreenBeforeStartAnimation();
            setTopText(getString(R.string.glucose_measurement_micro_device_inserted));
            sendBroadcast(new Intent(ACTION_USB_PERMISSION));
        }

        @Override
        public void pullout_device() {
            mMainText.setText(mMainText.getText().toString() + "\n pullout_device!!\n");
            mMainText.setSelection(mMainText.length());
        }

        @Override
        public void detect_device() {
            mMainText.setText(mMainText.getText().toString() + "\nDevice check success\n");
            mMainText.setSelection(mMainText.length());
            Log.i("Detect", "devices true");
            if (!isStartedInsertStip) {
                EventBus.getDefault().post(new MessageEvent(Const.DETECT_DEVICE));
            }
        }


        @Override
        public void used_strip() {
            setTopText(getString(R.string.used_strip_inserted));
            mMainText.setText(mMainText.getText().toString() + "\n used_strip!!\n");
            mMainText.setSelection(mMainText.length());
        }

        @Override
        public void info(String serial, String ver, String lock, String unit) {
            sSerialNumber = serial;
            sFwverResult = ver;
            igInsertStatus = true;
            fixedUnitInfo = unit;
            Log.d(TAG2, "pg110 info");
            detect_device();
            mMainText.setText(mMainText.getText().toString() + "Serial Number :" + sSerialNumber + "\n");
            mMainText.setText(mMainText.getText().toString() + "Firmware Version :" + sFwverResult + "\n");
            if (unit.equals("1")) {
                mMainText.setText(mMainText.getText().toString() + "Unit : mg/dL \n");
            } else if (unit.equals("2")) {
                mMainText.setText(mMainText.getText().toString() + "Unit : mmol/L \n");
            } else if (unit.equals("3")) {
                mMainText.setText(mMainText.getText().toString() + "Unit : mg/dL & mmol/L \n");
            } else {
                mMainText.setText(mMainText.getText().toString() + "Unit : not response \n");
            }
            mMainText.setSelection(mMainText.length());

        }

        @Override
        public void comcnt() {


        }


        @Override
        public void code_err() {
            mMainText.setText(mMainText.getText().toString() + "\n code_err!!\n");
            mMainText.setSelection(mMainText.length());
        }

        @Override
        public void temp_err_msg_low() {
            mMainText.setText(mMainText.getText().toString() + "\n temp_err_msg_low!!\n");
            mMainText.setSelection(mMainText.length());
        }

        @Override
        public void temp_err_msg_high() {
            mMainText.setText(mMainText.getText().toString() + "\n temp_err_msg_high!!\n");
            mMainText.setSelection(mMainText.length());
        }


        @Override
        public void qc_err() {
            mMainText.setText(mMainText.getText().toString() + "\n qc_err!!\n");
            mMainText.setSelection(mMainText.length());
        }

    }

    /**
     * 顯示模式 (預設為DISP_CHAR)
     */
    private static int mDisplayType = DISP_CHAR;

    /**
     * 換行資訊
     */
    private static int mReadLinefeedCode = LINEFEED_CODE_LF;
    /**
     * Like the settings fields around it, this is static, so the values read in
     * loadDefaultSettingValues carry over to later instances; with no stored preference this one
     * becomes CR+LF, not the LF it starts with.
     */
    private static int mWriteLinefeedCode = LINEFEED_CODE_LF;


    /**
     * 鮑率資訊
     */
    private static PL2303Driver.BaudRate mBaudrate = PL2303Driver.BaudRate.B9600;

    /**
     * 資料大小資訊
     */
    private static PL2303Driver.DataBits mDataBits = PL2303Driver.DataBits.D8;

    /**
     * 同位元資訊
     */
    private static PL2303Driver.Parity mParity = PL2303Driver.Parity.NONE;

    /**
     * 停止位元資料
     */
    private static PL2303Driver.StopBits mStopBits = PL2303Driver.StopBits.S1;

    /**
     * 流控制資料
     */
    private static PL2303Driver.FlowControl mFlowControl = PL2303Driver.FlowControl.OFF;

}
