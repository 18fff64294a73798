package com.evterio.helpers.classes;

import android.content.Context;

/**
 * Horizontal swipes over the correction factors; subclasses override onSwipeRight and onSwipeLeft.
 */
public class OnSwipeFactorsTouchListener extends OnSwipeTouchListener {

    public OnSwipeFactorsTouchListener(Context ctx) {
        super(ctx);
    }
}
