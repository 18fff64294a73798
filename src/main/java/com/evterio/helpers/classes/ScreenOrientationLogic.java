/*
 * Answers whether an activity is in portrait or landscape by reading its current resource
 * configuration on each call, so the results follow rotations.
 */
package com.evterio.helpers.classes;

import android.app.Activity;
import android.content.res.Configuration;

public class ScreenOrientationLogic {
    private Activity activity;

    public ScreenOrientationLogic(Activity activity){
        this.activity = activity;
    }

    public boolean isPortraitOrientation(){
        boolean isPortraitOrientation = false;

        // Any other orientation value, such as undefined, makes both queries return false.
        if(getOrientation() == Configuration.ORIENTATION_PORTRAIT )
            isPortraitOrientation = true;

        return isPortraitOrientation;
    }

    public boolean isLandscapeOrientation(){
        boolean isLandscapeOrientation = false;

        if(getOrientation() == Configuration.ORIENTATION_LANDSCAPE )
            isLandscapeOrientation = true;

        return isLandscapeOrientation;
    }

    private int getOrientation(){
        return activity.getResources().getConfiguration().orientation;
    }
}
