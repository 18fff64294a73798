/*
 * Stores ActivityModel rows through ActivityMapper and stamps their sync fields before each write.
 * add clears the server id and marks the row modified and sync-required. update sets the same
 * fields but keeps the server id. delete also sets the deleted flag and writes through
 * updateActivityByID, so the row stays stored. After each write, the activity sync starts only
 * when syncData is true. SQL errors are printed and swallowed, so callers get an empty list, -1 or
 * null instead of an exception.
 */
package com.evterio.managers;

import android.content.Context;

import com.evterio.dataaccesslayer.ActivityMapper;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.helpers.classes.SharedPreferencesLogic;
import com.evterio.ormmodels.ActivityModel;
import com.evterio.storageinterfaces.IActivityRepository;
import com.evterio.synchronization.mainentrypoint.SyncGeneralManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityManager implements IActivityRepository {


    public void sortItemsAsc(List<ActivityModel> items) {
        // Orders by name with String.compareTo, which is case-sensitive: "Zumba" sorts before
        // "aerobics". Every name must be non-null.
        Collections.sort(items, new activityComparator());
    }

    public void sortItemsAscByServerId(List<ActivityModel> items) {
        Collections.sort(items, new ActivityComparatorByServerId());
    }

    /**
     * add calls this on every new activity, so a model that already carries a server id loses it.
     */
    public void initSyncProperties(ActivityModel item) {
        item.setServerId(null);
        item.setModified(new ISO8601DateTimeLogic().getUTCDateTime());
        item.setSyncRequired(true);
    }

    private void updateSyncProperties(ActivityModel item) {
        item.setModified(new ISO8601DateTimeLogic().getUTCDateTime());
        item.setSyncRequired(true);
    }

    private void deleteSyncProperties(ActivityModel item) {
        item.setModified(new ISO8601DateTimeLogic().getUTCDateTime());
        item.setSyncRequired(true);
        item.setDeleted(true);
    }

    /**
     * Precondition: items must be sorted with sortItemsAscByServerId, and every server id must be
     * non-null because the comparator calls compareTo on it. Returns the match index or
     * -(insertion point)-1; for example, ids [a, c] searched for b give -2.
     */
    public int getItemIndex(String serverId, List<ActivityModel> items) {
        ActivityModel searchedItem = new ActivityModel();
        searchedItem.setServerId(serverId);
        int index = Collections.binarySearch(items, searchedItem,
                new ActivityComparatorByServerId());
        return index;
    }

    /**
     * Saves the current UTC time under the key activityTS. getLastTimeStamp returns it, or null if
     * nothing was ever saved.
     */
    public void saveTimeStamp(Context context) {
        String currentDateTime = new ISO8601DateTimeLogic().getUTCDateTime();
        new SharedPreferencesLogic().writeToSharedPrefsString(context, "activityTS", currentDateTime);
    }

    public String getLastTimeStamp(Context context) {
        return new SharedPreferencesLogic().getSharedPrefString(context, "activityTS", null);
    }

    @Override
    public List<ActivityModel> getAll(Context context) {
        // Starts as an empty list so that a failed query returns an empty list rather than null.
        List<ActivityModel> activityItems = new ArrayList<>();
        try {
            activityItems = new ActivityMapper(context).getAllActivities();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return activityItems;
    }

    @Override
    public int add(Context context, ActivityModel activity, boolean syncData) {
        // The sync fields are set before the insert so the stored row carries them.
        initSyncProperties(activity);
        int id = -1;
        try {
            id = new ActivityMapper(context).addActivity(activity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs even when the insert failed and id is still -1.
        startSynchronization(context, syncData);
        return id;
    }

    @Override
    public ActivityModel get(Context context, int id) {
        ActivityModel activity = null;
        try {
            activity = new ActivityMapper(context).getActivityById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return activity;
    }

    @Override
    public void update(Context context, ActivityModel activity, boolean syncData) {
        updateSyncProperties(activity);
        try {
            new ActivityMapper(context).updateActivityByID(activity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        startSynchronization(context, syncData);
    }

    @Override
    public void delete(Context context, ActivityModel object, boolean syncData) {
        deleteSyncProperties(object);
        try {
            new ActivityMapper(context).updateActivityByID(object);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        startSynchronization(context, syncData);
    }

    private void startSynchronization(Context context, boolean syncData) {
        if (syncData)
            new SyncGeneralManager(context).startSyncActivityData();
    }

    /**
     * Sums getPercentage over all activities and caps the total at 100. For example, 60 and 70
     * give 100, and an empty list gives 0.
     */
    public int getActivityPercentage(List<ActivityModel> activities) {
        int activityPercent = 0;

        for (int i = 0; i < activities.size(); i++)
            activityPercent += activities.get(i).getPercentage();

        if (activityPercent > 100) activityPercent = 100;
        return activityPercent;
    }

    private class activityComparator implements Comparator<ActivityModel> {
        @Override
        public int compare(ActivityModel c1, ActivityModel c2) {
            return c1.getName().compareTo(c2.getName());
        }
    }

    /**
     * Public, unlike the other comparators; sortItemsAscByServerId and getItemIndex both use it,
     * so sorting and searching share one ordering.
     */
    public class ActivityComparatorByServerId implements Comparator<ActivityModel> {
        @Override
        public int compare(ActivityModel c1, ActivityModel c2) {
            return c1.getServerId().compareTo(c2.getServerId());
        }
    }

    private class ActivityComparatorById implements Comparator<ActivityModel> {
        @Override
        public int compare(ActivityModel c1, ActivityModel c2) {
            return c1.getActivityId() - c2.getActivityId();
        }
    }
}
