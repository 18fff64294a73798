/*
 * Handles the response to an activity GET request. The background hook parses the JSON body into
 * server items, converts them to ActivityModel objects and merges them into local storage. The
 * post hook runs only for a non-null response. On 200 it saves the activity timestamp and starts
 * PutActivityItemsAsync to upload local activities; on 401 it starts token revalidation. On any
 * non-200 code it broadcasts 2.
 */
package com.evterio.synchronization.managers;

import android.content.Context;

import com.evterio.helpers.classes.LogManager;
import com.evterio.managers.ActivityManager;
import com.evterio.ormmodels.ActivityModel;
import com.evterio.synchronization.activity.PostPutActivityItemsAsync;
import com.evterio.synchronization.activity.SyncActivityLogic;
import com.evterio.synchronization.helpers.HttpRequestAbstract;
import com.evterio.synchronization.helpers.HttpResponseModel;
import com.evterio.synchronization.helpers.SyncFlagsModel;
import com.evterio.synchronization.webapi.Activity1;

import java.util.List;

import org.springframework.http.HttpMethod;

/**
 * Get/Put request for Activities(User activities) synchronization
 */
public class ActivitySyncManager extends HttpRequestAbstract {

    /**
     * Kept here as well as being passed to super, so both hooks can use it.
     */
    private Context context;

    public ActivitySyncManager(Context context, String url, HttpMethod httpMethod) {
        super(context, url, httpMethod);
        this.context = context;
    }

    @Override
    public void onDoingInBackgroundAsyncTask(HttpResponseModel httpResponse) {
        String msg = "Get activity: " + String.valueOf(httpResponse.getResponseCode()) + " " + httpResponse.getBody();
        new LogManager().write(ActivitySyncManager.class.getName(), msg);

        List<Activity1> items = new SyncActivityLogic().getActivityItemsByJson(httpResponse.getBody());
        List<ActivityModel> itemList = new SyncActivityLogic().getActivityItemsByServerItems(items);
        new SyncActivityLogic().addOrUpdateExistedActivities(context, itemList);
    }

    @Override
    public void onPostExecuteAsyncTask(HttpResponseModel httpResponse) {
        if (httpResponse != null) {
            int responseCode = httpResponse.getResponseCode();

            // Example: a 500 response neither saves the timestamp nor uploads, and only broadcasts
            // 2; a 401 also starts revalidation first. The timestamp is saved before the upload
            // starts.
            if (responseCode == 200) {
                new ActivityManager().saveTimeStamp(context);
                new PostPutActivityItemsAsync(context).start();
            } else if (responseCode == 401) {
                // Revalidation runs in a WebView and returns at once; this request is not retried
                // here.
                new AuthenticationTokenManager(context).validateToken();
            }
            // Without a 200 no upload runs to announce the end of this sync, so it is announced here.
            if (responseCode != 200) {
                new SyncFlagsModel().sentBroadcast(context, 2);
            }

            String msg = "Get activity (onPost): " + String.valueOf(httpResponse.getResponseCode()) + " " + httpResponse.getBody();
            new LogManager().write(ActivitySyncManager.class.getName(), msg);
        }
    }
}
