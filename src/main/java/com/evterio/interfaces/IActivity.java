/*
 * Callback that asks the receiver to delete a given ActivityModel.
 */
package com.evterio.interfaces;

import com.evterio.ormmodels.ActivityModel;

public interface IActivity {
    void deleteActivity(ActivityModel activity);
}
