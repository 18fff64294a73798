/*
 * Connects to a glucose meter through a PL2303 USB-serial driver and plays a step-by-step
 * on-screen animation of the measurement. startMainActivity registers a receiver for the
 * permission, attach and detach actions, builds the driver, shares it and the UsbManager through
 * UsbCom's static fields, applies saved serial settings and configures the UsbCom subclass. Attach
 * events call setup_usb, which enumerates and opens the port and then requests device info. Other
 * broadcasts close the port and start a daemon SearchDevices thread that retries setup_usb every 3
 * seconds until openUsbSerial stops it. The animation steps run in a fixed order, each starting
 * from the last*YPosition values that the previous step stored.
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
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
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
import com.evterio.wizard.ReadingWizardActivity;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.lorvevan.gmateonterminal.UsbCom;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;

import tw.com.prolific.driver.pl2303.PL2303Driver;

/**
 * The activity owns the USB receiver and the serial driver, and releases both in onDestroy; the
 * static fields below are shared by every instance of it.
 */
public class MicroDeviceGlucoseReaderActivity extends AppCompatActivity {

    private TextView tvTitle;
    private MeasurementModel measure;
    private ImageView image2in1Device,imageMobileFrame,imageStrip,imageArrow,imageBlood;
    private int displayWidth,displayHeight;
    /**
     * Each canvas wraps a bitmap that is set as the image of the matching ImageView, so drawing on
     * the canvas changes what that view shows; hideMobileFrame relies on this.
     */
    private Canvas canvasBlood,canvasMobileFrame, canvasDevice,canvasStrip,canvasDownArrow,canvasCircle,canvasBigCircle;
    private ImageView imageBigCircle;
    private ImageView imageSmallCircle;
    private ImageView imageOverStrip;
    private int NUM_OF_ANIM = 0;

