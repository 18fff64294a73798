/*
 * Guides a glucose measurement with a plug-in meter: it powers the meter through LibrarySMART,
 * registers a SmartMeterHandler that reports progress codes back through setAnimation, and plays
 * the matching step of an on-screen animation. The steps are: device slides down, strip appears
 * and enters the device, arrow and blood drop prompt for a sample, then everything leaves the
 * screen while a ring grows. Each translate animation starts at the Y offset the previous one
 * ended at, so the lastXxxYPosition fields link the steps and set their order. When
 * setOnSubmitListener delivers a glucose value, it is stored on the application's MeasurementModel
 * and ReadingWizardActivity is opened; that activity's result is passed back before this one
 * finishes. Power is started in onCreate and onRestart and stopped in onStop.
 */
package com.evterio.smartmeter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import com.evterio.App;
import com.evterio.R;
import com.evterio.helpermodels.MeasurementModel;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.StaticData;
import com.evterio.helpers.viewcomponents.ToastManager;
import com.evterio.interfaces.I2in1SmartListener;
import com.evterio.wizard.ReadingWizardActivity;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import ko.lorvevan.LibGmateSMART.LibrarySMART;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Needed because the class calls View.setLayerType, setX and getTranslationX, which exist only
 * from API level 11 (Honeycomb).
 */
@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
public class SmartDeviceGlucoseReaderActivity extends AppCompatActivity implements I2in1SmartListener{
    /**
     * Instruction text above the animation; each step replaces it through setTopText.
     */
    private TextView tvTitle;
    private ImageView image2in1Device;
    private ImageView imageMobileFrame;
    private ImageView imageStrip;
    private ImageView imageArrow;
    private ImageView imageBlood;

    private ImageView imageSmallCircle;
    private ImageView imageBigCircle;
    private ImageView imageOverStrip;

    /**
     * Each canvas draws into a bitmap that has already been set on its ImageView, so drawing on
     * the canvas changes what that view shows.
     */
    private Canvas canvasStrip, canvasDownArrow;
    private Canvas canvasBlood;
    private Canvas canvasCircle;
    private Canvas canvasBigCircle;
    private Canvas canvasDevice;
    private Canvas canvasMobileFrame;

    /**
     * Size of the default display in pixels, filled by setDisplayWidthNdHeight before any drawing;
     * every position and bitmap size below is derived from these two values.
     */
    private int displayWidth, displayHeight;
    /**
     * Y offsets in pixels at which the last translate animation of each image ended. With
     * fillAfter, a TranslateAnimation only keeps the final frame on screen and does not move the
     * view's layout, so the next animation must start from the stored value to avoid a jump.
     */
    private float lastSmartDeviceYPosition;
    private float lastStripYPosition;
    private float lastArrowYPosition;
    private float lastMobileFrameYPosition;

    //smart
    private SmartMeterHandler smartMeter;
    /**
     * The same model object that App returns, so values written here are reachable through App by
     * later screens without going into an intent.
     */
    private MeasurementModel measure;
    private Handler handler;
    // animation
    public boolean isStartedInsertStip;
    /**
     * This flag and isStartedInsertStip are set once their animation step starts, so that repeated
     * progress codes 101 and 102 from the meter do not restart steps that are already running.
     */
    public boolean isApplyBloodStarted;

    /**
     * Reassigned by each device animation; only the latest one is kept here.
     */
    private TranslateAnimation mAnimation;

