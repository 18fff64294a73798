/*
 * Callbacks to accept, unselect, check or delete an ActivityModel, and to show an input warning
 * message.
 */
package com.evterio.interfaces;

import com.evterio.ormmodels.ActivityModel;

public interface IActivitySelect {
    void acceptActivity(ActivityModel activity);

    void unSelectActivity(ActivityModel activity);

    void checkActivity(ActivityModel activity);

    void showInputWarning(String message);

    void deleteActivity(ActivityModel activity);
}
