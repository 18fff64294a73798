/*
 * Extends IRepository for ActivityModel with a get by String id, getAll, and update and delete
 * calls that each carry a syncData flag.
 */
package com.evterio.interfaces;

import android.content.Context;

import com.evterio.ormmodels.ActivityModel;

import java.util.List;

public interface IActivityRepository extends IRepository<ActivityModel> {

    ActivityModel get(Context context, String id);

    List<ActivityModel> getAll(Context context);

    void update(Context context, ActivityModel object, boolean syncData);

    void delete(Context context, ActivityModel object, boolean syncData);
}
