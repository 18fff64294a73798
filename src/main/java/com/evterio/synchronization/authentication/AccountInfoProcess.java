/*
 * Fetches account information with one GET request on a background thread and hands the resulting
 * response model to the listener on the main thread. Callers set listener, then call start. The
 * URL is the build-variant host plus the account-info path. Any exception during the request is
 * logged, and a response model is still passed on.
 */
package com.evterio.synchronization.authentication;

import android.content.Context;
import android.os.AsyncTask;

import com.evterio.helpers.classes.LogManager;
import com.evterio.helpers.classes.RestClient;
import com.evterio.interfaces.HttpRequestListener;
import com.evterio.synchronization.helpers.HttpResponseModel;
import com.evterio.synchronization.helpers.UrlApiManager;

public class AccountInfoProcess {
    /**
     * Must be assigned before start, because onPostExecute calls it without a null check.
     */
    public HttpRequestListener listener;
    private Context context;

    public AccountInfoProcess(Context c) {
        context = c;
    }

    public void start() {
        new GetAccountInfoRequestAsyncTask().execute();
    }

    private class GetAccountInfoRequestAsyncTask extends AsyncTask<Void, Void, HttpResponseModel> {
        public GetAccountInfoRequestAsyncTask() {
        }

        @Override
        protected HttpResponseModel doInBackground(Void... params) {
            // Created up front so a model is still returned when building the URL or the request
            // throws.
            HttpResponseModel httpResponse= new HttpResponseModel();
            RestClient clientNew = new RestClient();

            try {
                String url = new UrlApiManager(context).getAccountInfo();
                httpResponse = clientNew.getRequest(url);

            } catch (Exception ex) {
                httpResponse.setResponseCode(httpResponse.getResponseCode());
                new LogManager().writeError(AccountInfoProcess.class.getName(), ex.getMessage());
            }

            return httpResponse;
        }

        protected void onPostExecute(HttpResponseModel httpResponse) {
            listener.setAccountInfoResponseCode(httpResponse);
        }
    }
}
