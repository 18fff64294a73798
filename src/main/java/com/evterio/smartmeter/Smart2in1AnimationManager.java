/*
 * Runs a staged on-screen animation for a meter reading: a device image and a blue rounded frame
 * appear, the device slides down, a strip slides in above it with a bouncing arrow, the strip
 * moves into the device with a blood drop and arrow over it, then everything slides off while a
 * ring grows toward a fixed circle. The public methods are meant to be called in order:
 * drawFirstScreenBeforeStartAnimation, startFirstAnimation, startSecondAnimation,
 * startThirdAnimation, with clearAnimations resetting the views. The last*YPosition fields carry
 * each image's end position from one step into the next, so each step depends on the ones before
 * it.
 */
package com.evterio.smartmeter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.util.Timer;

/**
 * Holds the layout's image and text views, the canvases over the bitmaps it draws into, and the
 * pixel positions each step leaves behind.
 */
@TargetApi(11)
public class Smart2in1AnimationManager {

    private ImageView image2in1Device;
    private ImageView imageStrip;
    private ImageView imageBlood;
    private ImageView imageMobileFrame;
    private ImageView imageOverStrip;
    private ImageView imageArrow;
    private ImageView imageSmallCircle;
    private ImageView imageBigCircle;
    private TextView tvTitle;

    /**
     * Both flags are public, start false, are set when their stage begins and are set back to
     * false by clearAnimations.
     */
    public boolean isStartedInsertStip;
    public boolean isApplyBloodStarted;
    /**
     * Latest device animation, built in initSmart2in1DeviceOrMicroDevice or
     * moveSmart2in1DeviceBottomOfTheScreen; clearAnimations cancels and nulls it. Several methods
     * declare a local with the same name, and those locals do not touch this field.
     */
    private TranslateAnimation mAnimation;

    /**
     * Volatile because the background thread in startDrawSmallCircleToBig reads it in its loop
     * while the UI thread increments it.
     */
    private volatile int circleRadius;

    /**
     * Each canvas keeps the bitmap it draws on reachable; canvasMobileFrame is reused by
     * hideMobileFrame to clear the frame.
     */
    private Canvas canvasBlood;
    private Canvas canvasStrip;
    private Canvas canvasDevice;
    private Canvas canvasDownArrow;
    private Canvas canvasMobileFrame;
    private Canvas canvasBigCircle;
    private Canvas canvasCircle;

    /**
     * View animations with fillAfter do not change a view's translation properties, so these
     * fields record in pixels where each image visually ended and serve as the start of its next
     * animation.
     */
    private float lastStripYPosition;
    private float lastSmartDeviceYPosition;
    private float lastArrowYPosition;
    private float lastMobileFrameYPosition;

    private Timer statsTimer = null;
    private Activity activity;

    /**
     * Screen size in pixels, filled once by setDisplayWidthNdHeight during init.
     */
    private int displayWidth;
    private int displayHeight;

    /**
     * Only written, through setDeviceDetected, in this class.
     */
    private boolean isDeviceDetected;


    /**
     * The activity's content view must already be set, because init looks every view up by ID and
     * findViewById returns null otherwise.
     */
    public Smart2in1AnimationManager(Activity activity) {
        this.activity = activity;
        init();
    }

    private void init() {

        setDisplayWidthNdHeight();

        tvTitle = (TextView) activity.findViewById(R.id.activity_reading_2in1_text);
        image2in1Device = (ImageView) activity.findViewById(R.id.activity_reading_2in1_device);
        imageMobileFrame = (ImageView) activity.findViewById(R.id.activity_reading_mobile_device);
        imageStrip = (ImageView) activity.findViewById(R.id.activity_reading_2in1_strip);
        imageArrow = (ImageView) activity.findViewById(R.id.activity_reading_2in1_strip_arrow);
        imageBlood = (ImageView) activity.findViewById(R.id.activity_reading_2in1_blood);
        imageSmallCircle = (ImageView) activity.findViewById(R.id.activity_reading_2in1_circle);
        imageBigCircle = (ImageView) activity.findViewById(R.id.activity_reading_2in1_big_circle);
        imageOverStrip = (ImageView) activity.findViewById(R.id.activity_reading_2in1_blue_rect_over_strip);

        // Layers start off; hardware layers are enabled only while the device image animates and
        // are dropped again when that animation ends.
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
        // deprecated getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display mdisp = (activity.getWindowManager()).getDefaultDisplay();
            Point mdispSize = new Point();
            mdisp.getSize(mdispSize);

            displayWidth = mdispSize.x;
            displayHeight = mdispSize.y;
        } else {
            Display display = activity.getWindowManager().getDefaultDisplay();
            displayWidth = display.getWidth();
            displayHeight = display.getHeight();
        }

