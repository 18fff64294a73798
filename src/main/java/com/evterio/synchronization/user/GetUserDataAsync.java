/*
 * Downloads the user record from the server, applies it locally, then reacts on the UI thread. The
 * background step builds the users URL, adding the stored timestamp when one exists, sends an
 * authenticated GET, and on a 200 hands the body to SyncUserLogic. onPostExecute then saves a
 * timestamp and runs SyncDataManager.syncData on 200, asks AuthenticationTokenManager to validate
 * the token on 401, logs the outcome and passes the result to listener.
 */
package com.evterio.synchronization.user;

import android.content.Context;
import android.os.AsyncTask;

import com.evterio.helpers.classes.LogManager;
import com.evterio.interfaces.HttpRequestListener;
import com.evterio.managers.UserManager;
import com.evterio.synchronization.authentication.AuthenticationLogic;
import com.evterio.synchronization.helpers.HttpResponseModel;
import com.evterio.synchronization.helpers.UrlApiManager;
import com.evterio.synchronization.managers.AuthenticationTokenManager;
import com.evterio.synchronization.managers.SyncDataManager;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class GetUserDataAsync {
    private Context context;
    /**
     * Read only in onPostExecute, so it must be set before the task completes to receive the
     * result.
     */
    public HttpRequestListener listener;

    public GetUserDataAsync(Context context)
    {
        this.context = context;
    }

    public void start(){
        try {
            new GetUserDataRequestAsyncTask().execute();
        }
        catch (Exception ex)
        {
            new LogManager().writeError(GetUserDataAsync.class.getName(), ex.getMessage());
        }
    }

    /**
     * With a stored timestamp T, a base URL U becomes U?timestamp=T; with none stored, U is
     * returned unchanged and no timestamp filter is sent.
     */
    private String getUrlForGetOperation(String url){
        String lastGetTimeStamp = new UserManager().getLastTimeStamp(context);

        if(lastGetTimeStamp != null)
        {
            url +="?timestamp=" + lastGetTimeStamp;
        }

        return url;
    }

    private class GetUserDataRequestAsyncTask extends AsyncTask<Void, Void, HttpResponseModel> {
        @Override
        protected HttpResponseModel doInBackground(Void... voids) {

            HttpResponseModel httpResponse = new HttpResponseModel();
            RestTemplate restTemplate = new RestTemplate();
            UrlApiManager urlApiManager = new UrlApiManager(context);
            String url = getUrlForGetOperation(urlApiManager.getUsers());


            try {

                HttpHeaders requestHeaders = new AuthenticationLogic(context).initAuthHttpHeader();
                HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, String.class);

                httpResponse.setBody(response.getBody());

                // Local data is updated before the response code is recorded, so if
                // updateLocalUserData throws a RuntimeException the code stays at
                // HttpResponseModel's initial value instead of 200.
                if(response.getStatusCode().value() == HttpStatus.OK.value())
                {
                    new SyncUserLogic().updateLocalUserData(context, httpResponse.getBody());
                }

                httpResponse.setResponseCode(response.getStatusCode().value());
            }
            catch (HttpClientErrorException ex) {
                // 4xx responses arrive as this exception; keeping its status lets onPostExecute
                // spot a 401.
                httpResponse.setResponseCode(ex.getStatusCode().value());
                new LogManager().writeError(GetUserDataAsync.class.getName(), ex.getMessage());
            }
            catch (RuntimeException ex){
                // Other runtime failures are only logged; the response code is left as
                // initialized.
                new LogManager().writeError(GetUserDataAsync.class.getName(), ex.getMessage());
            }

            return httpResponse;
        }

        @Override
        protected void onPostExecute(HttpResponseModel result) {
            if (result != null){
                int responseCode = result.getResponseCode();

                if(responseCode == HttpStatus.OK.value()) {
                    // Saved only after a 200, so the timestamp used by the next GET URL advances
                    // only on successful downloads.
                    new UserManager().saveTimeStamp(context);
                    new SyncDataManager().syncData(context);
                }else if(responseCode == HttpStatus.UNAUTHORIZED.value()){
                    new AuthenticationTokenManager(context).validateToken();
                }

                new LogManager().write(GetUserDataAsync.class.getName(), String.valueOf(result.getResponseCode())+ " " + result.getBody());
            }

            // The listener gets every result, including failures, after the branches above have
            // run.
            if(listener != null){
                listener.setGetUserDataHttpResponse(result);
            }
        }
    }
}
