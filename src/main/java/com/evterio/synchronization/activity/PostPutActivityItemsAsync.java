/*
 * Uploads locally changed activities to the server on a background thread and writes each server
 * reply back into the local store. start launches an AsyncTask whose doInBackground runs
 * syncActivities; that method gets the pending rows from SyncActivityLogic, converts each to an
 * Activity1, and sends it with a POST, or a PUT when it already has a server id. A 200 reply is
 * parsed and overwrites the matching local row. onPostExecute then logs the final status and sends
 * a sync broadcast. The RestTemplate and the serialization mapper are built once in the
 * constructor and shared by every request.
 */
package com.evterio.synchronization.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evterio.helpers.classes.LogManager;
import com.evterio.ormmodels.ActivityModel;
import com.evterio.synchronization.authentication.AuthenticationLogic;
import com.evterio.synchronization.helpers.HttpResponseModel;
import com.evterio.synchronization.helpers.ObjectMapperConfig;
import com.evterio.synchronization.helpers.SyncFlagsModel;
import com.evterio.synchronization.helpers.UrlApiManager;
import com.evterio.synchronization.webapi.Activity1;

import java.io.StringWriter;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class PostPutActivityItemsAsync {

    private RestTemplate restTemplate;
    private Context context;
    private ObjectMapper serializationJacksonMapper;

    public PostPutActivityItemsAsync(Context c){

        this.context = c;
        serializationJacksonMapper = new ObjectMapperConfig().getSerializationMapper();
        restTemplate = new RestTemplate();

    }

    /**
     * Returns at once; the upload runs on the task, and a failure to launch it is only logged.
     */
    public void start(){
        try {

            new SyncActivityRequestAsyncTask().execute();

        } catch (Exception ex){

             new LogManager().writeError(PostPutActivityItemsAsync.class.getName(), ex.getMessage());
        }
    }

    /**
     * Requests are sent one at a time, and each reply overwrites the same response model, so the
     * result describes only the last item sent. With no pending activities the fresh, unfilled
     * model is returned.
     */
    private HttpResponseModel syncActivities(){

        HttpResponseModel httpResponse = new HttpResponseModel();

        List<ActivityModel> localActivities = new SyncActivityLogic().getActivitiesForSync(this.context);

        for (int i = 0; i < localActivities.size(); i++) {

            ActivityModel localItem = localActivities.get(i);

            Activity1 syncedItem = new SyncActivityLogic().getActivityForSync(localItem);

            String url = new UrlApiManager(context).getActivities();
            HttpMethod httpMethod = HttpMethod.POST;

            // An item with no server id is new and is posted to the base activities URL; one with
            // id 42, for example, is sent as a PUT to that URL plus "/42".
            if (syncedItem.getId() != null){
                url +=  "/" + syncedItem.getId();
                httpMethod = HttpMethod.PUT;
            }

            // This serialized copy is written to the log only; the request body itself is produced
            // by the message converter registered below.
            StringWriter stringEmp = new ObjectMapperConfig().setObjectMapper(syncedItem, serializationJacksonMapper);
            new LogManager().write(PostPutActivityItemsAsync.class.getName(), stringEmp.toString());

            MappingJackson2HttpMessageConverter c = new MappingJackson2HttpMessageConverter();
            c.setObjectMapper(serializationJacksonMapper);
            restTemplate.getMessageConverters().add(c);

            try {

                // Auth headers are built anew for each request rather than once for the whole
                // loop.
                HttpHeaders requestHeaders = new AuthenticationLogic(context).initAuthHttpHeader();
                HttpEntity<Activity1> requestEntity = new HttpEntity<Activity1>(syncedItem, requestHeaders);

                ResponseEntity<String> responseEntity = restTemplate.exchange(url, httpMethod, requestEntity, String.class);
                httpResponse.setResponseCode(responseEntity.getStatusCode().value());
                httpResponse.setBody(responseEntity.getBody());

                // Only a 200 status triggers the write-back, so any other success code leaves the
                // local row unchanged.
                if (httpResponse.getResponseCode() == 200){

                    Activity1 syncedActivity = new SyncActivityLogic().getActivityObjectByJson(httpResponse.getBody());
                    // The reply is stored under the local id of the item that was sent, so the
                    // server's fields, including its id, overwrite that same row.
                    new SyncActivityLogic().updateLocalActivity(context, syncedActivity, localItem.getActivityId());

                }

            } catch (HttpClientErrorException ex){

                // A client error records its status and is logged; the loop then continues with
                // the next item.
                httpResponse.setResponseCode(ex.getStatusCode().value());
                new LogManager().writeError(PostPutActivityItemsAsync.class.getName(), ex.getMessage());

            } catch (RuntimeException ex){

                // Other runtime failures are only logged, leaving the response model with whatever
                // earlier items set.
                new LogManager().writeError(PostPutActivityItemsAsync.class.getName(), ex.getMessage());
            }

        }

        return httpResponse;
    }

    /**
     * The upload runs in doInBackground off the main thread, and onPostExecute receives its result
     * back on the main thread.
     */
    private class SyncActivityRequestAsyncTask extends AsyncTask<Void, Void, HttpResponseModel> {

        @Override
        protected HttpResponseModel doInBackground(Void... params) {

            HttpResponseModel httpResponse = syncActivities();
            return httpResponse;
        }

        @Override
        protected void onPostExecute(HttpResponseModel result) {

            try {

                String msg = String.valueOf(result.getResponseCode()) + " " + result.getBody();
                new LogManager().write(PostPutActivityItemsAsync.class.getName(), msg);

            } catch (Exception ex){

                new LogManager().writeError(PostPutActivityItemsAsync.class.getName(), ex.getMessage());
            }

            // Sent after the try block, so the broadcast goes out even when building or writing
            // the log message throws.
            new SyncFlagsModel().sentBroadcast(context, 2);

        }
    }
}
