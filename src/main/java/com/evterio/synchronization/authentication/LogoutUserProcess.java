/*
 * Logs the current user out by POSTing the user's sync form as JSON with the bearer-token headers,
 * on a background thread. The status code and body then go to the listener on the main thread.
 * Client and server HTTP errors are logged and their status codes recorded. Other runtime failures
 * are logged and leave the model as it was first created.
 */
package com.evterio.synchronization.authentication;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evterio.helpers.classes.LogManager;
import com.evterio.interfaces.LogOutHttpRequestListener;
import com.evterio.synchronization.helpers.HttpResponseModel;
import com.evterio.synchronization.helpers.ObjectMapperConfig;
import com.evterio.synchronization.helpers.UrlApiManager;
import com.evterio.synchronization.user.SyncUserLogic;
import com.evterio.synchronization.webapi.User1;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

public class LogoutUserProcess {
    public LogOutHttpRequestListener listener;
    private Context context;
    /**
     * Serialization mapper from ObjectMapperConfig, built once per instance and shared by every
     * task this instance starts.
     */
    private ObjectMapper serializationJacksonMapper;

    public LogoutUserProcess(Context c) {
        context = c;
        serializationJacksonMapper = new ObjectMapperConfig().getSerializationMapper();
    }

    public void start() {
        new LogoutRequestAsyncTask().execute();
    }

    private class LogoutRequestAsyncTask extends AsyncTask<Void, Void, HttpResponseModel> {
        public LogoutRequestAsyncTask() {
        }

        @Override
        protected HttpResponseModel doInBackground(Void... params) {
            HttpResponseModel httpResponse= new HttpResponseModel();
            try {

                User1 user = new SyncUserLogic().getUserForSync(context);
                new ObjectMapperConfig().setObjectMapper(user, serializationJacksonMapper);

                RestTemplate restTemplate = new RestTemplate();

                // Adds a Jackson converter that uses the serialization mapper. It is appended
                // after the converters RestTemplate registers by default, and RestTemplate tries
                // converters in list order.
                MappingJackson2HttpMessageConverter c = new MappingJackson2HttpMessageConverter();
                c.setObjectMapper(serializationJacksonMapper);
                restTemplate.getMessageConverters().add(c);

                // Borrows the header builder from AuthenticationLogic so the stored bearer token
                // is sent.
                HttpHeaders requestHeaders = new AuthenticationLogic(context).initAuthHttpHeader();
                HttpEntity<User1> requestEntity = new HttpEntity<>(user, requestHeaders);
                String url = new UrlApiManager(context).getAccountLogOut();
                ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, String.class);
                httpResponse.setResponseCode(response.getStatusCode().value());
                httpResponse.setBody(response.getBody());

            } catch (HttpClientErrorException ex) {
                new LogManager().writeError(LogoutUserProcess.class.getName(), ex.getMessage());
                httpResponse.setResponseCode(ex.getStatusCode().value());
            } catch (HttpServerErrorException ex2) {
                new LogManager().writeError(LogoutUserProcess.class.getName(), ex2.getMessage());
                httpResponse.setResponseCode(ex2.getStatusCode().value());
            } catch (RuntimeException ex3) {
                new LogManager().writeError(LogoutUserProcess.class.getName(), ex3.getMessage());
            }

            return httpResponse;
        }

        /**
         * Runs on the main thread; listener must have been assigned before start.
         */
        protected void onPostExecute(HttpResponseModel httpResponse) {
            listener.setLogOutResponseCode(httpResponse);
        }
    }
}
