/*
 * Callback for the step that follows a successful user-data sync.
 */
package com.evterio.synchronization.interfaces;

import android.content.Context;

public interface IUserSync {
    void onComplete(Context context);
}
