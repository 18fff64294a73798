/*
 * Small helpers that close an Activity without a transition or start another Activity by its
 * class.
 */
package com.evterio.managers;

import android.app.Activity;
import android.content.Intent;

public class ActivityViewManager {

    public void finishActivityWithoutAnimation(Activity activity) {
        activity.finish();
        // Passing 0, 0 right after finish suppresses the exit animation.
        activity.overridePendingTransition(0, 0);
    }

    public void startActivity(Activity activity, Class<?> klass) {
        activity.startActivity(new Intent(activity, klass));
    }
}
