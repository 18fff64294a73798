package com.evterio.helpers.classes;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns vertical flings into swipe callbacks. Subclasses override onSwipeDown and onSwipeTop,
 * e.g. to show and hide a search box.
 */
public class OnTouchDownListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public OnTouchDownListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new OnTouchDownListener.GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeDown() {
    }

    public void onSwipeTop() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Both thresholds are in pixels: 100 px of travel and 100 px/s of velocity.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector receive the rest of the gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The platform may pass no down event when the gesture started outside the view.
            if (e1 == null) return false;
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // Only a fling whose dominant axis is vertical counts.
            if (Math.abs(diffY) > Math.abs(diffX) && Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY > 0) {
                    onSwipeDown();
                } else {
                    onSwipeTop();
                }
                return true;
            }
            return false;
        }
    }
}
