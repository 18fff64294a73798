package com.evterio.synchronization.managers;

import android.content.Context;

import com.evterio.synchronization.activity.SyncActivityLogic;
import com.evterio.synchronization.ingredient.SyncFoodLogic;
import com.evterio.synchronization.interfaces.IUserSync;
import com.evterio.synchronization.measurement.SyncMeasureLogic;
import com.evterio.synchronization.user.SyncUserLogic;

import org.springframework.http.HttpMethod;

/**
 * Class for synchronization of all objects
 */
public class SyncDataManager implements IUserSync {


    /**
     * Method for getting user data from server
     */
    public void getUserDataFromServer(Context context) {

        // Fetches user data alone. No listener is set, so no other type follows.
        new UserSyncManager(context, new SyncUserLogic().getUrlForGetRequest(context), HttpMethod.GET).executeRequest();

    }

    /**
     * Method for getting measurement data from server
     */
    public void getMeasurementDataFromServer(Context context) {

        new MeasureSyncManager(context, new SyncMeasureLogic().getUrlForGetRequest(context), HttpMethod.GET).executeRequest();
    }

    /**
     * Fetches activities alone, with no dependency on user data.
     */
    public void getActivitiesDataFromServer(Context context) {
        new ActivitySyncManager(context, new SyncActivityLogic().getUrlForGetrequest(context), HttpMethod.GET).executeRequest();
    }

    /**
     * Method for getting ingredients data from server
     */
    public void getIngredientsFromServer(Context context) {

        new IngredientSyncManager(context, new SyncFoodLogic().getUrlForGetRequest(context), HttpMethod.GET).executeRequest();

    }

    /**
     * Method that initiates all data sync. (Data are getting from server and depends on onComplete)
     */
    public void syncData(Context context) {
        // Only this path sets the listener. So only a full sync chains the other types after user
        // data.
        UserSyncManager syncManager = new UserSyncManager(context, new SyncUserLogic().getUrlForGetRequest(context), HttpMethod.GET);
        syncManager.syncListener = this;
        syncManager.executeRequest();
    }

    /**
     * Depends on listener of sync. After getting user data  other objects get data from server.
     */
    @Override
    public void onComplete(Context context) {
        new ActivitySyncManager(context, new SyncActivityLogic().getUrlForGetrequest(context), HttpMethod.GET).executeRequest();
        new IngredientSyncManager(context, new SyncFoodLogic().getUrlForGetRequest(context), HttpMethod.GET).executeRequest();
        new MeasureSyncManager(context, new SyncMeasureLogic().getUrlForGetRequest(context), HttpMethod.GET).executeRequest();
    }

}
