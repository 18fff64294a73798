/*
 * Converts activities between the local ActivityModel and the Activity1 web model and applies
 * downloaded activities to the local store. The upload path uses getActivitiesForSync,
 * getActivityForSync and, after a reply, getActivityObjectByJson with updateLocalActivity. The
 * download path builds its URL with getUrlForGetrequest, parses with getActivityItemsByJson,
 * converts with getActivityItemsByServerItems and merges with addOrUpdateExistedActivities.
 * Failures are printed and swallowed, so callers get empty lists or default objects instead of
 * exceptions.
 */
package com.evterio.synchronization.activity;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evterio.dataaccesslayer.ActivityMapper;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.managers.ActivityManager;
import com.evterio.ormmodels.ActivityModel;
import com.evterio.synchronization.helpers.ObjectMapperConfig;
import com.evterio.synchronization.helpers.UrlApiManager;
import com.evterio.synchronization.webapi.Activity1;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SyncActivityLogic {

    /**
     * Returns an empty list when the query throws, so callers simply have nothing to send.
     */
    public List<ActivityModel> getActivitiesForSync(Context context){

        List<ActivityModel> localItems = new ArrayList<>();
        try {

            localItems = new ActivityMapper(context).getActivitiesForSync();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return localItems;
    }

    /**
     * The server id is copied as is; a null id marks an activity the server has not seen yet.
     */
    public Activity1 getActivityForSync(ActivityModel localItem){

        Activity1 syncItem = new Activity1();
        syncItem.setName(localItem.getName());
        syncItem.setPercentage(BigDecimal.valueOf(localItem.getPercentage()));
        syncItem.setModified(localItem.getModified());
        syncItem.setDeleted(localItem.isDeleted());
        syncItem.setId(localItem.getServerId());

        return syncItem;

    }

    /**
     * Builds a fresh model holding only the local id and then the server's fields, so any local
     * value the server copy lacks is not kept. The update is made with syncRequired false, so the
     * row is not queued for upload again.
     */
    public void updateLocalActivity(Context c, Activity1 syncItem, int localItemId){

        ActivityModel localItem = new ActivityModel();
        localItem.setActivityId(localItemId);

        setLocalItem(syncItem, localItem);

        try {

            new ActivityManager().update(c, localItem, false);

        } catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * On a parse failure the default Activity1 is returned rather than null.
     */
    public Activity1 getActivityObjectByJson(String jsonActivity){

        ObjectMapper objectMapper = new ObjectMapperConfig().getDeserializationMapper();
        Activity1 syncActivity = new Activity1();

        try {

            syncActivity = objectMapper.readValue(jsonActivity, Activity1.class);

        } catch (Exception ex){
            ex.printStackTrace();
        }

        return syncActivity;
    }

    /**
     * An empty list is returned when the JSON cannot be parsed as a list of activities.
     */
    public List<Activity1> getActivityItemsByJson(String json){

        ObjectMapper objectMapper = new ObjectMapperConfig().getDeserializationMapper();
        List<Activity1> syncActivities = new ArrayList<>();
        TypeReference<List<Activity1>> typeRef = new TypeReference<List<Activity1>>() {};

        try {

            syncActivities = objectMapper.readValue(json, typeRef);

        } catch (Exception ex){

            ex.printStackTrace();
        }

        return syncActivities;
    }

    public List<ActivityModel> getActivityItemsByServerItems(List<Activity1> serverItems){

        List<ActivityModel> localItems = new ArrayList<>();

        for (int i=0; i<serverItems.size(); i++){

            Activity1 serverItem = serverItems.get(i);

            ActivityModel localItem = new ActivityModel();
            setLocalItem(serverItem, localItem);
            localItems.add(localItem);

        }

        return localItems;

    }

    /**
     * intValue drops any fraction, so a server percentage of 12.7 is stored locally as 12. Every
     * converted item is marked as not needing sync.
     */
    public void setLocalItem(Activity1 serverItem, ActivityModel localItem){

        localItem.setName(serverItem.getName());
        localItem.setPercentage(serverItem.getPercentage().intValue());
        localItem.setSyncRequired(false);
        localItem.setModified(serverItem.getModified());
        localItem.setDeleted(serverItem.isDeleted());
        localItem.setServerId(serverItem.getId());

    }

    /**
     * Merges server activities by server id; a null or empty list does nothing, and a failure to
     * load the local rows ends the merge without writing anything.
     */
    public void addOrUpdateExistedActivities(Context context, List<ActivityModel> items){

        if (items != null && items.size() != 0){

            List<ActivityModel> localItems = new ArrayList<>();

            try {

                localItems = new ActivityMapper(context).getActivitiesWithServerId();

            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }


            // When no local row has a server id, nothing can match, so every item is inserted in
            // one batch.
            if (localItems.size() > 0){

                // The local list is sorted by server id in ascending order before each
                // getItemIndex lookup receives it.
                new ActivityManager().sortItemsAscByServerId(localItems);
                List<ActivityModel> serverItems =  items;

                for (int i=0; i<serverItems.size(); i++) {

                    ActivityModel serverItem = serverItems.get(i);
                    int itemIndex = new ActivityManager().getItemIndex(serverItem.getServerId(), localItems);

                    // A negative index means no local row has this server id, so the item is
                    // inserted as the server holds it, keeping its server id.
                    if (itemIndex < 0){

                        try {
                            new ActivityMapper(context).addActivity(serverItem);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                    }  else if (itemIndex >= 0){

                        ActivityModel localItem = localItems.get(itemIndex);
                        int itemId = localItem.getActivityId();
                        boolean isSyncRequired = localItem.isSyncRequired();

                        // The server copy takes the local row id and that row's pending-sync flag,
                        // so the update rewrites the existing row and keeps a change still waiting
                        // for upload marked as such.
                        serverItem.setActivityId(itemId);
                        serverItem.setSyncRequired(isSyncRequired);

                        // Both timestamps become milliseconds for comparison; for example, a
                        // server value one second later than the local one wins, while equal
                        // values leave the local row untouched.
                        long serverItemMilliseconds = new ISO8601DateTimeLogic().getMilisecondsByISODate(serverItem.getModified());
                        long localItemMilliseconds = new ISO8601DateTimeLogic().getMilisecondsByISODate(localItem.getModified());

                        // only overwrite the local copy when the server version is newer
                        if (serverItemMilliseconds > localItemMilliseconds){
                            new ActivityManager().update(context, serverItem, false);
                        }
                    }
                }

            } else {
                try {

                    new ActivityMapper(context).addActivities(items);

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Without a stored timestamp the plain activities URL is used; with one, "?timestamp=" and
     * that value are appended to the URL.
     */
    public String getUrlForGetrequest(Context context){

        String url = new UrlApiManager(context).getActivities();
        String lastGetTimeStamp = new ActivityManager().getLastTimeStamp(context);

        if (lastGetTimeStamp != null) {
            url += "?timestamp=" + lastGetTimeStamp;
        }

        return url;
    }
}