    /**
     * Radius of the growing ring. The background loop in startDrawSmallCircleToBig reads it, and
     * only incrementCircleRadius on the UI thread writes it.
     */
    private int circleRadius;
    /**
     * Request code for ReadingWizardActivity; onActivityResult only acts on results that carry
     * this code.
     */
    private final static int MEASURE_DONE = 400;
    private static final int REQUEST_CODE_AUDIO_PERMISSION = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading2in1);

        // Created on the UI thread, so runnables posted to it, such as the one in onMessageEvent,
        // run on the main looper.
        handler = new Handler();
        // Must run before any drawing step, because it measures the display and looks up every
        // ImageView the later steps use.
        init();

        set2in1CustomActionBar();
        initMeasure();
        drawFirstScreenBeforeStartAnimation();
        setTopText(getString(R.string.glucose_measurement_device_inserted));

        initSmartMeasureDevice();
        startSmartDevicePower();
        // Registered last so onMessageEvent only receives DETECT_DEVICE after the views, the
        // measure and the meter handler exist.
        EventBus.getDefault().register(this);
    }

    /**
     * If the library is not yet recording, it starts power and then calls checkRecording, and any
     * exception is only printed. If it is already recording, it only calls startPower again.
     */
    private void startSmartDevicePower() {
        handler = new Handler();

        if (!LibrarySMART.isRecording) {

            try {
                LibrarySMART.startPower(getApplicationContext());
                LibrarySMART.checkRecording();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (LibrarySMART.isRecording) {

            LibrarySMART.startPower(getApplicationContext());
        }
    }

    /**
     * Stops meter power each time the activity leaves the screen and, if the library reports it is
     * recording, stops recording too; onRestart turns power back on.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            LibrarySMART.stopPower();

            if (LibrarySMART.isRecording) {

                LibrarySMART.stopRecording();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startSmartDevicePower();
    }

    /**
     * Copies the user's target level and the current time as the start of the measurement onto the
     * shared model before any result can arrive.
     */
    private void initMeasure() {
        measure = ((App) getApplicationContext()).getMeasure();
        measure.setTargetGlucoseLevel(StaticData.getUserData().getTargetGlucoseLevel());
        measure.setStartMeasureDateTime(new ISO8601DateTimeLogic().getNowDateTime());
    }

    /**
     * Sets a toolbar with a close icon that acts as Back, hides the right icon, and colours both
     * the toolbar and the status bar blue.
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
     * Passes the wizard's outcome on to this activity's caller and closes. RESULT_OK and
     * Const.RESULT_MEASURE_CANCELED are forwarded; any other result code leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MEASURE_DONE) {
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

    private void setStatusBarColor() {
        // Setting a status bar colour needs API 21, and it only takes effect when the window draws
        // system bar backgrounds and is not translucent, so both flags are set first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.blue_new));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * The listener is assigned after registerSmart2in1, so the handler's callbacks reach
     * setAnimation and setOnSubmitListener from then on.
     */
    private void initSmartMeasureDevice() {
        smartMeter = new SmartMeterHandler(this);
        smartMeter.registerSmart2in1();
        smartMeter.mMeasureListener = this;
    }

    @Override
    public void onDestroy() {
        StaticData.setReadingActivity(false);
        EventBus.getDefault().unregister(this);
        setResult(RESULT_OK);
        super.onDestroy();
    }

    /**
     * The is2in1Reading extra is read by the wizard; its result comes back to onActivityResult
     * under MEASURE_DONE. The slide transition is applied after startActivityForResult so it
     * covers this launch.
     */
    private void startReadingWizardIntent() {
        Intent readingIntent = new Intent(getApplicationContext(), ReadingWizardActivity.class);
        readingIntent.putExtra("is2in1Reading", true);
        startActivityForResult(readingIntent, MEASURE_DONE);

        IntentTransitionAnimation anim = new IntentTransitionAnimation(this);
        anim.rightToLeft();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private void init() {
        setDisplayWidthNdHeight();

        tvTitle = (TextView) findViewById(R.id.activity_reading_2in1_text);
        image2in1Device = (ImageView) findViewById(R.id.activity_reading_2in1_device);
        imageMobileFrame = (ImageView) findViewById(R.id.activity_reading_mobile_device);
        imageStrip = (ImageView) findViewById(R.id.activity_reading_2in1_strip);
        imageArrow = (ImageView) findViewById(R.id.activity_reading_2in1_strip_arrow);
        imageBlood = (ImageView) findViewById(R.id.activity_reading_2in1_blood);

        imageSmallCircle = (ImageView) findViewById(R.id.activity_reading_2in1_circle);
        imageBigCircle = (ImageView) findViewById(R.id.activity_reading_2in1_big_circle);
        imageOverStrip = (ImageView) findViewById(R.id.activity_reading_2in1_blue_rect_over_strip);

        // Software layers by default; the device view switches to a hardware layer only while it
        // animates and back to none when its animation ends.
        image2in1Device.setLayerType(View.LAYER_TYPE_NONE, null);
        imageStrip.setLayerType(View.LAYER_TYPE_NONE, null);
        imageArrow.setLayerType(View.LAYER_TYPE_NONE, null);
        imageBlood.setLayerType(View.LAYER_TYPE_NONE, null);

        isStartedInsertStip = false;
        isApplyBloodStarted = false;
    }

    public void setTopText(String text) {
        tvTitle.setText(text);
    }

    private void setDisplayWidthNdHeight() {
        // API 13 and later read the size through Display.getSize; older versions use the
        // deprecated getWidth and getHeight. Both give pixels of the default display.
        if (Build.VERSION.SDK_INT >= 13) {
            Display mdisp = getWindowManager().getDefaultDisplay();
            Point mdispSize = new Point();
            mdisp.getSize(mdispSize);
            displayWidth = mdispSize.x;
            displayHeight = mdispSize.y;
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            displayWidth = display.getWidth();
            displayHeight = display.getHeight();
        }
    }

    private void print(String tag, Object log) {
        Log.i(tag, String.valueOf(log));
    }

    /**
     * Draws a rounded rectangle standing for a phone, on a full-screen bitmap behind the device.
     * Left edge is 15% of the width, right and bottom edges are 20 px past the screen, and the top
     * is 150 px above the device's bottom edge. For example, on a 1080x1920 display with a 600 px
     * tall device at Y 1320, the rectangle spans 162..1100 horizontally and 1770..1940 vertically.
     */
    private void drawMobileFrame() {
        imageMobileFrame.setVisibility(View.VISIBLE);
        int marginStartEnd = 15;// in percentage
        int marginTopBottom = 80;// in percentage

        int startX = (displayWidth * marginStartEnd) / 100;
        int startY = (displayHeight * marginTopBottom) / 100;

        int endX = displayWidth + 20;// add 20 for creating margin
        int endY = displayHeight + 20;// add 20 for creating margin

        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvasMobileFrame = new Canvas(bitmap);
        imageMobileFrame.setImageBitmap(bitmap);
        // The white stroke is drawn first and then the blue fill is drawn over the same rectangle,
        // with corner radius 20.
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);

        Rect rect = new Rect();
        int adjustMobileFrame = 150;
        // lastSmartDeviceYPosition is already set here: initSmart2in1DeviceOrMicroDevice posts
        // through runOnUiThread, which runs at once when called on the UI thread, as it is from
        // onCreate.
        float arrowHeight = lastSmartDeviceYPosition + image2in1Device.getDrawable().getIntrinsicHeight() - adjustMobileFrame;
        rect.set(startX, (int) arrowHeight, endX, endY);
        RectF outerRect = new RectF(rect);

        canvasMobileFrame.drawRoundRect(outerRect, 20, 20, paint);// Rounded Rect with specified borders

        // For filling rect
        paint.setColor(getResources().getColor(R.color.blue));
        paint.setStyle(Paint.Style.FILL);
        canvasMobileFrame.drawRoundRect(outerRect, 20, 20, paint);
    }

    /**
     * The device must be drawn first, because drawMobileFrame places its frame from the device
     * position and height set by that step.
     */
    public void drawFirstScreenBeforeStartAnimation() {
        initSmart2in1DeviceOrMicroDevice();
        drawMobileFrame();
        setTopText(getString(R.string.insert_strip_cta));
    }

    /**
     * Triggered through onMessageEvent after code 101. The device animation ends by showing the
     * strip and the arrow, which begins the strip prompt.
     */
    public void startFirstAnimation() {// Move Device to Bottom and Insert Tip in Device
        moveSmart2in1DeviceBottomOfTheScreen();
        moveMobileFrameDownOfScreen();
        isStartedInsertStip = true;
    }

    /**
     * Triggered by code 102 when blood application has not started yet.
     */
    public void startSecondAnimation() {
        moveStripIntoSmartDevice();
    }

    /**
     * Triggered by code 103: device, strip and arrow slide off the bottom, the drop fades, and the
     * ring animation starts at the same time.
     */
    public void startThirdAnimation() {// Move Device Down from Screen in Bottom and Apply Blood Sample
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
     * Draws a static full-screen ring of radius 260 centred on the display; the growing small ring
     * stops at the same radius.
     */
    private void initCircle() {
        setTopText(getString(R.string.calculating_blood_glucose));
        imageSmallCircle.setVisibility(View.VISIBLE);
        imageBigCircle.setVisibility(View.VISIBLE);

        Bitmap bitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
        canvasBigCircle = new Canvas(bitmap);
        imageBigCircle.setImageBitmap(bitmap);

        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvasBigCircle.drawCircle(displayWidth / 2, displayHeight / 2, 260, paint);
    }

    /**
     * A background thread waits 500 ms and then posts a redraw every 30 ms. Each redraw adds 2 to
     * the radius, so going from 40 to past 260 takes about 110 steps, roughly 3.3 s. The loop
     * checks the radius on the worker thread, and the posted runnables change it on the UI thread,
     * where views may be touched.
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
     * Allocates a new display-sized bitmap each frame and draws one 6 px ring at the current
     * radius, so earlier smaller rings are not left on screen.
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

        circleRadius = circleRadius + 2;
    }

    private void moveBloodDownFromScreen() {

        float fromX = imageBlood.getX();
        float fromY = imageBlood.getTranslationY();

        imageBlood.setX(fromX);// set a destination
        imageBlood.setY(fromY);// set a destination

        // fadeoutdrop is a resource animation; fillAfter keeps the drop at its final faded frame.
        Animation mAnimation3 = AnimationUtils.loadAnimation(this, R.anim.fadeoutdrop);
        mAnimation3.setFillAfter(true);
        imageBlood.startAnimation(mAnimation3);
    }

    /**
     * The arrow, strip and device all slide from their stored Y to the display height plus the
     * view height. The end point is below the bottom edge, so each view leaves the screen
     * completely within 1000 ms.
     */
    private void moveArrowDownFromScreen() {

        float fromX = imageArrow.getTranslationX();
        float fromY = lastArrowYPosition;
        float toXDelta = imageArrow.getTranslationX();
        float toYDelta = displayHeight + imageArrow.getHeight();
        TranslateAnimation mAnimation3 = new TranslateAnimation(fromX, toXDelta, fromY, toYDelta);
        mAnimation3.setDuration(1000);
        mAnimation3.setFillAfter(true);
        imageArrow.startAnimation(mAnimation3);
    }

    private void moveStripDownFromScreen() {
        float fromX = imageStrip.getTranslationX();
        float fromY = lastStripYPosition;
        float toXDelta = imageStrip.getTranslationX();

        float toYDelta = displayHeight + imageStrip.getHeight();
        TranslateAnimation mAnimation2 = new TranslateAnimation(fromX, toXDelta, fromY, toYDelta);
        mAnimation2.setDuration(1000);
        mAnimation2.setFillAfter(true);
        // The strip starts 100 ms after the other views, so it trails the device out of the
        // screen.
        mAnimation2.setStartOffset(100);
        imageStrip.startAnimation(mAnimation2);
    }

    private void moveSmart2in1DeviceDownFromScreen() {
        float fromX = image2in1Device.getTranslationX();
        float fromY = lastSmartDeviceYPosition;
        float toXDelta = image2in1Device.getTranslationX();

        float toYDelta = displayHeight + image2in1Device.getHeight();
        TranslateAnimation mAnimation = new TranslateAnimation(fromX, toXDelta, fromY, toYDelta);
        mAnimation.setDuration(1000);
        mAnimation.setFillAfter(true);

        // Moves the blue rectangle over the strip down and right by half the display in 1000 ms,
        // in step with the device leaving.
        TranslateAnimation animationOverStrip = new TranslateAnimation(0, displayWidth / 2, 0, displayHeight / 2);
        animationOverStrip.setFillAfter(true);
        animationOverStrip.setDuration(1000);
        imageOverStrip.startAnimation(animationOverStrip);
        imageOverStrip.startAnimation(animationOverStrip);

        image2in1Device.startAnimation(mAnimation);

    }

    private void hideMobileFrame() {
        canvasMobileFrame.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /**
     * Pushes the strip down by 65% of its drawable height and stores the new Y. For example, from
     * 1260 with a 300 px strip it moves to 1455. Arrow and drop are placed from this stored value
     * in onAnimationStart.
     */
    private void moveStripIntoSmartDevice() {

        float fromX = imageStrip.getTranslationX();
        float fromY = lastStripYPosition;
        float toXDelta = imageStrip.getTranslationX();

        float toYDelta = lastStripYPosition + ((imageStrip.getDrawable().getIntrinsicHeight() * 65) / 100);
        lastStripYPosition = toYDelta;

        TranslateAnimation mAnimation = new TranslateAnimation(fromX, toXDelta, fromY, toYDelta);
        mAnimation.setDuration(1000);
        mAnimation.setFillAfter(true);

        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Runs when the strip starts moving: the arrow is hidden and then placed again
                // over the new strip position, and the blood drop appears above it.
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

        // Set at once, not when the animation ends, so a second code 102 that arrives during the
        // 1000 ms slide is ignored.
        isApplyBloodStarted = true;
    }

    /**
     * Places the arrow 20% of the strip height above the strip's stored Y and bobs it 30 px down
     * and back forever. For example, 1455 - 60 = 1395, moving to 1425. The start Y is stored for
     * the drop and for the exit animation.
     */
    private void moveArrowAboveStrip() {
        imageArrow.setVisibility(View.VISIBLE);
        int arrowdistanceFromStrip = 20;// in percentage
        int stripHeight = imageStrip.getDrawable().getIntrinsicHeight();
        float fromX = imageArrow.getTranslationX();
        float fromY = lastStripYPosition - ((stripHeight * arrowdistanceFromStrip) / 100);
        lastArrowYPosition = fromY;
        int arrowMoveOffset = 30;// according to strip SVG image
        float toXDelta = imageArrow.getTranslationX();
        float toYDelta = fromY + arrowMoveOffset;

        TranslateAnimation mAnimation = new TranslateAnimation(fromX, toXDelta, fromY, toYDelta);
        mAnimation.setFillAfter(true);
        mAnimation.setDuration(1000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());

        imageArrow.startAnimation(mAnimation);
    }

    /**
     * Slides the phone frame from its drawn position down by a full display height, so it leaves
     * the screen as the device moves down.
     */
    private void moveMobileFrameDownOfScreen() {
        float fromX = imageMobileFrame.getTranslationX();
        float fromY = 0;
        float toXDelta = imageMobileFrame.getTranslationX();
        float toYDelta = displayHeight;
        imageMobileFrame.setVisibility(View.VISIBLE);

        TranslateAnimation animMoveDevice = new TranslateAnimation(fromX, toXDelta, fromY, toYDelta);
        animMoveDevice.setFillAfter(true);
        animMoveDevice.setDuration(1000);
        imageMobileFrame.startAnimation(animMoveDevice);
    }

    /**
     * The device moves down by half its own height: the target is displayHeight - h + h/2. For
     * example, with a 1920 px display and h = 600 it goes from 1320 to 1620, so the bottom half
     * ends up off screen. The strip and arrow are only shown once this animation ends, because
     * they are placed from the new stored Y.
     */
    private void moveSmart2in1DeviceBottomOfTheScreen() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                image2in1Device.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                float fromX = image2in1Device.getTranslationX();
                int device2in1Height = image2in1Device.getDrawable().getIntrinsicHeight();
                float fromY = lastSmartDeviceYPosition;
                float toYDelta;
                float toXDelta = image2in1Device.getTranslationX();

                toYDelta = displayHeight - device2in1Height + (device2in1Height / 2);

                lastSmartDeviceYPosition = toYDelta;
                mAnimation = new TranslateAnimation(fromX, toXDelta, fromY, toYDelta);
                mAnimation.setDuration(1000);
                mAnimation.setFillAfter(true);

                mAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        print("Animation", "Start");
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

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                // setAnimation plus invalidating the view and its parent starts the animation on
                // the next draw, instead of startAnimation.
                image2in1Device.setAnimation(mAnimation);
                image2in1Device.invalidate();
                ((View) image2in1Device.getParent()).invalidate();

                // Runs after lastSmartDeviceYPosition has been updated above, so the rectangle
                // follows the device's new position.
                setBlueRectangleOverStrip();
            }
        });

    }

    private void startAnimNow(ImageView view, TranslateAnimation anim) {

        view.setAnimation(anim);
        view.invalidate();
        ((View) view.getParent()).invalidate();
    }

    /**
     * Slides the blue rectangle from its layout position down to 40 px above the device's stored
     * Y; for example 1620 - 40 = 1580.
     */
    private void setBlueRectangleOverStrip() {
        float fromX = 0;
        float fromY = 0;
        float toXDelta = 0;
        float toYDelta = lastSmartDeviceYPosition - 40;
        TranslateAnimation mAnimation = new TranslateAnimation(fromX, toXDelta, fromY, toYDelta);
        mAnimation.setDuration(1000);
        mAnimation.setFillAfter(true);

        imageOverStrip.startAnimation(mAnimation);

    }

    /**
     * Slides the strip from its layout position to 120% of its drawable height above the device.
     * For example, with a 300 px strip, 1620 - 360 = 1260. The Y is stored for the insert and exit
     * steps.
     */
    private void showStripAboveTheDevice() {

        initStrip();

        setTopText(getString(R.string.insert_strip_cta));
        imageStrip.setVisibility(View.VISIBLE);

        int stripDistanceFromDevice = 120;// in percentage
        int stripHeight = imageStrip.getDrawable().getIntrinsicHeight();
        float fromX = imageStrip.getX();
        float fromY = 0;
        float toXDelta = imageStrip.getX();
        float toYDelta = lastSmartDeviceYPosition - ((stripHeight * stripDistanceFromDevice) / 100);
        lastStripYPosition = toYDelta;
        TranslateAnimation mAnimation = new TranslateAnimation(fromX, toXDelta, fromY, toYDelta);
        mAnimation.setDuration(1000);
        mAnimation.setFillAfter(true);

        imageStrip.startAnimation(mAnimation);
    }

    /**
     * Uses the strip drawable's height: the arrow starts at strip Y + strip height + 20 and bobs
     * 30 px forever. For example, 1260 + 300 + 20 = 1580, moving to 1610. It reads X from the
     * strip, so arrow and strip share an X offset.
     */
    private void showArrowAboveTheDevice() {
        initArrow();
        float fromX = imageStrip.getX();
        int arrowHeight = imageStrip.getDrawable().getIntrinsicHeight();
        float fromY = lastStripYPosition + arrowHeight + 20;//20 manual added;
        int arrowMoveOffset = 30;// according to strip SVG image
        float toXDelta = imageStrip.getX();
        float toYDelta = fromY + arrowMoveOffset;

        TranslateAnimation mAnimation = new TranslateAnimation(fromX, toXDelta, fromY, toYDelta);
        mAnimation.setFillAfter(true);
        mAnimation.setDuration(1000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());

        imageArrow.startAnimation(mAnimation);
    }

    /**
     * Places the drop 40% of the strip height above the arrow's stored Y; for example 1395 - 120 =
     * 1275. Start and end Y are equal, so the animation only holds it there.
     */
    private void showBloodAboveArrow() {
        initBlood();
        float fromX = imageBlood.getX();
        int arrowMoveOffset = 40;// in percentage
        int stripHeight = imageStrip.getDrawable().getIntrinsicHeight();
        float fromY = lastArrowYPosition - ((stripHeight * arrowMoveOffset) / 100);
        float toXDelta = imageBlood.getX();
        float toYDelta = fromY;

        TranslateAnimation mAnimation = new TranslateAnimation(fromX, toXDelta, fromY, toYDelta);
        mAnimation.setDuration(1000);
        mAnimation.setFillAfter(true);

        imageBlood.startAnimation(mAnimation);
    }

    /**
     * Draws the device SVG into a bitmap the size of its picture and aligns its bottom with the
     * screen: Y = displayHeight minus the drawable height, for example 1920 - 600 = 1320. From and
     * to are equal, so for 1000 ms the animation only holds that offset, and that value is stored
     * as the device's Y.
     */
    private void initSmart2in1DeviceOrMicroDevice() {// Insert Smart respective to device
        image2in1Device.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the previous image before the new bitmap is set, since case 100 can call
                // this method again.
                image2in1Device.setImageDrawable(null);
                image2in1Device.destroyDrawingCache();
                image2in1Device.setImageResource(0);

                SVG svg = SVGParser.getSVGFromResource(getResources(), R.raw.device);
                Picture picture = svg.getPicture();

                int width = picture.getWidth();
                int height = picture.getHeight();

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvasDevice = new Canvas(bitmap);
                image2in1Device.setImageBitmap(bitmap);
                canvasDevice.drawPicture(picture);

                float smartDeviceHeight = image2in1Device.getDrawable().getIntrinsicHeight();
                float image2in1DeviceY = displayHeight - smartDeviceHeight;

                lastSmartDeviceYPosition = image2in1DeviceY;
                mAnimation = new TranslateAnimation(0, 0, image2in1DeviceY, image2in1DeviceY);
                mAnimation.setFillAfter(true);
                mAnimation.setDuration(1000);

                mAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        print("init device", "Start");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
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
     * Draws the strip SVG at the top-left of a bitmap 70 px wider and 50 px taller than the
     * picture, so the extra space lies to the right and below.
     */
    private void initStrip() {

        addFadeInOutAnimation(imageStrip);

        SVG svg = SVGParser.getSVGFromResource(getResources(), R.raw.strip);
        Picture picture = svg.getPicture();

        int width = picture.getWidth() + 70;// add 70 for creating 'Padding'
        int height = picture.getHeight() + 50;// add 50 for creating 'Padding'

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvasStrip = new Canvas(bitmap);
        imageStrip.setImageBitmap(bitmap);
        canvasStrip.drawPicture(picture);
        imageStrip.setVisibility(View.VISIBLE);
    }

    private void initArrow() {
        addFadeInOutAnimation(imageArrow);

        SVG svg = SVGParser.getSVGFromResource(getResources(), R.raw.arrow_down);
        Picture picture = svg.getPicture();

        int width = picture.getWidth();
        int height = picture.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvasDownArrow = new Canvas(bitmap);
        imageArrow.setImageBitmap(bitmap);
        canvasDownArrow.drawPicture(picture);

        imageArrow.setVisibility(View.VISIBLE);
    }

    private void initBlood() {

        SVG svg = SVGParser.getSVGFromResource(getResources(), R.raw.blood_drop);
        Picture picture = svg.getPicture();

        int width = picture.getWidth();
        int height = picture.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvasBlood = new Canvas(bitmap);
        imageBlood.setImageBitmap(bitmap);
        canvasBlood.drawPicture(picture);

        addFadeInOutAnimation(imageBlood);
        imageBlood.setVisibility(View.VISIBLE);
    }

    /**
     * Combines the fade-in and fade-out resources in one set that shares its interpolator; their
     * timing comes from the two animation resources.
     */
    private void addFadeInOutAnimation(View v) {
        AnimationSet animationSet = new AnimationSet(true);

        Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein_smart);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout_smart);

        animationSet.addAnimation(fadeInAnimation);
        animationSet.addAnimation(fadeOutAnimation);

        v.startAnimation(animationSet);
    }

    /**
     * Gets DETECT_DEVICE posted from setAnimation code 101 and runs the first animation through
     * the main-looper handler with no delay.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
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
     * Called by the meter handler with the measured value; the value is stored on the shared model
     * before the wizard opens, so it is not passed in the intent.
     */
    @Override
    public void setOnSubmitListener(double glucoseResult) {
        measure.setBlodSugarLevel(glucoseResult);
        startReadingWizardIntent();
    }

    /**
     * Progress codes from the meter handler. 100 draws the starting screen again, 101 starts the
     * first step, 102 the strip insert, 103 the final step, and 105 only changes the text. 107
     * shows a warning and closes the screen; other codes are ignored. Steps 101 and 102 run once
     * thanks to their flags, while 103 runs each time it arrives.
     */
    @Override
    public void setAnimation(int type) {
        switch (type) {
            case 100:
                drawFirstScreenBeforeStartAnimation();
                setTopText(getString(R.string.glucose_measurement_device_inserted));
                break;

            case 101:
                print("Detect device", "true");
                if (!isStartedInsertStip) {
                    // Goes through EventBus and onMessageEvent, not a direct call, so the first
                    // step starts from a runnable posted to the main-looper handler.
                    EventBus.getDefault().post(new MessageEvent(Const.DETECT_DEVICE));
                }
                break;
            case 102:
                if (!isApplyBloodStarted) {
                    startSecondAnimation();
                }
                break;
            case 103:
                startThirdAnimation();
                break;
            case 105:
                setTopText(getString(R.string.used_strip_inserted));
                break;
            case 107:
                new ToastManager().showWarningInfo(getBaseContext(), getString(R.string.smart_device_not_supported));
                finish();
                break;
            default:
                break;
        }

    }
}
