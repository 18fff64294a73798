/*
 * Lists the server's authentication providers, builds bearer-token request headers, and pulls
 * token fields out of an authentication redirect URL. getAuthProviders runs a GET on a background
 * thread. On the main thread it parses a 200 response body as a JSON list of providers for the
 * listener. Other request classes call initAuthHttpHeader to attach the stored token.
 */
package com.evterio.synchronization.authentication;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evterio.helpers.classes.LogManager;
import com.evterio.helpers.classes.RestClient;
import com.evterio.interfaces.AuthProviderListener;
import com.evterio.synchronization.accountmodels.AuthProviderModel;
import com.evterio.synchronization.accountmodels.AuthTokenModel;
import com.evterio.synchronization.helpers.HttpResponseModel;
import com.evterio.synchronization.helpers.UrlApiManager;
import com.evterio.synchronization.managers.AuthenticationTokenManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class AuthenticationLogic {
    /**
     * Must be set before getAuthProviders, since onPostExecute calls it without a null check.
     */
    public AuthProviderListener listener;
    private Context context;

    public AuthenticationLogic(Context c) {
        context = c;
    }

    public void getAuthProviders() {
        // The empty string argument is ignored, because doInBackground never reads its parameter.
        new GetAsyncData().execute("");
    }

    /**
     * Reads the stored token on each call, so a token saved after this object was created is still
     * picked up. The header value is "Bearer " followed by the token, and JSON is declared as the
     * content type.
     */
    public HttpHeaders initAuthHttpHeader() {
        HttpHeaders requestHeaders = new HttpHeaders();
        AuthenticationTokenManager tokenManager = new AuthenticationTokenManager(context);
        String accessToken = tokenManager.getAuthenticationToken();
        requestHeaders.add("Authorization", "Bearer " + accessToken);
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.add("Content-type", "application/json");
        return requestHeaders;
    }

    private class GetAsyncData extends AsyncTask<String, Void, HttpResponseModel> {
        private RestClient client;
        public GetAsyncData() {
            client = new RestClient();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected HttpResponseModel doInBackground(String... email) {
            HttpResponseModel httpResponse = new HttpResponseModel();
            try {
                String endPoint = new UrlApiManager(context).getProviders();
                httpResponse = client.getRequest(endPoint);
            } catch (Exception ex) {
                new LogManager().writeError(AuthenticationLogic.class.getName(), ex.getMessage());
            }

            return httpResponse;
        }

        protected void onPostExecute(HttpResponseModel httpResponse) {
            // Starts as an empty list, so the listener gets an empty list rather than no call when
            // the request failed or returned any status other than 200.
            List<AuthProviderModel> authProviderModelList = new ArrayList<AuthProviderModel>();
            if (httpResponse != null && httpResponse.getResponseCode() == 200) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<AuthProviderModel>>() {
                }.getType();
                authProviderModelList = gson.fromJson(httpResponse.getBody(), type);
            }
            listener.setAuthProviders(authProviderModelList);
        }
    }

    /**
     * Returns null unless the URL contains "#access_token". The URL is split on "&" and each piece
     * on "=", so each piece must hold a name=value pair; the value is the text between the first
     * and any second "=". Example: "X#access_token=abc&token_type=bearer&expires_in=3600" gives
     * the name "X#access_token", which ends with the marker. The result is token abc, type bearer
     * and expiry 3600. Unknown names are skipped. The token name match is case-sensitive, while
     * the other two ignore case.
     */
    public AuthTokenModel getAccessTokenFromUrl(String absoluteURL){
        AuthTokenModel authTokenModel = null;
        String accessTokenParameterName = "#access_token";
        String tokenTypeParameterName = "token_type";
        String expiresParameterName = "expires_in";

        boolean hasAccessTokenParameter = absoluteURL.contains(accessTokenParameterName);
        if (hasAccessTokenParameter) {
            authTokenModel = new AuthTokenModel();
            String[] queryParameters = absoluteURL.split("&");
            for(int i = 0; i < queryParameters.length; i++){
                String[] queryParameter = queryParameters[i].split("=");
                String name = queryParameter[0];
                String value = queryParameter[1];
                if (name.endsWith(accessTokenParameterName)) {
                    authTokenModel.setAccessToken(value);
                }
                else if (name.equalsIgnoreCase(expiresParameterName)) {
                    authTokenModel.setExpiresTime(value);
                }
                else if (name.equalsIgnoreCase(tokenTypeParameterName)) {
                    authTokenModel.setTokenType(value);
                }
            }
        }

        return authTokenModel;
    }
}
