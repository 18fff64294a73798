/*
 * Sends authenticated HTTP requests with OkHttp and wraps the status code and body text in an
 * HttpResponseModel. A request body is staged first through addParams or addJsonBody, kept in
 * instance fields, and read by postRequest or putRequest, so one instance carries its body into
 * every later call until it is replaced. Each request method reads the bearer token from
 * AuthenticationTokenManager, builds a fresh client and runs the call synchronously. It returns
 * null when an IOException occurs.
 */
package com.evterio.helpers.classes;

import com.evterio.App;
import com.evterio.synchronization.helpers.HttpResponseModel;
import com.evterio.synchronization.managers.AuthenticationTokenManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RestClient {
    /**
     * Both fields stay set after a request, so reusing the instance sends the same body again.
     */
    private RequestBody jsonBody;
    private RequestBody params;

    public enum RequestMethod {
        GET,
        POST,
        PUT
    }

    public void addParams(Map<String, String> keyvalues){
        FormBody.Builder formBuilder = new FormBody.Builder();
        for(Map.Entry<String, String> entry : keyvalues.entrySet()){
            formBuilder.add(entry.getKey(),entry.getValue());
        }
        // Replaces any earlier form body rather than merging with it; an empty map yields an empty
        // form.
        params = formBuilder.build();
    }

    public void addJsonBody(String jsonString){
        jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
    }

    public HttpResponseModel getRequest(String url){
        HttpResponseModel httpResponseModel = null;
        String authenticationToken = new AuthenticationTokenManager(App.getInstance().getBaseContext()).getAuthenticationToken();

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + authenticationToken)
                .header("Content-type", "application/json")
                .url(url).build();
        try {
            // execute() blocks the calling thread until the response arrives. Android throws
            // NetworkOnMainThreadException if this runs on the main thread.
            Response response = client.newCall(request).execute();
            httpResponseModel = new HttpResponseModel();
            // string() reads the whole body into memory and closes it, so the body can be read
            // only once.
            httpResponseModel.setBody(response.body().string());
            httpResponseModel.setResponseCode(response.code());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return httpResponseModel;
    }

    public HttpResponseModel postRequest(String url){
        HttpResponseModel httpResponseModel = null;
        String authenticationToken = new AuthenticationTokenManager(App.getInstance().getBaseContext()).getAuthenticationToken();

        OkHttpClient client = new OkHttpClient();

        Request.Builder builder = new Request.Builder();

        // The Authorization header is left out when no token is stored.
        if(authenticationToken != null){
            builder.header("Authorization", "Bearer " + authenticationToken);
        }
        builder.header("Content-type", "application/json");
        builder.url(url);

        if(params != null){
            builder.post(params);
        }
        // Runs after the form check, so when both bodies are staged the JSON body replaces the
        // form. With neither staged, post() is never called and OkHttp sends a GET.
        if(jsonBody != null){
            builder.post(jsonBody);
        }

        Request request = builder.build();
        try {
            Response response = client.newCall(request).execute();
            httpResponseModel = new HttpResponseModel();
            httpResponseModel.setBody(response.body().string());
            httpResponseModel.setResponseCode(response.code());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Logging happens only on success and, through LogManager, only in debuggable builds.
        if(httpResponseModel != null){
            LogManager logManager = new LogManager();
            logManager.write("Http Response", String.valueOf(httpResponseModel.getResponseCode()) + " " + httpResponseModel.getBody());
        }
        return httpResponseModel;
    }

    public HttpResponseModel putRequest(String url){
        HttpResponseModel httpResponseModel = null;
        String authenticationToken = new AuthenticationTokenManager(App.getInstance().getBaseContext()).getAuthenticationToken();

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + authenticationToken)
                .header("Content-type", "application/json")
                .url(url)
                .put(jsonBody)
                .build();
        try {
            Response response = client.newCall(request).execute();
            httpResponseModel = new HttpResponseModel();
            httpResponseModel.setBody(response.body().string());
            httpResponseModel.setResponseCode(response.code());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(httpResponseModel != null){
            LogManager logManager = new LogManager();
            logManager.write("Http Response", String.valueOf(httpResponseModel.getResponseCode()) + " " + httpResponseModel.getBody());
        }
        return httpResponseModel;
    }
}
