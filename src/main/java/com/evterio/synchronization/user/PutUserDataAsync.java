/*
 * Uploads the local user record to the server when it is marked as needing sync, then notifies
 * listeners on the UI thread. The background step, getHttpResponse, serializes the SyncUserLogic
 * user with the configured Jackson mapper, logs the JSON, sends it as a PUT through RestClient to
 * the users URL, and on a 200 passes the reply body back to SyncUserLogic. onPostExecute logs the
 * result, hands it to whichever of the two listeners are set, and sends a broadcast.
 */
package com.evterio.synchronization.user;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evterio.helpers.classes.LogManager;
import com.evterio.helpers.classes.RestClient;
import com.evterio.interfaces.HttpRequestListener;
import com.evterio.interfaces.SyncRequestListener;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.UserModel;
import com.evterio.synchronization.helpers.HttpResponseModel;
import com.evterio.synchronization.helpers.ObjectMapperConfig;
import com.evterio.synchronization.helpers.SyncFlagsModel;
import com.evterio.synchronization.helpers.UrlApiManager;
import com.evterio.synchronization.webapi.User1;

import java.io.StringWriter;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class PutUserDataAsync {
    private Context context;
    /**
     * Built once per instance from ObjectMapperConfig and reused for the serialization in
     * getHttpResponse.
     */
    private ObjectMapper serializationJacksonMapper;
    private HttpMethod httpMethod = HttpMethod.PUT;
    public HttpRequestListener listener;
    public SyncRequestListener syncRequestListener;

    public PutUserDataAsync(Context context){
        this.context = context;
        serializationJacksonMapper = new ObjectMapperConfig().getSerializationMapper();
    }

    public void start(){
        try {
            new SyncUserDataRequestAsyncTask().execute();
        }
        catch (Exception ex)
        {
            new LogManager().writeError(PutUserDataAsync.class.getName(), ex.getMessage());
        }
    }

    /**
     * When the user needs no sync, no request is made and the freshly created HttpResponseModel is
     * returned, so listeners are still called.
     */
    private HttpResponseModel getHttpResponse(){
        HttpResponseModel httpResponse = new HttpResponseModel();

        UserModel userModel = new UserManager().get(context);
        boolean isSyncRequired =userModel.isSyncRequired();

        if(isSyncRequired){

                User1 user = new SyncUserLogic().getUserForSync(context);
                StringWriter stringEmp = new ObjectMapperConfig().setObjectMapper(user, serializationJacksonMapper);
                new LogManager().write(PutUserDataAsync.class.getName(),stringEmp.toString());

                RestClient client = new RestClient();

                try {
                    client.addJsonBody(stringEmp.toString());

                    // Errors from building the URL or sending the PUT are caught here, leaving
                    // httpResponse as the model created at the top of the method.
                    try {
                        String url = new UrlApiManager(context).getUsers();
                        httpResponse = client.putRequest(url);
                    }
                    catch (Exception ex)
                    {
                        new LogManager().writeError(PutUserDataAsync.class.getName(), ex.getMessage());
                    }

                    // Local data is updated from the server's reply only on a 200; for any other
                    // code updateLocalUserDataAfterGetRequest is not called.
                    if(httpResponse.getResponseCode() == HttpStatus.OK.value()){
                        new SyncUserLogic().updateLocalUserDataAfterGetRequest(context, httpResponse.getBody());
                    }
                }
                catch (HttpClientErrorException ex){
                    new LogManager().writeError(PutUserDataAsync.class.getName(), ex.getMessage());
                    httpResponse.setResponseCode(httpResponse.getResponseCode());
                }
                catch (RuntimeException ex) {
                    new LogManager().writeError(PutUserDataAsync.class.getName(), ex.getMessage());
                }

        }

        return httpResponse;
    }

    private class SyncUserDataRequestAsyncTask extends AsyncTask<Void, Void, HttpResponseModel> {
        @Override
        protected HttpResponseModel doInBackground(Void... voids) {
            return getHttpResponse();
        }

        @Override
        protected void onPostExecute(HttpResponseModel result) {
            // Logging is wrapped so that a failure there does not stop the listener calls and
            // broadcast below.
            try {
                new LogManager().write(PutUserDataAsync.class.getName(),"After post/put " + String.valueOf(result.getResponseCode()+ " " + result.getBody()));
            }catch (Exception ex){
                new LogManager().writeError(PutUserDataAsync.class.getName(), ex.getMessage());
            }

            if(listener != null) {
                listener.setSyncUserDataResponseCode(result);
            }
            if(syncRequestListener != null){
                syncRequestListener.setSyncUserDataResponseCode(result);
            }

            // The broadcast is sent whatever the outcome, including when no sync was needed.
            new SyncFlagsModel().sentBroadcast(context, 4);
        }
    }
}
