/*
 * Uploads each locally pending measurement on a background AsyncTask. An item is created with POST
 * when it has no server id, or replaced with PUT at url/id when it has one. Every reply with code
 * 200 is parsed and written back over the same local row through SyncMeasureLogic. When the task
 * finishes, the last response is logged on the main thread and two sync broadcasts are sent, first
 * with 3 and then with 0. The constructor prepares the mapper and REST client, and
 * syncMeasurements reuses them for every item.
 */
package com.evterio.synchronization.measurement;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evterio.App;
import com.evterio.helpers.classes.LogManager;
import com.evterio.helpers.classes.RestClient;
import com.evterio.ormmodels.MeasureModel;
import com.evterio.synchronization.helpers.HttpResponseModel;
import com.evterio.synchronization.helpers.ObjectMapperConfig;
import com.evterio.synchronization.helpers.SyncFlagsModel;
import com.evterio.synchronization.helpers.UrlApiManager;
import com.evterio.synchronization.webapi.Measurement1;

import java.io.StringWriter;
import java.util.List;

import org.springframework.web.client.HttpClientErrorException;

public class PostPutMeasureItemsAsync {

    private Context context;
    private SyncFlagsModel syncFlags;
    private RestClient restClient;
    private ObjectMapper serializationJacksonMapper;

    /**
     * doInBackground does all network and database work off the main thread. onPostExecute only
     * logs and broadcasts, so it runs whether or not any item succeeded.
     */
    private class SyncMeasureRequestAsyncTask extends AsyncTask<Void, Void, HttpResponseModel> {

        @Override
        protected HttpResponseModel doInBackground(Void... params) {
            return syncMeasurements();
        }

        @Override
        protected void onPostExecute(HttpResponseModel result) {
            // Any exception while building or writing the log line is itself logged, so the
            // broadcasts below are still sent.
            try {

                String msg = String.valueOf(result.getResponseCode()) + " " + result.getBody();
                new LogManager().write(PostPutMeasureItemsAsync.class.getName(), msg);
            } catch (Exception ex) {
                new LogManager().writeError(PostPutMeasureItemsAsync.class.getName(), ex.getMessage());
            }

            new SyncFlagsModel().sentBroadcast(context, 3);
            new SyncFlagsModel().sentBroadcast(context, 0);
        }
    }

    public PostPutMeasureItemsAsync(Context c) {
        context = c;
        serializationJacksonMapper = new ObjectMapperConfig().getSerializationMapper();
        restClient = new RestClient();
        syncFlags = ((App) context.getApplicationContext()).getSyncFlags();
    }

    public void start() {
        try {
            // An AsyncTask instance can run only once, so each call creates a new task.
            new SyncMeasureRequestAsyncTask().execute();
        } catch (Exception ex) {
            new LogManager().writeError(PostPutMeasureItemsAsync.class.getName(), ex.getMessage());
        }
    }

    private HttpResponseModel syncMeasurements() {
        // One response model is reused across the loop. The method therefore returns the outcome
        // of the last item only, or this empty model when nothing is pending.
        HttpResponseModel httpResponse = new HttpResponseModel();
        List<MeasureModel> localMeasurements = new SyncMeasureLogic().getMeasurementsForSync(context);
        for (int i = 0; i < localMeasurements.size(); i++) {
            MeasureModel localItem = localMeasurements.get(i);
            Measurement1 syncedItem = new SyncMeasureLogic().getMeasureForSync(context, localItem);

            RestClient.RequestMethod httpMethod = RestClient.RequestMethod.POST;
            String url = new UrlApiManager(context).getMeasurements();
            // For example, server id 42 gives PUT on the base URL plus "/42". A null id keeps POST
            // on the base URL.
            if (syncedItem.getId() != null) {
                url = url + "/" + syncedItem.getId();
                httpMethod = RestClient.RequestMethod.PUT;
            }
            StringWriter measurementsJson = new ObjectMapperConfig().setObjectMapper(syncedItem, serializationJacksonMapper);

            new LogManager().write(PostPutMeasureItemsAsync.class.getName(), measurementsJson.toString());
            try {
                restClient.addJsonBody(measurementsJson.toString());
                // only a response received for this item may update it locally
                boolean isResponseReceived = false;
                try {
                    if (httpMethod.ordinal() == RestClient.RequestMethod.GET.ordinal()) {
                        httpResponse = restClient.getRequest(url);
                    } else {//POST or PUT
                        httpResponse = httpMethod == RestClient.RequestMethod.PUT ? restClient.putRequest(url) : restClient.postRequest(url);
                    }
                    isResponseReceived = true;
                } catch (Exception e) {
                    new LogManager().write(PostPutMeasureItemsAsync.class.getName(), e.getMessage());
                }

                // Without the flag, a failed request would leave the previous item's 200 response
                // in httpResponse, and that body would be written over this item.
                if (isResponseReceived && httpResponse.getResponseCode() == 200) {
                    Measurement1 syncedMeasure = new SyncMeasureLogic().getMeasureObjectByJson(httpResponse.getBody());
                    // The row is matched by its local measure id, not by a server id, so a POST
                    // reply can also store the server id that has just been assigned.
                    new SyncMeasureLogic().updateLocalMeasure(context, syncedMeasure, localItem.getMeasureId());
                }
            } catch (HttpClientErrorException ex) {
                // Failures outside the request call, such as adding the body or storing the reply,
                // end up here and skip only this item.
                new LogManager().writeError(PostPutMeasureItemsAsync.class.getName(), ex.getMessage());
                httpResponse.setResponseCode(ex.getStatusCode().value());
            } catch (RuntimeException ex) {
                new LogManager().writeError(PostPutMeasureItemsAsync.class.getName(), ex.getMessage());
            }
        }
        return httpResponse;
    }
}