    /**
     * Request code passed by startReadingWizardIntent and matched in onActivityResult.
     */
    private static final int MEASURE_DONE = 400;
    public IUSbListener usbListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_device_detector);
        // Keeps the display on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startMainActivity();
    }
    /**
     * isStartedInsertStip becomes true in startFirstAnimation and isApplyBloodStarted in
     * moveStripIntoSmartDevice; init resets both to false, and both are public so outside code can
     * read the progress.
     */
    public boolean isStartedInsertStip,isApplyBloodStarted;
    /**
     * The Handler binds to the thread that builds the activity, which is the main thread, so
     * runnables posted from onMessageEvent run on the UI thread.
     */
    private Handler handler = new Handler();
    private float lastMobileFrameYPosition;

    /**
     * The order matters: the driver needs usbManager, loadDefaultSettingValues calls mSerial.setup
     * so mSerial must already exist, and setConfigure runs only after the UsbCom statics are
     * filled.
     */
    private void startMainActivity() {
        usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
        // The filter takes the permission action as well as attach and detach; BroadcastsHandler
        // treats every action except attach, permission results included, as a disconnect.
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        broadcastsHandler = new BroadcastsHandler();
        registerReceiver(broadcastsHandler, filter);

        // The driver receives the same permission action string as the filter, so permission
        // results come back as broadcasts that this receiver matches.
        mSerial = new PL2303Driver(usbManager, this, ACTION_USB_PERMISSION);
        Log.d(TAG2, "pl2303:" + mSerial);

        usbinterface = new usbInterface();
        // setup_usb reads UsbCom.mSerial while openUsbSerial reads mSerial, so both fields must
        // point at this same driver object.
        UsbCom.mSerial = mSerial;
        UsbCom.usbManager = usbManager;
        Log.d(TAG2, "usbManager:" + usbManager);

        loadDefaultSettingValues();

        usbinterface.setConfigure();
    }


    /**
     * Takes the shared MeasurementModel from App, copies the target level from the stored user
     * data and stamps the start time from ISO8601DateTimeLogic.getNowDateTime().
     */
    private void initMeasure() {
        measure= ((App)getApplicationContext()).getMeasure();
        measure.setTargetGlucoseLevel(StaticData.getUserData().getTargetGlucoseLevel());
        measure.setStartMeasureDateTime(new ISO8601DateTimeLogic().getNowDateTime());
    }

    public void setupMicroListener() {
        // Each call replaces micro2in1Handler with a new instance bound to this activity before
        // calling setup on it.
        micro2in1Handler=new Micro2in1Handler(this);
        micro2in1Handler.setup();
    }

    /**
     * Uses the layout's toolbar as the action bar, shows a close icon on the left that acts as
     * back, hides the right icon and tints the status bar to match. The local tvTitle here is the
     * toolbar's title view, separate from the field tvTitle that init sets and setTopText writes.
     */
    private void set2in1CustomActionBar() {
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.blue_new));
        ImageView leftIcon=(ImageView)toolbar.findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.close);
        ImageView rightIcon=(ImageView)toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setVisibility(View.GONE);
        TextView tvTitle=(TextView)toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.measure));
        set2in1LeftIconListener(leftIcon);
        setStatusBarColor();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the wizard's result is handled: RESULT_OK or Const.RESULT_MEASURE_CANCELED is
        // passed up with the same code and this activity finishes; any other result code leaves it
        // open.
        if(requestCode==MEASURE_DONE) {
            if(resultCode==RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            else if(resultCode == Const.RESULT_MEASURE_CANCELED) {
                setResult(Const.RESULT_MEASURE_CANCELED);
                finish();
            }
        }
    }

    /**
     * The close icon does the same thing as the back key.
     */
    private void set2in1LeftIconListener(ImageView leftIcon) {
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    private void setStatusBarColor() {
        // Window.setStatusBarColor exists only from API 21, and the color shows only when system
        // bar backgrounds are drawn and the translucent status flag is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.blue_new));
        }
    }

    /**
     * Builds the same filter as startMainActivity and stores the new receiver in
     * broadcastsHandler, which is the one onDestroy unregisters.
     */
    private void set2in1MicroReceiver() {
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        broadcastsHandler=new BroadcastsHandler();
        registerReceiver(broadcastsHandler, filter);
    }
    @Override
    public  void onDestroy() {
       // stopThread only clears the loop flag, so the search thread ends at its next check, up to
       // 3 s later; the static field is nulled so a later instance does not find this thread.
       StaticData.setReadingActivity(false);
       setResult(RESULT_OK);
       unregisterReceiver(broadcastsHandler);
       if (findPG110 != null) {
           findPG110.stopThread();
           findPG110 = null;
       }
       mSerial.end();
        super.onDestroy();
    }

   /**
    * Opens the reading wizard with is2in1Reading set to true under MEASURE_DONE, so
    * onActivityResult receives its outcome, then plays the right-to-left transition.
    */
   private void startReadingWizardIntent() {
       Intent readingIntent=new Intent(getApplicationContext(),ReadingWizardActivity.class);
       readingIntent.putExtra("is2in1Reading",true);
       startActivityForResult(readingIntent,MEASURE_DONE);
       new IntentTransitionAnimation(this).rightToLeft();
   }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }

    /**
     * Set true when info() arrives and cleared by reconnect and by the disconnect branch of
     * BroadcastsHandler.
     */
    private boolean igInsertStatus;

    /**
     * Looks up every animated view, gives the images no extra layer, resets both progress flags
     * and builds the action bar; RequiresApi covers setLayerType, which is API 11.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private void init() {
        setDisplayWidthNdHeight();
        tvTitle=(TextView)findViewById(R.id.activity_reading_2in1_text);
        image2in1Device=(ImageView)findViewById(R.id.activity_reading_2in1_device);
        imageMobileFrame=(ImageView)findViewById(R.id.activity_reading_mobile_device);
        imageStrip=(ImageView)findViewById(R.id.activity_reading_2in1_strip);
        imageArrow=(ImageView)findViewById(R.id.activity_reading_2in1_strip_arrow);
        imageBlood=(ImageView)findViewById(R.id.activity_reading_2in1_blood);
        imageSmallCircle=(ImageView)findViewById(R.id.activity_reading_2in1_circle);
        imageBigCircle=(ImageView)findViewById(R.id.activity_reading_2in1_big_circle);
        imageOverStrip=(ImageView)findViewById(R.id.activity_reading_2in1_blue_rect_over_strip);
        image2in1Device.setLayerType(View.LAYER_TYPE_NONE, null);
        imageStrip.setLayerType(View.LAYER_TYPE_NONE, null);
        imageArrow.setLayerType(View.LAYER_TYPE_NONE, null);
        imageBlood.setLayerType(View.LAYER_TYPE_NONE, null);
        isStartedInsertStip=false;
        isApplyBloodStarted=false;
        set2in1CustomActionBar();
    }

    /**
     * Writes the view found in init, so it fails on a null tvTitle if init has not run.
     */
    public void setTopText(String text) {
        tvTitle.setText(text);
    }

    private void setDisplayWidthNdHeight() {
        // From API 13 Display.getSize fills a Point; older systems use the deprecated getWidth and
        // getHeight. Every position calculation below uses these two values.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
            Display mdisp = getWindowManager().getDefaultDisplay();
            Point mdispSize = new Point();
            mdisp.getSize(mdispSize);
            displayWidth = mdispSize.x;
            displayHeight = mdispSize.y;
        }else{
            Display display = getWindowManager().getDefaultDisplay();
            displayWidth=display.getWidth();
            displayHeight=display.getHeight();
        }
        print("X",String.valueOf(displayWidth));
        print("Y",String.valueOf(displayHeight));
    }
    /**
     * Logs only in debuggable builds; String.valueOf turns a null argument into the text "null"
     * and not an exception.
     */
    private void print(String tag,Object log) {
        if(new BuildVariantManager().isDebuggable())
            Log.i(tag,String.valueOf(log));
    }

    /**
     * Draws the blue phone outline on a full-screen bitmap. Left is 15% of the width, while right
     * and bottom are 20 px past the screen, so only the top and left edges show, with a rounded
     * top-left corner. Example: width 1080 gives left 162; device Y 1470, device height 300 and
     * overlap 150 give top 1620.
     */
    private void drawMobileFrame() {
        imageMobileFrame.setVisibility(View.VISIBLE);
        int leftXPosition,topYPosition,rightXPosition,bottomYPosition;
        leftXPosition=15*displayWidth/100;
        rightXPosition=displayHeight*80/100;

        Bitmap bitmap = Bitmap.createBitmap(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), Bitmap.Config.ARGB_8888);
        canvasMobileFrame=new Canvas(bitmap);
        imageMobileFrame.setImageBitmap(bitmap);
        Paint paint=new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        rightXPosition=displayWidth+20;
        bottomYPosition=displayHeight+20;
        // How far the outline's top overlaps the device image: 150 px for the device SVG, 40 px
        // when a micro USB device is attached.
        float smartDeviceHeight=150;
        if(App.getInstance().isMicroUsbAttached())
            smartDeviceHeight=40;
        // Depends on lastSmartDeviceYPosition, which initSmart2in1DeviceOrMicroDevice must have
        // stored before this runs.
        topYPosition= (int) (lastSmartDeviceYPosition+image2in1Device.getDrawable().getIntrinsicHeight()-smartDeviceHeight);
        Rect rect=new Rect();
        rect.set(leftXPosition,topYPosition,rightXPosition,bottomYPosition);
        RectF rectF=new RectF(rect);
        // The fill goes over the same rect after the 8 px white stroke, covering the stroke's
        // inner half, so a 4 px white rim stays visible outside the blue.
        canvasMobileFrame.drawRoundRect(rectF,20,20,paint);
        paint.setColor(getResources().getColor(R.color.blue));
        paint.setStyle( Paint.Style.FILL);
        canvasMobileFrame.drawRoundRect(rectF,20,20,paint);

    }

    public void drawFirstScreenBeforeStartAnimation() {
        // The device is placed first because drawMobileFrame computes the outline's top from the
        // device's stored Y.
        initSmart2in1DeviceOrMicroDevice();
        drawMobileFrame();
        setTopText(getString(R.string.insert_strip_cta));
    }

    /**
     * Translate target (Y) where each view's last animation ended; the next step starts from
     * these, so steps must run in order.
     */
    private float lastSmartDeviceYPosition,lastStripYPosition,lastArrowYPosition;
    /**
     * Holds the device animation; both initSmart2in1DeviceOrMicroDevice and
     * moveSmart2in1DeviceBottomOfTheScreen overwrite it.
     */
    private TranslateAnimation mAnimation;
    /**
     * The strip and arrow appear later, from the end listener of the device animation, not from
     * here.
     */
    public void startFirstAnimation() {
        moveSmart2in1DeviceBottomOfTheScreen();
        moveMobileFrameDownOfScreen();
        isStartedInsertStip=true;
    }

    public void startSecondAnimation() {
        // The strip animation's start listener shows the blue rectangle, the arrow and the blood
        // drop.
        moveStripIntoSmartDevice();
    }

    public void startThirdAnimation() {
        // The device, strip and arrow slide below the screen and the blood fades; the circle step
        // starts at once, while these one-second slides are still running.
        moveSmart2in1DeviceDownFromScreen();
        moveStripDownFromScreen();
        moveArrowDownFromScreen();
        moveBloodDownFromScreen();
        startFourthAnimation();
    }

    private void startFourthAnimation() {
        initCircle();
        startDrawSmallCircleToBig();
    }

    /**
     * Draws a fixed outer ring, radius 260 and stroke 2, at screen center on its own full-screen
     * bitmap; the growing ring is drawn on a separate view.
     */
    private void initCircle() {
        setTopText(getString(R.string.calculating_blood_glucose));
        imageSmallCircle.setVisibility(View.VISIBLE);
        imageBigCircle.setVisibility(View.VISIBLE);
        Bitmap bitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
        canvasBigCircle=new Canvas(bitmap);
        imageBigCircle.setImageBitmap(bitmap);
        Paint circlePaint=new Paint();
        circlePaint.setColor(getResources().getColor(R.color.white));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2);
        canvasBigCircle.drawCircle(displayWidth/2,displayHeight/2,260,circlePaint);

    }

    /**
     * A background thread waits 500 ms, then every 30 ms posts one increment to the UI thread
     * until the radius passes 260. Going from 40 up past 260 in steps of 2 takes about 111 posts,
     * roughly 3.3 s.
     */
    private void startDrawSmallCircleToBig() {
        circleRadius=40;

        Thread t=new Thread(){
            @Override
            public void run(){
                try{
                    sleep(500);
                    while(circleRadius<=260){
                        sleep(30);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                incrementCircleRadius();
                            }
                        });
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        };

        t.start();
    }
    private int circleRadius;

    /**
     * Creates a fresh bitmap on every step so that only the ring at the current radius shows, then
     * advances the radius by 2 for the next posted call.
     */
    private void incrementCircleRadius() {

        Bitmap bitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
        canvasCircle=new Canvas(bitmap);
        imageSmallCircle.setImageBitmap(bitmap);
        Paint circlePaint=new Paint();
        circlePaint.setColor(getResources().getColor(R.color.white));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(6);
        canvasCircle.drawCircle(displayWidth/2,displayHeight/2,circleRadius,circlePaint);
        circleRadius=circleRadius+2;
    }

    private void moveBloodDownFromScreen() {
        float xPosition=imageBlood.getX();
        float yPosition=imageBlood.getTranslationY();
        imageBlood.setX(xPosition);
        imageBlood.setY(yPosition);
        // Plays the fadeoutdrop animation resource on the drop; fillAfter keeps its final frame on
        // screen.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeoutdrop);
        fadeInAnimation.setFillAfter(true);
        imageBlood.startAnimation(fadeInAnimation);
    }

    private void moveArrowDownFromScreen() {
        float xPosition=imageArrow.getTranslationX();
        float yPosition=lastArrowYPosition;
        // TranslateAnimation values are offsets from the view's layout position, so this moves the
        // arrow from its stored Y to displayHeight plus its own height, fully below the screen,
        // over 1 s.
        TranslateAnimation mAnimation3 = new TranslateAnimation(
                xPosition, xPosition, yPosition, displayHeight+imageArrow.getHeight());
        mAnimation3.setDuration(1000);
        mAnimation3.setFillAfter(true);
        imageArrow.startAnimation(mAnimation3);
    }

    private void moveStripDownFromScreen() {
        float xPosition=imageStrip.getTranslationX();
        float yPosition=lastStripYPosition;
        TranslateAnimation mAnimation2 = new TranslateAnimation(
                xPosition, xPosition, yPosition, displayHeight+imageStrip.getHeight());
        mAnimation2.setDuration(1000);
        mAnimation2.setFillAfter(true);
        // The 100 ms start offset makes the strip start just after the device.
        mAnimation2.setStartOffset(100);
        imageStrip.startAnimation(mAnimation2);
    }

    private void moveSmart2in1DeviceDownFromScreen() {

        float xPosition=image2in1Device.getTranslationX();
        float yPosition=lastSmartDeviceYPosition;
        TranslateAnimation mAnimation1 = new TranslateAnimation(
                xPosition, xPosition, yPosition, displayHeight+image2in1Device.getHeight());
        mAnimation1.setDuration(1000);
        mAnimation1.setFillAfter(true);
        // The blue rectangle over the strip moves by half the screen width and half the height at
        // the same time as the device slides away.
        TranslateAnimation animationOverStrip=new TranslateAnimation( 0, displayWidth/2, 0, displayHeight/2);
        animationOverStrip.setFillAfter( true );
        animationOverStrip.setDuration(1000);
        imageOverStrip.startAnimation(animationOverStrip);
        image2in1Device.startAnimation(mAnimation1);
    }

    private void hideMobileFrame() {
        // CLEAR mode with a transparent color wipes every pixel of the outline bitmap instead of
        // painting over it.
        canvasMobileFrame.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    private void moveStripIntoSmartDevice() {

        float xPosition=imageStrip.getTranslationX();
        float yPosition=lastStripYPosition;
        // Pushes the strip down by 65% of its intrinsic height minus 20 px; example: height 200
        // gives 130 - 20 = 110 px lower.
        float newYPosition=yPosition+65*imageStrip.getDrawable().getIntrinsicHeight()/100-20;
        // Stored before the animation starts so that moveArrowAboveStrip and showBloodAboveArrow,
        // called from onAnimationStart, already use the new Y.
        this.lastStripYPosition =newYPosition;
        TranslateAnimation mAnimation = new TranslateAnimation(
                xPosition, xPosition, yPosition, newYPosition);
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
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imageStrip.startAnimation(mAnimation);
        // Set when the animation is started, not when it ends.
        isApplyBloodStarted=true;
    }

    /**
     * Puts the arrow 20% of the strip's height above the strip's new Y and bobs it 30 px down and
     * back forever. Example: strip Y 1000 and height 200 give 1000 - 40 = 960, bobbing to 990. The
     * 20/100 step uses integer division.
     */
    private void moveArrowAboveStrip() {
        imageArrow.setVisibility(View.VISIBLE);
        int diffForShiftingArrow;
        diffForShiftingArrow=imageStrip.getDrawable().getIntrinsicHeight();
        float xPosition=imageArrow.getTranslationX();
        float yPosition=lastStripYPosition;
        float newYPosition=yPosition-diffForShiftingArrow*20/100;
        lastArrowYPosition=newYPosition;

        TranslateAnimation mAnimation = new TranslateAnimation(
                xPosition, xPosition, newYPosition, newYPosition+30);
        mAnimation.setFillAfter(true);
        mAnimation.setDuration(1000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        imageArrow.startAnimation(mAnimation);
    }

    private void moveMobileFrameDownOfScreen() {
        float xPosition=imageMobileFrame.getTranslationX();
        float yPosition=displayHeight;
        imageMobileFrame.setVisibility(View.VISIBLE);
        // Slides the outline from its place down by the full screen height, so it ends off screen.
        TranslateAnimation animMoveDevice = new TranslateAnimation(
               xPosition, xPosition, 0, yPosition);
        animMoveDevice.setFillAfter(true);
        animMoveDevice.setDuration(1000);
        imageMobileFrame.startAnimation(animMoveDevice);
    }
    /**
     * Moves the device from its parked Y to displayHeight - h + h/2, so half of it sits below the
     * bottom edge. Example: 1920 and 300 give 1770. The hardware layer is used only while the
     * animation runs, and the end listener then shows the strip and arrow.
     */
    private void moveSmart2in1DeviceBottomOfTheScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                image2in1Device.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                float xPosition=image2in1Device.getTranslationX();
                int diffForShifting=image2in1Device.getDrawable().getIntrinsicHeight();
                float yPosition=lastSmartDeviceYPosition;
                float newYPosition=displayHeight-diffForShifting+diffForShifting/2;
                MicroDeviceGlucoseReaderActivity.this.lastSmartDeviceYPosition =newYPosition;
                mAnimation = new TranslateAnimation(
                        xPosition, xPosition, yPosition, newYPosition);
                mAnimation.setDuration(1000);
                mAnimation.setFillAfter(true);

                mAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        print("Animation","Start");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        image2in1Device.setLayerType(View.LAYER_TYPE_NONE, null);
                        print("2 Y",image2in1Device.getTranslationY());
                        print("2 X",image2in1Device.getTranslationX());
                        print("Animation","End");
                        showStripAboveTheDevice();
                        showArrowAboveTheDevice();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) { }
                });
                image2in1Device.setVisibility(View.VISIBLE);
                // setAnimation only attaches the animation; invalidating the view and its parent
                // causes the next draw, which is where it starts.
                image2in1Device.setAnimation(mAnimation);
                image2in1Device.invalidate();
                ((View) image2in1Device.getParent()).invalidate();
                setBlueRectangleOverStrip();
            }
        });
    }

    /**
     * Same attach-and-invalidate pattern as the device animations: the animation starts on the
     * next draw.
     */
    private void startAnimNow(ImageView view,TranslateAnimation animation){

        view.setAnimation(animation);
        view.invalidate();
        ((View) view.getParent()).invalidate();

    }

    private void setBlueRectangleOverStrip() {



    }

    /**
     * Builds the strip, then slides it from offset 0 to 120% of its height above the device's Y,
     * leaving a gap of 20% of its height. Example: device Y 1770 and strip height 200 give 1530.
     * The height comes from the bitmap initStrip just made, which is padded by 50 px.
     */
    private void showStripAboveTheDevice() {
        initStrip();
        setTopText(getString(R.string.insert_strip_cta));
        imageStrip.setVisibility(View.VISIBLE);
        int diffForShiftingStrip=imageStrip.getDrawable().getIntrinsicHeight();
        float xPosition=imageStrip.getTranslationX();
        float yPosition=0;
        float newYPosition=lastSmartDeviceYPosition-diffForShiftingStrip*120/100;
        this.lastStripYPosition =newYPosition;
        TranslateAnimation moveStripToAboveDeviceAnim = new TranslateAnimation(
                xPosition, xPosition, yPosition, newYPosition);
        moveStripToAboveDeviceAnim.setDuration(1000);
        moveStripToAboveDeviceAnim.setFillAfter(true);
        imageStrip.startAnimation(moveStripToAboveDeviceAnim);
    }

    /**
     * Starts the arrow 20 px below the strip's bottom edge and bobs it 30 px forever. Example:
     * strip Y 1530 and height 200 give 1750, moving to 1780.
     */
    private void showArrowAboveTheDevice() {
        initArrow();

        float xPosition=imageStrip.getX();
        float yPosition=lastStripYPosition+imageStrip.getDrawable().getIntrinsicHeight()+20;
        float newYPosition=yPosition;

        TranslateAnimation mAnimation = new TranslateAnimation(
                xPosition, xPosition, newYPosition, newYPosition+30);
        mAnimation.setFillAfter(true);
        mAnimation.setDuration(1000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        imageArrow.startAnimation(mAnimation);

    }

    /**
     * Holds the drop still at 40% of the strip's height above the arrow; from and to are equal,
     * and fillAfter keeps it there. Example: arrow 960 and strip 200 give 880.
     */
    private void showBloodAboveArrow() {
        initBlood();
        float xPosition=imageBlood.getX();
        float yPosition=lastArrowYPosition;
        int diffForShiftingStrip=imageStrip.getDrawable().getIntrinsicHeight();
        yPosition=lastArrowYPosition-diffForShiftingStrip*40/100;
        TranslateAnimation mAnimation = new TranslateAnimation(
                xPosition, xPosition,
                yPosition, yPosition);
        mAnimation.setDuration(1000);
        mAnimation.setFillAfter(true);
        imageBlood.startAnimation(mAnimation);
    }

    /**
     * Clears the old image, then shows either the micro device selector drawable flipped on X or
     * the device SVG rendered into a bitmap. It parks the image at displayHeight - 1.5 × its
     * height with a zero-distance animation; example: 1920 and 300 give 1470.
     */
    private void initSmart2in1DeviceOrMicroDevice() {
        image2in1Device.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Called from the UI thread, runOnUiThread runs this at once, so lastSmartDeviceYPosition
        // is already set when drawMobileFrame reads it; from any other thread the update would
        // happen only after a post.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                image2in1Device.setImageDrawable(null);
                image2in1Device.destroyDrawingCache();
                image2in1Device.setImageResource(0);
                if(App.getInstance().isMicroUsbAttached()) {
                    image2in1Device.setImageResource(R.drawable.micro_device_selector);
                    image2in1Device.setRotationX(180);
                }
                else {
                    SVG svg = SVGParser.getSVGFromResource(getResources(), R.raw.device);
                    Picture picture = svg.getPicture();
                    Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
                    canvasDevice = new Canvas(bitmap);
                    image2in1Device.setImageBitmap(bitmap);
                    canvasDevice.drawPicture(picture);
                }
                float diffForShifting=image2in1Device.getDrawable().getIntrinsicHeight();
                float newYPosition=displayHeight-diffForShifting-(diffForShifting/2);
                lastSmartDeviceYPosition =newYPosition;
                mAnimation = new TranslateAnimation(
                        0, 0, newYPosition, newYPosition);
                mAnimation.setFillAfter(true);
                mAnimation.setDuration(1000);

                mAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        print("init device","Start");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        print("1 Y",image2in1Device.getTranslationY());
                        print("1 X",image2in1Device.getTranslationX());
                        image2in1Device.setLayerType(View.LAYER_TYPE_NONE, null);
                        print("init device","End");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                image2in1Device.setAnimation(MicroDeviceGlucoseReaderActivity.this.mAnimation);
                image2in1Device.invalidate();
                ((View) image2in1Device.getParent()).invalidate();
            }
        });
    }

    /**
     * Renders the strip SVG at the origin of a bitmap 70 px wider and 50 px taller than the
     * picture, so the extra space lies on the right and bottom.
     */
    private void initStrip() {
        addFadeInOutAnimation(imageStrip);
        SVG svg = SVGParser.getSVGFromResource(getResources(), R.raw.strip);
        Picture picture = svg.getPicture();
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth()+70, picture.getHeight()+50, Bitmap.Config.ARGB_8888);
        canvasStrip=new Canvas(bitmap);
        imageStrip.setImageBitmap(bitmap);
        canvasStrip.drawPicture(picture);
        imageStrip.setVisibility(View.VISIBLE);
    }

    /**
     * Renders the arrow SVG at its own size into a fresh bitmap and makes the arrow visible.
     */
    private void initArrow() {
        addFadeInOutAnimation(imageArrow);
        SVG svg = SVGParser.getSVGFromResource(getResources(), R.raw.arrow_down);
        Picture picture = svg.getPicture();
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        canvasDownArrow=new Canvas(bitmap);
        imageArrow.setImageBitmap(bitmap);
        canvasDownArrow.drawPicture(picture);
        imageArrow.setVisibility(View.VISIBLE);
    }

    /**
     * Renders the drop SVG the same way; here the fade set starts after the bitmap is in place.
     */
    private void initBlood() {
        SVG svg = SVGParser.getSVGFromResource(getResources(), R.raw.blood_drop);
        Picture picture = svg.getPicture();
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        canvasBlood=new Canvas(bitmap);
        imageBlood.setImageBitmap(bitmap);
        canvasBlood.drawPicture(picture);
        addFadeInOutAnimation(imageBlood);
        imageBlood.setVisibility(View.VISIBLE);
    }

    /**
     * Combines the fadein_smart and fadeout_smart resources in one set with a shared interpolator;
     * their timing comes from the resources. A view holds one animation at a time, so a later
     * startAnimation on the same view replaces this set.
     */
    private void addFadeInOutAnimation(View v) {
        AnimationSet animationSet;
        animationSet=new AnimationSet(true);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein_smart);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout_smart);
        animationSet.addAnimation(fadeInAnimation);
        animationSet.addAnimation(fadeOutAnimation);
        v.startAnimation(animationSet);
    }

    /**
     * EventBus delivers on the posting thread by default; the zero-delay post moves
     * startFirstAnimation onto the main thread, after the current message.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        Log.i("Detect device","Success");
                if(event.message== Const.DETECT_DEVICE) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startFirstAnimation();
                        }
                    },0);
                }
    }

    private PL2303Driver mSerial;
    /**
     * The same string goes to the driver and to the filter; the two must match for permission
     * results to reach BroadcastsHandler.
     */
    public static final String ACTION_USB_PERMISSION ="com.lorvevan.gmateonterminal.USB_PERMISSION";
    private BroadcastsHandler broadcastsHandler;
    /**
     * Static, so shared across instances; each path that starts a search thread first stops and
     * drops the previous one.
     */
    private static SearchDevices findPG110;
    /**
     * Set true after req_info or when an attach intent arrives, and false on reconnect or
     * disconnect.
     */
    private static boolean device_flg;
    /**
     * Start values only; loadDefaultSettingValues replaces them from preferences, whose defaults
     * are DISP_CHAR and LINEFEED_CODE_CRLF (1), not the 0x02 given here.
     */
    private static int mDisplayType=0x00,
            mReadLinefeedCode=0x02,
            mWriteLinefeedCode=0x02;
    /**
     * Preferences store these as strings, and loadDefaultSettingValues parses them back with
     * Integer.valueOf.
     */
    private static final int DISP_CHAR=0,
            LINEFEED_CODE_CRLF=1,
            LINEFEED_CODE_LF=2;
    private UsbManager usbManager;
    private static final String TAG2="Micro2in1Log";

    /**
     * Defaults are 9600 baud, 8 data bits, no parity, 1 stop bit and no flow control;
     * loadDefaultSettingValues replaces them from preferences.
     */
    private static PL2303Driver.BaudRate mBaudrate = PL2303Driver.BaudRate.B9600;
    private static PL2303Driver.DataBits mDataBits = PL2303Driver.DataBits.D8;
    private static PL2303Driver.Parity mParity = PL2303Driver.Parity.NONE;
    private static PL2303Driver.StopBits mStopBits = PL2303Driver.StopBits.S1;
    private static PL2303Driver.FlowControl mFlowControl = PL2303Driver.FlowControl.OFF;
    private boolean enumerateSuccess;
    private Micro2in1Handler micro2in1Handler;
    /**
     * sound_strip plays these pools with the matching ids, which start at 0.
     */
    static SoundPool sound1, sound2,ah,cheers;
    static int sound_beep1 = 0;
    static int sound_beep2 = 0;
    static int sound_ah = 0;
    static int sound_cheers = 0;
    /**
     * Polls for the meter: while isPlay is true it calls setup_usb and then sleeps 3 s, and
     * openUsbSerial calls stopThread once the port initializes.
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
            // A Thread built without a Runnable does nothing in super.run, so this line has no
            // effect.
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
    public void setup() {
        // The baud is reset to 9600 before the connect attempt.
        mBaudrate = loadDefaultBaudrate();
        setup_usb();
    }
    /**
     * Same teardown as the non-attach branch of BroadcastsHandler. The new search thread is a
     * daemon, so it does not keep the process alive.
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
        findPG110 = new SearchDevices(true);
        findPG110.setDaemon(true);
        findPG110.start();
    }
    private PL2303Driver.BaudRate loadDefaultBaudrate() {
        // Returns B9600 whatever the saved baudrate preference says.
        return PL2303Driver.BaudRate.B9600;
    }

    /**
     * Runs on the caller's thread: from SearchDevices it blocks that thread, and from onResume,
     * onNewIntent or the receiver it blocks the UI thread for the 100 ms pause. A port that is
     * already connected is left alone.
     */
    public void setup_usb(){
        Log.d(TAG2, "setup_usb()");
        if(UsbCom.mSerial.isConnected() == false){
            if(UsbCom.mSerial.enumerate()){
                Log.d(TAG2, "enumerate succeeded!");
                enumerateSuccess=true;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                try {
                    openUsbSerial();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                Log.d(TAG2, "enumerate failed!");
                enumerateSuccess=false;
            }
        }else {
            Log.d(TAG2, "mSerial.isConnected()");
        }

    }


 private usbInterface usbinterface ;
    /**
     * Once connected, initializes at 9600 baud; if that fails it logs and stops there. On success
     * it stops the search thread, configures the interface and requests device info. If the port
     * is not connected it goes back to setup_usb, which enumerates again.
     */
    private void openUsbSerial() throws IOException {
        Log.d(TAG2, "Enter  openUsbSerial");
        if(mSerial.isConnected()){
            // Forces 9600 here, overriding any baud loaded from preferences.
            mBaudrate = PL2303Driver.BaudRate.B9600;

            if(!UsbCom.mSerial.InitByBaudRate(mBaudrate)) {
                Log.e("MicroAPI", "Cannot open, no permission");
            } else {
                if(findPG110 != null) {
                    // Only the loop flag is cleared; findPG110 keeps the stopped thread until
                    // reconnect, BroadcastsHandler or onDestroy replaces or nulls it.
                    findPG110.stopThread();
                }

                if(mSerial.isConnected()) {
                    usbinterface.setConfigure();
                    Log.d(TAG2, "req_info");
                    // The returned state is only logged; device_flg becomes true whatever it is.
                    boolean com_state = usbinterface.req_info();
                    Log.d(TAG2,"req_info_s :"+com_state);
                    device_flg = true;
                } // end of if

            } // end of if
        } // end of if
        else {
            printLog("Searching again");
            setup_usb();
        }

        Log.d(TAG2, "Leave openUsbSerial");
    }


    /**
     * Reads every serial and display setting as a string preference and hands the parsed values to
     * mSerial.setup. A stored number that is not numeric makes Integer.valueOf throw
     * NumberFormatException, and an unknown enum name makes valueOf throw
     * IllegalArgumentException.
     */
    private void loadDefaultSettingValues() {
        Log.d(TAG2,"enter loadDefaultSettingValues");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String res=pref.getString("display_list", Integer.toString(DISP_CHAR));
        mDisplayType=Integer.valueOf(res);
        mReadLinefeedCode=Integer.valueOf(pref.getString("readlinefeedcode_list", Integer.toString(LINEFEED_CODE_CRLF)));
        mWriteLinefeedCode=Integer.valueOf(pref.getString("writelinefeedcode_list", Integer.toString(LINEFEED_CODE_CRLF)));
        mDataBits = PL2303Driver.DataBits.valueOf(pref.getString("databits_list", PL2303Driver.DataBits.D8.toString()));
        mParity = PL2303Driver.Parity.valueOf(pref.getString("parity_list", PL2303Driver.Parity.NONE.toString()));
        mStopBits = PL2303Driver.StopBits.valueOf(pref.getString("stopbits_list", PL2303Driver.StopBits.S1.toString()));
        mFlowControl = PL2303Driver.FlowControl.valueOf(pref.getString("flowcontrol_list", PL2303Driver.FlowControl.OFF.toString()));
        mBaudrate = PL2303Driver.BaudRate.valueOf(pref.getString("baudrate_list", PL2303Driver.BaudRate.B9600.toString()));
        mSerial.setup(mBaudrate, mDataBits, mStopBits, mParity, mFlowControl);
        Log.d(TAG2,"leave loadDefaultSettingValues");
    }

    private void printLog(String log) {
        Log.i("Micro",log);
    }
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG2, "onStart");
    }

    @Override
    protected void onResume() {
        // Runs on every resume, not just the first.
        super.onResume();
        Log.d(TAG2, "onResume");
        // onNewIntent never calls setIntent, so getIntent keeps returning the intent that first
        // started the activity.
        Intent intent = getIntent();

        if (intent != null) {
            Log.d(TAG2, "intent: " + intent.getAction());
            // A null action or any action other than attach shows the "Null action" toast.
            if( (intent.getAction() == null)==false && intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)){
                setup_usb();
                Log.d(TAG2, "ACTION_USB_DEVICE_ATTACHED");
            } else {
                Toast.makeText(this, "Null action", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Takes no argument, so it is a separate method from
     * Context.unregisterReceiver(BroadcastReceiver), which onDestroy calls; its body is empty.
     */
    public void unregisterReceiver() {
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG2, "onNewIntent");
        if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            Log.d(TAG2, "ACTION_USB_DEVICE_ATTACHED");
            device_flg = true;
            UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            Log.d(TAG2, "device : " + device);
            setup_usb();
        }
    }
    /**
     * UsbCom subclass whose callbacks mostly only log; sound_strip plays sounds and info records
     * that the device answered.
     */
    private class usbInterface extends UsbCom {
        @Override
        public void sound_strip(int keyCount) {

            // keyCount 1 to 4 selects a pool; other values play nothing. The play arguments are
            // full left and right volume, priority 0, loop 0 (play once) and rate 1 (normal
            // speed).
            switch (keyCount) {
                case 1:

                    sound1.play(sound_beep1,1, 1, 0, 0, 1);

                    break;
                case 2:

                    sound2.play(sound_beep2,1, 1, 0, 0, 1);

                    break;
                case 3:

                    ah.play(sound_ah,1, 1, 0, 0, 1);

                    break;
                case 4:
                    cheers.play(sound_cheers,1, 1, 0, 0, 1);

                    break;
            }

        }

        @Override
        public void insert_strip() {
            Log.d(TAG2, "insert_strip");
            printLog("insert strip");

        }

        @Override
        public void ready_blood(String cnt) {
            Log.d(TAG2, "ready_blood");

            // cnt must be numeric or parseInt throws NumberFormatException. Values above 8 are
            // logged as a code error; otherwise cnt + 8 is logged, so "3" gives 11.
            if(Integer.parseInt(cnt) > 8) {
                Log.d(TAG2, "code error: "+cnt);
            } else {
                int i_cnt = Integer.parseInt(cnt) + 8;

                Log.d(TAG2, "code: " +String.valueOf(i_cnt));
            }
            printLog("ready_blood");

        }

        @Override
        public void detecting_blood(String cnt) {
            // The sum is computed but only the raw cnt is logged; a non-numeric cnt still throws
            // here.
            int i_cnt = Integer.parseInt(cnt) + 8;

            Log.d(TAG2, "detecting_blood"+"\ncode: " + cnt);
            printLog("detecting_blood");

        }

        @Override
        public void result_glc(int glc_val_flag, int meas_hmi, int equ_offset,
                               int result) {

            // Only result is logged; the flag, measurement and offset arguments are not used.
            Log.d(TAG2, "result_glc "+String.valueOf(result));
            printLog("result_glc");

        }

        @Override
        public void pullout_strip() {

            Log.d(TAG2, "pullout_strip!!");
            printLog("pullout_strip");

        }

        @Override
        public void pullout_device() {
            Log.d(TAG2, "pullout_device!!");
            printLog("pullout_device");

        }

        @Override
        public void detect_device() {
            Log.d(TAG2, "Device check success!!");
            printLog("detect_device success");

        }

        @Override
        public void used_strip() {
            Log.d(TAG2, "used_strip!!");
            printLog("used_strip");

        }

        @Override
        public void info(String serail_no, String fw_ver, String lock_state,
                         String unit) {
            // Marks that the device answered with its info, then logs serial number, firmware and
            // unit, where "1", "2" and "3" each select a unit label and anything else logs "not
            // response".
            igInsertStatus = true;

            Log.d(TAG2, "pg110 info");

            detect_device();

            Log.d(TAG2, "Serial Number :" + serail_no);
            Log.d(TAG2, "Firmware Version :" + fw_ver);
            if( unit.equals("1") == true) {
                Log.d(TAG2, "Unit : mg/dL");
            } else if(unit.equals("2") == true){
                Log.d(TAG2, "Unit : mmol/L");
            } else if(unit.equals("3") == true) {
                Log.d(TAG2, "Unit : mg/dL & mmol/L");
            } else {
                Log.d(TAG2, "Unit : not response");
            }
        }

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
     * Runs on the main thread. An attach resets the baud and tries to connect; any other action,
     * including the permission result, ends the port, clears both flags and replaces the search
     * thread.
     */
    public class BroadcastsHandler extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                mBaudrate = loadDefaultBaudrate();
                setup_usb();
            } else {
                mSerial.end();
                UsbCom.mUsb.stopThread();
                device_flg = false;
                igInsertStatus = false;
                if(findPG110 != null)
                {
                    findPG110.stopThread();
                    findPG110 = null;
                }

                findPG110 = new SearchDevices(true);
                findPG110.setDaemon(true);
                findPG110.start();
            }
        }

    } //end of broadcastHandler

    /**
     * Declares eight callbacks, one per device stage, and resultGlucose carries an int value; the
     * public usbListener field has this type.
     */
    public interface IUSbListener {
        void detectDevice();
        void insertStrip();
        void readyBlood();
        void detectingBlood();
        void resultGlucose(int value);
        void pullOutStrip();

        void usedStrip();
        void pullOutDevice();
    }
}