        print("X", String.valueOf(displayWidth));
        print("Y", String.valueOf(displayHeight));
    }

    /**
     * Logs the value's string form at info level under the given tag; a null value is logged as
     * "null".
     */
    private void print(String tag, Object log) {
        Log.i(tag, String.valueOf(log));
    }


    /**
     * Strokes a white rounded rectangle and then fills the same shape blue, so the fill covers the
     * inner half of the 8 px stroke and leaves a 4 px white rim. With a 1080x1920 screen and a 300
     * px device at y 1470, the top is 1470 + 300 - 150 = 1620 and the rectangle runs from (162,
     * 1620) to (1100, 1940). The right and bottom edges lie 20 px past the screen, so only the top
     * corners show as rounded.
     */
    private void drawMobileFrame() {
        imageMobileFrame.setVisibility(View.VISIBLE);
        int startXPosition = displayWidth * 15 / 100;
        int startYPosition = displayHeight * 80 / 100;

        Bitmap bitmap = Bitmap.createBitmap(
                activity.getWindowManager().getDefaultDisplay().getWidth(),
                activity.getWindowManager().getDefaultDisplay().getHeight(),
                Bitmap.Config.ARGB_8888);

        canvasMobileFrame = new Canvas(bitmap);
        imageMobileFrame.setImageBitmap(bitmap);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);

        int x2Position = displayWidth + 20;
        int y2Position = displayHeight + 20;

        Rect rect = new Rect();
        // Depth in pixels by which the frame's top rises into the device image: 150 for the
        // default device, 40 when a micro USB device is attached.
        float deviceInputHeight = 150;

        if (App.getInstance().isMicroUsbAttached()) {
            deviceInputHeight = 40;
        }

        // Needs lastSmartDeviceYPosition and the device drawable. When called on the UI thread,
        // runOnUiThread in initSmart2in1DeviceOrMicroDevice runs immediately, so both are set
        // before this line reads them.
        float imageDeviceTop = lastSmartDeviceYPosition + image2in1Device.getDrawable().getIntrinsicHeight() - deviceInputHeight;
        rect.set(startXPosition, (int) imageDeviceTop, x2Position, y2Position);

        RectF rectF = new RectF(rect);

        canvasMobileFrame.drawRoundRect(rectF, 20, 20, paint);

        paint.setColor(activity.getResources().getColor(R.color.blue));
        paint.setStyle(Paint.Style.FILL);

        canvasMobileFrame.drawRoundRect(rectF, 20, 20, paint);


    }

    /**
     * The device must be set up before the frame is drawn, because the frame's top edge is
     * computed from the device's position and height.
     */
    public void drawFirstScreenBeforeStartAnimation() {
        initSmart2in1DeviceOrMicroDevice();
        drawMobileFrame();
        setTopText(activity.getString(R.string.insert_strip_cta));
    }

    /**
     * Slides the device and the frame down at the same time. The strip and arrow appear only when
     * the device animation ends, through its listener.
     */
    public void startFirstAnimation() {
        moveSmart2in1DeviceBottomOfTheScreen();
        moveMobileFrameDownOfScreen();
        isStartedInsertStip = true;
    }

    /**
     * Needs lastStripYPosition from showStripAboveTheDevice, so it must run after the first
     * animation has finished.
     */
    public void startSecondAnimation() {
        moveStripIntoSmartDevice();
    }

    /**
     * The circle stage starts right away, alongside the four slide-out animations, and does not
     * wait for them to end.
     */
    public void startThirdAnimation() {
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
     * Draws a fixed white ring of radius 260 px with a 2 px stroke at the screen center; the
     * growing ring stops at that same radius.
     */
    private void initCircle() {
        setTopText("Calculating glucose level");
        imageSmallCircle.setVisibility(View.VISIBLE);

        imageBigCircle.setVisibility(View.VISIBLE);
        Bitmap bitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
        canvasBigCircle = new Canvas(bitmap);
        imageBigCircle.setImageBitmap(bitmap);
        Paint bigCirclePaint = new Paint();
        bigCirclePaint.setColor(activity.getResources().getColor(R.color.white));
        bigCirclePaint.setStyle(Paint.Style.STROKE);
        bigCirclePaint.setStrokeWidth(2);
        canvasBigCircle.drawCircle(displayWidth / 2, displayHeight / 2, 260, bigCirclePaint);

    }

    /**
     * Waits 500 ms, then posts one increment to the UI thread every 30 ms until the UI thread has
     * pushed the radius past 260. The loop can post more increments than needed before it sees the
     * final value, which is why incrementCircleRadius checks the limit again. Radii 40, 42 … 260
     * give 111 frames, about 3.3 s. Any exception, including an interrupt, ends the loop and is
     * only printed.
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
                        activity.runOnUiThread(new Runnable() {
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
     * Each step draws into a new full-screen bitmap and swaps it in, so only one ring, at the
     * current radius, is shown. The radius then goes up by 2.
     */
    private void incrementCircleRadius() {
        if (circleRadius > 260) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
        canvasCircle = new Canvas(bitmap);
        imageSmallCircle.setImageBitmap(bitmap);
        Paint paint = new Paint();
        paint.setColor(activity.getResources().getColor(R.color.white));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        canvasCircle.drawCircle(displayWidth / 2, displayHeight / 2, circleRadius, paint);
        circleRadius += 2;

    }

    /**
     * Puts the drop back at its current coordinates and plays the fadeoutdrop resource; fillAfter
     * keeps its final frame visible.
     */
    private void moveBloodDownFromScreen() {
        float xPosition = imageBlood.getX();
        float yPosition = imageBlood.getTranslationY();
        imageBlood.setX(xPosition);
        imageBlood.setY(yPosition);

        Animation fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadeoutdrop);
        fadeInAnimation.setFillAfter(true);
        imageBlood.startAnimation(fadeInAnimation);
    }

    private void moveArrowDownFromScreen() {
        float arrowX = imageArrow.getTranslationX();
        float arrowY = lastArrowYPosition;
        // Moves the arrow from its last bouncing position to its own height below the bottom of
        // the screen in 1 s, with x unchanged.
        TranslateAnimation mAnimation = new TranslateAnimation(arrowX, arrowX, arrowY, displayHeight + imageArrow.getHeight());
        mAnimation.setDuration(1000);
        mAnimation.setFillAfter(true);
        imageArrow.startAnimation(mAnimation);
    }

    private void moveStripDownFromScreen() {

        float stripX = imageStrip.getTranslationX();
        float stripY = lastStripYPosition;

        TranslateAnimation mAnimation = new TranslateAnimation(stripX, stripX, stripY, displayHeight + imageStrip.getHeight());
        mAnimation.setDuration(1000);
        mAnimation.setFillAfter(true);
        // The strip starts 100 ms after the other slide-out animations.
        mAnimation.setStartOffset(100);
        imageStrip.startAnimation(mAnimation);
    }

    private void moveSmart2in1DeviceDownFromScreen() {

        float deviceX = image2in1Device.getTranslationX();
        float deviceY = lastSmartDeviceYPosition;

        // One animation object is started on both the device and the blue rectangle over the
        // strip, so the two move together from the device's last y to below the screen.
        TranslateAnimation mAnimation = new TranslateAnimation(deviceX, deviceX, deviceY, displayHeight + image2in1Device.getHeight());
        mAnimation.setDuration(1000);
        mAnimation.setFillAfter(true);

        imageOverStrip.startAnimation(mAnimation);
        image2in1Device.startAnimation(mAnimation);
    }

    /**
     * Erases the frame bitmap to transparent with CLEAR mode. canvasMobileFrame is assigned only
     * in drawMobileFrame, which must run first.
     */
    private void hideMobileFrame() {
        canvasMobileFrame.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /**
     * Moves the strip down by 65% of its intrinsic height, so a 400 px strip at y 1000 ends at
     * 1260. lastStripYPosition is updated before the animation starts, so the listener's arrow and
     * drop positions use the new end.
     */
    private void moveStripIntoSmartDevice() {
        float xPosition = imageStrip.getTranslationX();
        float currentYPosition = lastStripYPosition;
        float yPosition = currentYPosition + imageStrip.getDrawable().getIntrinsicHeight() * 65 / 100;
        lastStripYPosition = yPosition;

        TranslateAnimation mAnimation = new TranslateAnimation(xPosition, xPosition, currentYPosition, yPosition);
        mAnimation.setDuration(1000);
        mAnimation.setFillAfter(true);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imageOverStrip.setVisibility(View.VISIBLE);
                imageArrow.setVisibility(View.GONE);
                // The arrow must be placed before the drop, because showBloodAboveArrow reads
                // lastArrowYPosition, which moveArrowAboveStrip sets.
                setTopText(activity.getString(R.string.apply_blood_sample));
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
        // Set when the insert animation is started, not when it ends.
        isApplyBloodStarted = true;
    }


    /**
     * Places the arrow 20% of the strip height above the strip's new y and bounces it 30 px down
     * and back forever at constant speed. With a strip at 1260 and 400 px tall, it moves between
     * 1180 and 1210.
     */
    private void moveArrowAboveStrip() {
        imageArrow.setVisibility(View.VISIBLE);
        int stripHeight = imageStrip.getDrawable().getIntrinsicHeight();
        float xPosition = imageArrow.getTranslationX();
        float yPosition = lastStripYPosition - stripHeight * 20 / 100;
        lastArrowYPosition = yPosition;
        int arrowMoveOffset = 30;
        TranslateAnimation mAnimation = new TranslateAnimation(xPosition, xPosition, yPosition, yPosition + arrowMoveOffset);
        mAnimation.setFillAfter(true);
        mAnimation.setDuration(1000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        imageArrow.startAnimation(mAnimation);
    }

    /**
     * Moves the frame from its layout position down by a full screen height, which takes it off
     * the bottom of the screen.
     */
    private void moveMobileFrameDownOfScreen() {

        float xPosition = imageMobileFrame.getTranslationX();
        float yPosition = displayHeight;

        imageMobileFrame.setVisibility(View.VISIBLE);
        TranslateAnimation animMoveDevice = new TranslateAnimation(xPosition, xPosition, 0, yPosition);
        animMoveDevice.setFillAfter(true);
        animMoveDevice.setDuration(1000);
        imageMobileFrame.startAnimation(animMoveDevice);
    }

    /**
     * The end y is displayHeight - h + h/2 (integer half), which leaves half the device below the
     * bottom edge: 1920 - 300 + 150 = 1770. The start is the y set in
     * initSmart2in1DeviceOrMicroDevice.
     */
    private void moveSmart2in1DeviceBottomOfTheScreen() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                image2in1Device.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                float xPosition = image2in1Device.getTranslationX();
                int device2in1Height = image2in1Device.getDrawable().getIntrinsicHeight();
                float yPosition = lastSmartDeviceYPosition;
                float endYPosition = displayHeight - device2in1Height + device2in1Height / 2;
                lastSmartDeviceYPosition = endYPosition;

                mAnimation = new TranslateAnimation(xPosition, xPosition, yPosition, endYPosition);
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

                        // Strip first, arrow second: showArrowAboveTheDevice reads the
                        // lastStripYPosition that showStripAboveTheDevice has just set.
                        showStripAboveTheDevice();
                        showArrowAboveTheDevice();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // With setAnimation the animation begins on the view's next draw, so the view and
                // its parent are invalidated to trigger that draw.
                image2in1Device.setAnimation(mAnimation);
                image2in1Device.invalidate();
                ((View) image2in1Device.getParent()).invalidate();
            }
        });


    }

    /**
     * Attaches an animation so that it starts on the next draw, using the same invalidate pattern
     * as the device animations.
     */
    private void startAnimNow(ImageView imageView, TranslateAnimation translateAnimation) {
        imageView.setAnimation(translateAnimation);
        imageView.invalidate();
        ((View) imageView.getParent()).invalidate();
    }

    /**
     * Slides the blue rectangle from its layout position to 40 px above the device's last y over 1
     * s.
     */
    private void setBlueRectangleOverStrip() {
        TranslateAnimation mAnimation = new TranslateAnimation(0, 0, 0, lastSmartDeviceYPosition - 40);
        mAnimation.setDuration(1000);
        mAnimation.setFillAfter(true);
        imageOverStrip.startAnimation(mAnimation);
    }

    /**
     * The strip's y is set 120% of its height above the device's y, so its bottom sits 20% of its
     * height above the device's top. For a device at 1770 and a 400 px strip, that is 1770 - 480 =
     * 1290. The strip animates to that point from its layout position.
     */
    private void showStripAboveTheDevice() {
        initStrip();
        setTopText(activity.getString(R.string.insert_strip_cta));
        imageStrip.setVisibility(View.VISIBLE);
        int stripHeight = imageStrip.getDrawable().getIntrinsicHeight();
        float xPosition = imageStrip.getTranslationX();
        float yPosition = lastSmartDeviceYPosition - stripHeight * 120 / 100;
        lastStripYPosition = yPosition;
        TranslateAnimation moveStripToAboveDeviceAnim = new TranslateAnimation(xPosition, xPosition, 0, yPosition);
        moveStripToAboveDeviceAnim.setDuration(1000);
        moveStripToAboveDeviceAnim.setFillAfter(true);
        imageStrip.startAnimation(moveStripToAboveDeviceAnim);

    }

    private void showArrowAboveTheDevice() {
        initArrow();
        float xPosition = imageStrip.getX();
        // The arrow is placed 20 px below the strip's bottom: 1290 + 400 + 20 = 1710, bouncing to
        // 1740 and back.
        float yPosition = lastStripYPosition + imageStrip.getDrawable().getIntrinsicHeight() + 20;
        int arrowUpDownOffset = 30;

        TranslateAnimation mAnimation = new TranslateAnimation(xPosition, xPosition, yPosition, yPosition + arrowUpDownOffset);
        mAnimation.setFillAfter(true);
        mAnimation.setDuration(1000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        imageArrow.startAnimation(mAnimation);
    }

    /**
     * A translation with the same start and end and fillAfter holds the drop in place, 40% of the
     * strip height above the arrow. With the arrow at 1180 and a 400 px strip, that is 1180 - 160
     * = 1020.
     */
    private void showBloodAboveArrow() {
        initBlood();

        float xPosition = imageBlood.getX();
        int stripHeight = imageStrip.getDrawable().getIntrinsicHeight();
        float yPosition = lastArrowYPosition - stripHeight * 40 / 100;

        TranslateAnimation mAnimation = new TranslateAnimation(xPosition, xPosition, yPosition, yPosition);
        mAnimation.setDuration(1000);
        mAnimation.setFillAfter(true);
        imageBlood.startAnimation(mAnimation);
    }

    /**
     * Clears the old image, then shows either the micro-device selector flipped with rotationX
     * 180, or the device SVG drawn into a bitmap of the picture's size. The y is displayHeight -
     * 1.5h, so 1920 - 450 = 1470 for a 300 px image. A translation with equal start and end holds
     * the device there, and that y becomes lastSmartDeviceYPosition.
     */
    private void initSmart2in1DeviceOrMicroDevice() {
        image2in1Device.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                image2in1Device.setImageDrawable(null);
                image2in1Device.destroyDrawingCache();
                image2in1Device.setImageResource(0);

                if (App.getInstance().isMicroUsbAttached()) {
                    image2in1Device.setImageResource(R.drawable.micro_device_selector);
                    image2in1Device.setRotationX(180);
                } else {
                    SVG svg = SVGParser.getSVGFromResource(activity.getResources(), R.raw.device);
                    Picture picture = svg.getPicture();
                    Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
                    canvasDevice = new Canvas(bitmap);
                    image2in1Device.setImageBitmap(bitmap);
                    canvasDevice.drawPicture(picture);
                }

                float smartDeviceHeight = (float) image2in1Device.getDrawable().getIntrinsicHeight();
                float image2in1DeviceY = displayHeight - smartDeviceHeight - smartDeviceHeight / 2;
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
     * The bitmap is 70 px wider and 50 px taller than the picture, so every intrinsic-height
     * calculation on the strip includes that 50 px of padding.
     */
    private void initStrip() {
        addFadeInOutAnimation(imageStrip);
        SVG svg = SVGParser.getSVGFromResource(activity.getResources(), R.raw.strip);
        Picture picture = svg.getPicture();
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth() + 70, picture.getHeight() + 50, Bitmap.Config.ARGB_8888);
        canvasStrip = new Canvas(bitmap);
        imageStrip.setImageBitmap(bitmap);
        canvasStrip.drawPicture(picture);
        imageStrip.setVisibility(View.VISIBLE);
    }

    private void initArrow() {
        addFadeInOutAnimation(imageArrow);
        SVG svg = SVGParser.getSVGFromResource(activity.getResources(), R.raw.arrow_down);
        Picture picture = svg.getPicture();
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        canvasDownArrow = new Canvas(bitmap);
        imageArrow.setImageBitmap(bitmap);
        canvasDownArrow.drawPicture(picture);
        imageArrow.setVisibility(View.VISIBLE);
    }

    private void initBlood() {

        SVG svg = SVGParser.getSVGFromResource(activity.getResources(), R.raw.blood_drop);
        Picture picture = svg.getPicture();
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        canvasBlood = new Canvas(bitmap);
        imageBlood.setImageBitmap(bitmap);
        canvasBlood.drawPicture(picture);

        addFadeInOutAnimation(imageBlood);
        imageBlood.setVisibility(View.VISIBLE);
    }

    /**
     * Combines the fadein_smart and fadeout_smart resources into one set that shares a single
     * interpolator, and starts the set on the view.
     */
    private void addFadeInOutAnimation(View v) {
        AnimationSet animationSet = new AnimationSet(true);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fadein_smart);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fadeout_smart);
        animationSet.addAnimation(fadeInAnimation);
        animationSet.addAnimation(fadeOutAnimation);
        v.startAnimation(animationSet);
    }

    /**
     * Drops layers, stops all animations, hides every image and resets both flags. mAnimation must
     * already have been assigned by one of the device methods, because it is cancelled here
     * without a check.
     */
    public void clearAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            image2in1Device.setLayerType(View.LAYER_TYPE_NONE, null);
            imageStrip.setLayerType(View.LAYER_TYPE_NONE, null);
            imageArrow.setLayerType(View.LAYER_TYPE_NONE, null);
            imageBlood.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        imageStrip.clearAnimation();
        image2in1Device.clearAnimation();
        imageArrow.clearAnimation();
        imageBlood.clearAnimation();
        imageMobileFrame.clearAnimation();
        imageBigCircle.clearAnimation();
        imageSmallCircle.clearAnimation();
        imageMobileFrame.clearAnimation();
        imageOverStrip.clearAnimation();

        imageStrip.setVisibility(View.GONE);
        image2in1Device.setVisibility(View.GONE);
        imageArrow.setVisibility(View.GONE);
        imageBlood.setVisibility(View.GONE);
        imageMobileFrame.setVisibility(View.GONE);
        imageBigCircle.setVisibility(View.GONE);
        imageSmallCircle.setVisibility(View.GONE);
        imageMobileFrame.setVisibility(View.GONE);
        imageOverStrip.setVisibility(View.GONE);

        image2in1Device.getDrawable().invalidateSelf();
        image2in1Device.invalidate();
        image2in1Device.clearFocus();
        mAnimation.cancel();
        mAnimation.reset();
        mAnimation = null;
        isStartedInsertStip = false;
        isApplyBloodStarted = false;
    }

    /**
     * Divides pixels by densityDpi / 160; at 480 dpi, 300 px becomes 100 dp.
     */
    private float convertPixelsToDp(float px) {
        Resources r = activity.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * The inverse of convertPixelsToDp: at 480 dpi, 100 dp becomes 300 px.
     */
    private float convertDpToPixel(float dp) {

        Resources r = activity.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;

    }

    public void setDeviceDetected(boolean deviceDetected) {
        isDeviceDetected = deviceDetected;
    }

    /**
     * Requests a new layout and a redraw of the title and the whole window, both right away and by
     * posting the invalidation to the UI queue.
     */
    public void invalidateAll() {

        tvTitle.requestLayout();
        tvTitle.invalidate();
        tvTitle.postInvalidate();

        activity.getWindow().getDecorView().invalidate();
        activity.getWindow().getDecorView().requestLayout();
        activity.getWindow().getDecorView().postInvalidate();
    }
}
