/*
 * Applies one of four paired slide animations to the wrapped Activity through
 * overridePendingTransition; call a method right after startActivity or finish so the animation
 * applies to that screen change.
 */
package com.evterio.helpers.classes;

import android.app.Activity;

import com.evterio.R;

public class IntentTransitionAnimation {

    /**
     * The Activity whose next transition is overridden; it is set once in the constructor.
     */
    Activity activity;

    public IntentTransitionAnimation(Activity acittivity) {
        this.activity = acittivity;
    }


    public void rightToLeft() {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void leftToRight() {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void bottomToTop() {
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    public void topToBottom() {
        activity.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

}
