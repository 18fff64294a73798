/*
 * Turns touch events on a view into left or right swipe callbacks. onTouch feeds every event to a
 * GestureDetector, whose inner listener measures each fling. A qualifying horizontal fling goes to
 * swipeListener when one is set, and otherwise to the overridable onSwipeRight and onSwipeLeft
 * hooks.
 */
package com.evterio.helpers.classes;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evterio.interfaces.ISwipeOptions;

public class OnSwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;
    public ISwipeOptions swipeListener;
    private Context context;

    public OnSwipeTouchListener(Activity act, Context ctx) {
        gestureDetector = new GestureDetector(ctx, new OnSwipeTouchListener.GestureListener());
        // act must implement ISwipeOptions, or this cast throws ClassCastException.
        swipeListener = (ISwipeOptions) act;
        context = ctx;
    }
    /**
     * Leaves swipeListener null, so swipes go to onSwipeRight and onSwipeLeft unless the public
     * field is assigned later.
     */
    public OnSwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new OnSwipeTouchListener.GestureListener());
        context = ctx;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Empty by default and called only when swipeListener is null, so a subclass overrides it to
     * react.
     */
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture from its first event; without it, GestureDetector
            // would not deliver the later fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Both distance and speed must exceed 100. A fling with diffX 150, diffY 40
                    // and velocityX 300 counts as a right swipe, while one with diffX -80 does
                    // nothing.
                    if (Math.abs(diffX) > OnSwipeTouchListener.GestureListener.SWIPE_THRESHOLD && Math.abs(velocityX) > OnSwipeTouchListener.GestureListener.SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            if(swipeListener != null){
                                swipeListener.onSwipeRight();
                            }else {
                                onSwipeRight();
                            }
                        } else {
                            if(swipeListener != null)
                                swipeListener.onSwipeLeft();
                            else
                                onSwipeLeft();
                        }
                    }
                } else {
                    // Vertical swipes are detected but not handled
                    if (Math.abs(diffY) > OnSwipeTouchListener.GestureListener.SWIPE_THRESHOLD && Math.abs(velocityY) > OnSwipeTouchListener.GestureListener.SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                        }
                    }
                }
                // True whenever no exception occurred, even if no swipe qualified. An exception,
                // such as one from a null start event, is printed and yields false.
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }
}
