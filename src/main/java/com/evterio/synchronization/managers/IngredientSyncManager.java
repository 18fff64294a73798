/*
 * Handles the response to an ingredient GET request. The background hook parses the JSON body into
 * server items, converts them to IngredientModel objects and merges them into local storage. The
 * post hook runs only for a non-null response. On 200 it saves the ingredient timestamp and then
 * starts PostPutFoodItemsAsync to upload local items; on 401 it starts token revalidation. On any
 * non-200 code it broadcasts 1 instead.
 */
package com.evterio.synchronization.managers;

import android.content.Context;

import com.evterio.helpers.classes.LogManager;
import com.evterio.managers.IngredientManager;
import com.evterio.ormmodels.IngredientModel;
import com.evterio.synchronization.helpers.HttpRequestAbstract;
import com.evterio.synchronization.helpers.HttpResponseModel;
import com.evterio.synchronization.helpers.SyncFlagsModel;
import com.evterio.synchronization.ingredient.PostPutFoodItemsAsync;
import com.evterio.synchronization.ingredient.SyncFoodLogic;
import com.evterio.synchronization.webapi.Ingredient1;

import java.util.List;

import org.springframework.http.HttpMethod;

/**
 * Get/Put request for Ingredients synchronization
 */
public class IngredientSyncManager extends HttpRequestAbstract {

    private Context context;

    public IngredientSyncManager(Context context, String url, HttpMethod httpMethod) {
        super(context, url, httpMethod);
        this.context = context;
    }

    @Override
    public void onDoingInBackgroundAsyncTask(HttpResponseModel httpResponse) {
        String msg = "Get ingredients: " + String.valueOf(httpResponse.getResponseCode()) + " " + httpResponse.getBody();
        new LogManager().write(IngredientSyncManager.class.getName(), msg);

        List<Ingredient1> items = new SyncFoodLogic().getIngredientsItemsByJson(httpResponse.getBody());
        List<IngredientModel> itemList = new SyncFoodLogic().getIngredientItemsByServerItems(items);
        new SyncFoodLogic().addOrUpdateExistedFoodItems(context, itemList);
    }

    @Override
    public void onPostExecuteAsyncTask(HttpResponseModel httpResponse) {
        if (httpResponse != null) {
            int responseCode = httpResponse.getResponseCode();

            // Example: a 404 skips the timestamp and the upload and only broadcasts 1; a 401 also
            // starts revalidation, and the request is not retried here.
            if (responseCode == 200) {
                new IngredientManager().saveTimeStamp(context);
                new PostPutFoodItemsAsync(context).start();
            } else if (responseCode == 401) {
                new AuthenticationTokenManager(context).validateToken();
            }
            // Without a 200 no upload runs to announce the end of this sync, so it is announced here.
            if (responseCode != 200) {
                new SyncFlagsModel().sentBroadcast(context, 1);
            }

            String msg = "Get ingredients (onPost): " + String.valueOf(httpResponse.getResponseCode()) + " " + httpResponse.getBody();
            new LogManager().write(IngredientSyncManager.class.getName(), msg);
        }
    }
}
