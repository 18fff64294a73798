/*
 * Declares the activity store contract: lookup by integer id, a full listing, and an update and a
 * delete that each take a syncRequired flag, with add inherited from IRepository.
 */
package com.evterio.storageinterfaces;

import android.content.Context;

import com.evterio.ormmodels.ActivityModel;

import java.util.List;

public interface IActivityRepository extends IRepository<ActivityModel>  {

    public ActivityModel get(Context context, int activityId);
    public List<ActivityModel> getAll(Context context);
    public void update(Context context, ActivityModel activity, boolean syncRequired);
    public void delete(Context context, ActivityModel activity, boolean syncRequired);
}
