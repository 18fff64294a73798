/*
 * Handles the response to a measurement GET request. The background hook parses the JSON body into
 * server items, converts them to MeasureModel objects (using the context) and merges them into
 * local storage. The post hook runs only for a non-null response. On 200 it saves the measurement
 * timestamp and starts PostPutMeasureItemsAsync to upload local measurements; on 401 it starts
 * token revalidation. On any non-200 code it broadcasts 3 and then 0.
 */
package com.evterio.synchronization.managers;

import android.content.Context;

import com.evterio.helpers.classes.LogManager;
import com.evterio.managers.MeasureManager;
import com.evterio.ormmodels.MeasureModel;
import com.evterio.synchronization.helpers.HttpRequestAbstract;
import com.evterio.synchronization.helpers.HttpResponseModel;
import com.evterio.synchronization.helpers.SyncFlagsModel;
import com.evterio.synchronization.measurement.PostPutMeasureItemsAsync;
import com.evterio.synchronization.measurement.SyncMeasureLogic;
import com.evterio.synchronization.webapi.Measurement1;

import java.util.List;

import org.springframework.http.HttpMethod;

/**
 * Get/Put request for Measurement synchronization
 */
public class MeasureSyncManager extends HttpRequestAbstract {

    private Context context;

    public MeasureSyncManager(Context context, String url, HttpMethod httpMethod) {
        super(context, url, httpMethod);
        this.context = context;
    }

    @Override
    public void onDoingInBackgroundAsyncTask(HttpResponseModel httpResponse) {
        String msg = "Get measurement: " + String.valueOf(httpResponse.getResponseCode()) + " " + httpResponse.getBody();
        new LogManager().write(MeasureSyncManager.class.getName(), msg);

        List<Measurement1> items = new SyncMeasureLogic().getMeasurementItemsByJson(httpResponse.getBody());
        List<MeasureModel> itemList = new SyncMeasureLogic().getMeasurementsByServerItems(context, items);
        new SyncMeasureLogic().addOrUpdateExistedMeasureItems(context, itemList);
    }

    @Override
    public void onPostExecuteAsyncTask(HttpResponseModel httpResponse) {
        if (httpResponse != null) {
            int responseCode = httpResponse.getResponseCode();

            // Example: a 401 starts revalidation, skips the timestamp and the upload, then
            // broadcasts 3 followed by 0; a 200 broadcasts nothing here.
            if (responseCode == 200) {
                new MeasureManager().saveTimeStamp(context);
                new PostPutMeasureItemsAsync(context).start();
            } else if (responseCode == 401) {
                new AuthenticationTokenManager(context).validateToken();
            }
            // Without a 200 no upload runs to announce the end of this sync, so it is announced here.
            if (responseCode != 200) {
                new SyncFlagsModel().sentBroadcast(context, 3);
                new SyncFlagsModel().sentBroadcast(context, 0);
            }

            String msg = "Get measurement(onPost): " + String.valueOf(httpResponse.getResponseCode()) + " " + httpResponse.getBody();
            new LogManager().write(MeasureSyncManager.class.getName(), msg);
        }
    }
}
