/*
 * Base for authenticated requests. A subclass supplies the URL and HTTP method, and executeRequest
 * runs the exchange on a background thread with bearer-token headers and no body. The response
 * model is then handed to the two subclass hooks. onDoingInBackgroundAsyncTask runs on the
 * background thread only after a successful exchange. onPostExecuteAsyncTask runs on the main
 * thread in every case.
 */
package com.evterio.synchronization.helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.evterio.helpers.classes.LogManager;
import com.evterio.interfaces.HttpRequestListener;
import com.evterio.synchronization.authentication.AuthenticationLogic;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

public abstract class HttpRequestAbstract {
    public HttpRequestListener listener;
    private Context context;
    private String url;
    private HttpMethod httpMethod;

    public HttpRequestAbstract(Context context, String url, HttpMethod httpMethod) {
        this.context = context;
        this.url = url;
        this.httpMethod = httpMethod;
    }

    /**
     * The catch covers only failures in starting the task; request errors are handled inside
     * doInBackground.
     */
    public void executeRequest(){
        try{
            new AsyncTaskRequest().execute();
        } catch (Exception ex) {
            new LogManager().writeError(HttpRequestAbstract.class.getName(), ex.getMessage());
        }

    }

    private class AsyncTaskRequest extends AsyncTask<Void, Void, HttpResponseModel> {
        @Override
        protected HttpResponseModel doInBackground(Void... voids) {
            HttpResponseModel httpResponse = new HttpResponseModel();
            RestTemplate restTemplate = new RestTemplate();

            try {
                HttpHeaders requestHeaders = new AuthenticationLogic(context).initAuthHttpHeader();
                HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                // The body is read as a String, and any parsing is left to the subclass hooks.
                ResponseEntity<String> response = restTemplate.exchange(url, httpMethod, requestEntity, String.class);
                httpResponse.setBody(response.getBody());
                httpResponse.setResponseCode(response.getStatusCode().value());

                onDoingInBackgroundAsyncTask(httpResponse);
            } catch (HttpStatusCodeException ex) {
                new LogManager().writeError(HttpRequestAbstract.class.getName(), ex.getMessage());
                httpResponse.setResponseCode(ex.getStatusCode().value());
            } catch (RuntimeException ex2) {
                new LogManager().writeError(HttpRequestAbstract.class.getName(), ex2.getMessage());
            }

            return httpResponse;
        }

        @Override
        protected void onPostExecute(HttpResponseModel httpResponse) {
            onPostExecuteAsyncTask(httpResponse);
        }
    }

    protected abstract void onPostExecuteAsyncTask(HttpResponseModel httpResponse);

    protected abstract void onDoingInBackgroundAsyncTask(HttpResponseModel httpResponse);
}
