/*
 * Registers the local user with the server when the stored user is marked as needing sync. On a
 * background thread it serializes the sync form of the user to JSON and POSTs it to the
 * registration URL. On a 200 response it updates local user data from the response body. The
 * response model then goes to the listener on the main thread.
 */
package com.evterio.synchronization.authentication;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evterio.helpers.classes.LogManager;
import com.evterio.helpers.classes.RestClient;
import com.evterio.interfaces.HttpRequestListener;
import com.evterio.managers.UserManager;
import com.evterio.synchronization.helpers.HttpResponseModel;
import com.evterio.synchronization.helpers.ObjectMapperConfig;
import com.evterio.synchronization.helpers.UrlApiManager;
import com.evterio.synchronization.user.SyncUserLogic;
import com.evterio.synchronization.webapi.User1;

import java.io.StringWriter;

import org.springframework.web.client.HttpClientErrorException;

public class RegisterUserProcess {
    public HttpRequestListener listener;
    private Context context;
    private ObjectMapper serializationJacksonMapper;

    public RegisterUserProcess(Context c) {
        context = c;
        serializationJacksonMapper = new ObjectMapperConfig().getSerializationMapper();
    }

    public void start() {
        new RegisterRequestAsyncTask().execute();
    }

    /**
     * When no sync is required it returns a fresh model and sends nothing, so the listener is
     * still called.
     */
    private HttpResponseModel syncUserData() {
        HttpResponseModel httpResponse= new HttpResponseModel();
        boolean isSyncRequired = new UserManager().get(context).isSyncRequired();
        new LogManager().write(RegisterUserProcess.class.getName(), "Sync required: " + String.valueOf(isSyncRequired));
        if (isSyncRequired) {
            User1 user = new SyncUserLogic().getUserForSync(context);
            // The id is overwritten before serialization, so the posted JSON does not carry the
            // local id.
            user.setId("");
            StringWriter stringEmp = new ObjectMapperConfig().setObjectMapper(user, serializationJacksonMapper);

            new LogManager().write(RegisterUserProcess.class.getName(), "Json: " + stringEmp.toString());

            RestClient clientNew = new RestClient();
            try
            {
                clientNew.addJsonBody(stringEmp.toString());

                // Errors from building the URL or posting are logged here and leave the model as
                // first created, so the status check below still runs.
                try {
                    String url = new UrlApiManager(context).getAccountRegistration();
                    httpResponse = clientNew.postRequest(url);

                } catch (Exception ex) {
                    new LogManager().writeError(RegisterUserProcess.class.getName(), ex.getMessage());
                }

                // Local data is changed only on exactly 200, using the body as the server returned
                // it.
                if(httpResponse.getResponseCode() == 200) {
                    new SyncUserLogic().updateLocalUserDataAfterRegistration(context, httpResponse.getBody());
                }
            }
            catch (HttpClientErrorException ex) {
                new LogManager().writeError(RegisterUserProcess.class.getName(), ex.getMessage());
                httpResponse.setResponseCode(httpResponse.getResponseCode());
            } catch (RuntimeException ex2) {
                ex2.printStackTrace();
            }

        }

        return httpResponse;
    }

    private class RegisterRequestAsyncTask extends AsyncTask<Void, Void, HttpResponseModel> {

        @Override
        protected HttpResponseModel doInBackground(Void... params) {
           return syncUserData();
        }

        protected void onPostExecute(HttpResponseModel httpResponse) {
            listener.setRegisterResponseCode(httpResponse);
        }
    }
}
