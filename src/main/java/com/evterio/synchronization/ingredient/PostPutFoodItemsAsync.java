/*
 * Uploads locally changed food and drink ingredients to the server on a background thread, then
 * stores the server's copies back in the local database. start launches the inner AsyncTask, whose
 * doInBackground runs syncFoodDrinkItems. That method asks SyncFoodLogic for the rows needing
 * sync, converts each to the web model, and POSTs new ones or PUTs those that already have a
 * server id. A 200 reply is parsed and written over the local row. onPostExecute then logs the
 * final status and body and sends a sync broadcast. The RestTemplate and serialization mapper are
 * created once per instance and shared by every request.
 */
package com.evterio.synchronization.ingredient;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evterio.helpers.classes.LogManager;
import com.evterio.ormmodels.IngredientModel;
import com.evterio.synchronization.authentication.AuthenticationLogic;
import com.evterio.synchronization.helpers.HttpResponseModel;
import com.evterio.synchronization.helpers.ObjectMapperConfig;
import com.evterio.synchronization.helpers.SyncFlagsModel;
import com.evterio.synchronization.helpers.UrlApiManager;
import com.evterio.synchronization.webapi.Ingredient1;

import java.io.StringWriter;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class PostPutFoodItemsAsync {
    /**
     * Reused for every request this instance makes; a Jackson converter built on the serialization
     * mapper is appended to its converter list inside the loop.
     */
    RestTemplate restTemplate;

    private Context context;
    private ObjectMapper serializationJacksonMapper;

    public PostPutFoodItemsAsync(Context c) {
        this.context = c;
        this.serializationJacksonMapper = new ObjectMapperConfig().getSerializationMapper();
        this.restTemplate = new RestTemplate();
    }

    /**
     * Returns at once because the work runs on the AsyncTask's background thread; a failure to
     * launch the task is logged rather than thrown.
     */
    public void start() {
        try {
            new SyncFoodDrinkRequestAsyncTask().execute();
        } catch (Exception ex) {
            new LogManager().writeError(PostPutFoodItemsAsync.class.getName(), ex.getMessage());
        }
    }

    /**
     * Runs off the main thread. The returned model holds the status and body of the last item
     * whose request reached the server, so with three items it reports only the third; with no
     * items it comes back as freshly constructed.
     */
    private HttpResponseModel syncFoodDrinkItems() {

        HttpResponseModel httpResponse = new HttpResponseModel();
        List<IngredientModel> localActivities = new SyncFoodLogic().getFoodAndDrinkItemsForSync(context);

        for (int i = 0; i < localActivities.size(); i++) {
            IngredientModel localItem = localActivities.get(i);
            Ingredient1 syncedItem = new SyncFoodLogic().getFoodOrDrinkItemForSync(localItem);
            String url = new UrlApiManager(context).getIngredients();
            HttpMethod httpMethod = HttpMethod.POST;

            // A server id means the item already exists remotely, so the request becomes a PUT to
            // the item's own path, e.g. the base url plus "/42"; otherwise it is POSTed to the
            // collection url.
            if (syncedItem.getId() != null) {
                url += "/"+syncedItem.getId();
                httpMethod = HttpMethod.PUT;
            }

            // The item is serialized here only to log the outgoing JSON; the request body itself
            // is produced by the message converter.
            StringWriter stringEmp = new ObjectMapperConfig().setObjectMapper(syncedItem, serializationJacksonMapper);
            new LogManager().write(PostPutFoodItemsAsync.class.getName(), stringEmp.toString());

            MappingJackson2HttpMessageConverter c = new MappingJackson2HttpMessageConverter();
            c.setObjectMapper(serializationJacksonMapper);
            restTemplate.getMessageConverters().add(c);

            try {

                HttpHeaders requestHeaders = new AuthenticationLogic(context).initAuthHttpHeader();
                HttpEntity<Ingredient1> requestEntity = new HttpEntity<Ingredient1>(syncedItem, requestHeaders);

                // The reply body is read as a raw string so it can be logged and later parsed by
                // SyncFoodLogic.
                ResponseEntity<String> responseEntity =
                        restTemplate.exchange(url, httpMethod, requestEntity, String.class);

                httpResponse.setResponseCode(responseEntity.getStatusCode().value());
                httpResponse.setBody(responseEntity.getBody());

                // Only an exact 200 copies the server's version back, which also clears the row's
                // sync-required flag; any other success code, such as 201, leaves the local row as
                // it was.
                if (httpResponse.getResponseCode() == 200) {
                    Ingredient1 foodItem = new SyncFoodLogic().getActivityObjectByJson(httpResponse.getBody());
                    new SyncFoodLogic().updateLocalFoodDrink(context, foodItem, localItem.getIngredientId());
                }

            } catch (HttpClientErrorException e) {
                // 4xx replies are logged and their status is recorded, and the loop goes on to the
                // next item instead of stopping.
                new LogManager().writeError(PostPutFoodItemsAsync.class.getName(), e.getMessage());
                httpResponse.setResponseCode(e.getStatusCode().value());
            } catch (RuntimeException e) {
                // Other runtime failures, such as 5xx replies or network errors, are only logged,
                // so the response model keeps the previous item's values.
                new LogManager().writeError(PostPutFoodItemsAsync.class.getName(), e.getMessage());
            }
        }

        return httpResponse;
    }

    private class SyncFoodDrinkRequestAsyncTask extends AsyncTask<Void, Void, HttpResponseModel> {

        @Override
        protected HttpResponseModel doInBackground(Void... params) {
            HttpResponseModel httpResponse = syncFoodDrinkItems();
            return httpResponse;
        }

        @Override
        protected void onPostExecute(HttpResponseModel result) {
            try {
                String str = String.valueOf(result.getResponseCode());
                str+=result.getBody();

                new LogManager().write(PostPutFoodItemsAsync.class.getName(), str);
            } catch (Exception ex) {
                new LogManager().writeError(PostPutFoodItemsAsync.class.getName(), ex.getMessage());
            }
            new SyncFlagsModel().sentBroadcast(context, 1);
        }
    }
}
