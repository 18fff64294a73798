/*
 * Converts ingredients between the local database model and the web API model, and merges server
 * data into the local table. The upload path uses getFoodAndDrinkItemsForSync and
 * getFoodOrDrinkItemForSync to build outgoing items, then getActivityObjectByJson and
 * updateLocalFoodDrink to store the server's reply. The download path chains getUrlForGetRequest,
 * getIngredientsItemsByJson, getIngredientItemsByServerItems and addOrUpdateExistedFoodItems. Unit
 * ids are shifted by one in each direction so that the local numbering and the enum line up. Most
 * read or parse failures are logged and replaced by an empty result instead of being thrown.
 */
package com.evterio.synchronization.ingredient;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evterio.dataaccesslayer.IngredientMapper;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.helpers.classes.LogManager;
import com.evterio.managers.IngredientManager;
import com.evterio.ormmodels.IngredientModel;
import com.evterio.synchronization.helpers.ObjectMapperConfig;
import com.evterio.synchronization.helpers.UrlApiManager;
import com.evterio.synchronization.webapi.GlycemicIndexType1;
import com.evterio.synchronization.webapi.Ingredient1;
import com.evterio.synchronization.webapi.IngredientUnit1;
import com.evterio.synchronization.webapi.Measure1;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SyncFoodLogic {

    /**
     * Any exception from the database read is logged and an empty list is returned, so callers see
     * no items rather than a failure.
     */
    public List<IngredientModel> getFoodAndDrinkItemsForSync(Context context) {

        List<IngredientModel> localItems = new ArrayList<IngredientModel>();

        try {
            localItems = new IngredientMapper(context).getFoodDrinkForSync();
        } catch (Exception ex) {
            new LogManager().writeError(SyncFoodLogic.class.getName(), ex.getMessage());
        }

        return localItems;
    }

    /**
     * Builds a fresh API object on each call. The glycemic index is always sent as UNKNOWN, and
     * the local weight and carbohydrates go into a nested Measure1 as its quantity and
     * carbohydrates. A null server id is copied as is, which the uploader treats as a new item to
     * POST.
     */
    public Ingredient1 getFoodOrDrinkItemForSync(IngredientModel localItem) {

        Ingredient1 syncItem = new Ingredient1();
        syncItem.setName(localItem.getName());
        syncItem.setModified(localItem.getModified());
        syncItem.setDeleted(localItem.isDeleted());
        syncItem.setId(localItem.getServerId());
        syncItem.setGlycemicIndex(GlycemicIndexType1.UNKNOWN);
        syncItem.setDefaultQuantity(BigDecimal.valueOf(localItem.getUsualPortion()));

        Measure1 measure1 = new Measure1();
        measure1.setCarbohydrates(BigDecimal.valueOf(localItem.getCarbohydrates()));
        measure1.setQuantity(BigDecimal.valueOf(localItem.getWeight()));
        syncItem.setMeasure(measure1);

        IngredientUnit1 ingredientUnit1 = getIngredientUnit1(localItem);
        syncItem.setUnit(ingredientUnit1);

        return syncItem;
    }

    /**
     * Maps the local unit id to the API enum with a switch rather than by ordinal: id 1 stays
     * GRAMS, id 3 becomes 2 and gives SPOON, and id 7 gives CUP. Any id outside 1 to 7, including
     * 0, falls through to the GRAMS default.
     */
    private IngredientUnit1 getIngredientUnit1(IngredientModel localItem) {
        IngredientUnit1 ingredientUnit1 = IngredientUnit1.GRAMS;

        //-1 - to compensation difference between indexes of cs objects
        int foodUnitValue = localItem.getIngredientUnitId() - 1;

        switch (foodUnitValue) {
            case 0:
                break;
            case 1:
                ingredientUnit1 = IngredientUnit1.PIECE;
                break;
            case 2:
                ingredientUnit1 = IngredientUnit1.SPOON;
                break;
            case 3:
                ingredientUnit1 = IngredientUnit1.MILLILITERS;
                break;
            case 4:
                ingredientUnit1 = IngredientUnit1.GLASS;
                break;
            case 5:
                ingredientUnit1 = IngredientUnit1.CAN;
                break;
            case 6:
                ingredientUnit1 = IngredientUnit1.CUP;
                break;
        }
        return ingredientUnit1;
    }

    /**
     * Starts from a blank model that carries only the local primary key, so every other stored
     * field comes from the server item before the update is written.
     */
    public void updateLocalFoodDrink(Context c, Ingredient1 syncItem, int localItemId) {
        IngredientModel localItem = new IngredientModel();
        localItem.setIngredientId(localItemId);

        setLocalItem(syncItem, localItem);

        new IngredientManager().update(c, localItem, false);
    }

    /**
     * Copies every synced field onto the given model and marks it as not needing sync; it leaves
     * the local ingredient id alone, so callers set that themselves. The measure, carbohydrates,
     * quantity and default quantity are read without null checks, so the server item must have
     * them filled.
     */
    public void setLocalItem(Ingredient1 syncItem, IngredientModel localItem) {
        localItem.setName(syncItem.getName());
        localItem.setModified(syncItem.getModified());
        localItem.setServerId(syncItem.getId());
        localItem.setSyncRequired(false);
        localItem.setDeleted(syncItem.isDeleted());
        localItem.setCarbohydrates(syncItem.getMeasure().getCarbohydrates().doubleValue());
        localItem.setWeight(syncItem.getMeasure().getQuantity().doubleValue());
        localItem.setUsualPortion(syncItem.getDefaultQuantity().doubleValue());

        IngredientUnit1 ingredientUnit1 = syncItem.getUnit();

        //+1 - to compensation difference between indexes of cs objects
        int foodUnitValue = ingredientUnit1.ordinal() + 1;

        localItem.setIngredientUnitId(foodUnitValue);
    }

    /**
     * On a parse error the exception is logged and a new, empty Ingredient1 is returned instead of
     * null.
     */
    public Ingredient1 getActivityObjectByJson(String json) {
        ObjectMapper objectMapper = new ObjectMapperConfig().getDeserializationMapper();
        Ingredient1 syncItem = new Ingredient1();
        try {
            syncItem = objectMapper.readValue(json, Ingredient1.class);
        } catch (Exception ex) {
            new LogManager().writeError(SyncFoodLogic.class.getName(), ex.getMessage());
        }
        return syncItem;
    }

    /**
     * Parses a JSON array of ingredients; malformed input yields an empty list after logging.
     */
    public List<Ingredient1> getIngredientsItemsByJson(String json) {
        ObjectMapper objectMapper = new ObjectMapperConfig().getDeserializationMapper();
        List<Ingredient1> serverItems = new ArrayList<Ingredient1>();

        // The anonymous TypeReference subclass keeps the generic element type at runtime, so
        // Jackson builds Ingredient1 objects rather than plain maps.
        TypeReference<List<Ingredient1>> typeRef
                = new TypeReference<List<Ingredient1>>() {
        };

        try {
            serverItems = objectMapper.readValue(json, typeRef);
        } catch (Exception ex) {
            new LogManager().writeError(SyncFoodLogic.class.getName(), ex.getMessage());
        }
        return serverItems;
    }

    /**
     * The new local models have no ingredient ids; addOrUpdateExistedFoodItems later matches them
     * to existing rows by server id.
     */
    public List<IngredientModel> getIngredientItemsByServerItems(List<Ingredient1> serverItems) {

        List<IngredientModel> localItems = new ArrayList<IngredientModel>();

        for (int i = 0; i < serverItems.size(); i++) {
            Ingredient1 serverItem = serverItems.get(i);
            IngredientModel localItem = new IngredientModel();

            setLocalItem(serverItem, localItem);

            localItems.add(localItem);
        }
        return localItems;
    }

    /**
     * Null or empty input does nothing, and a failed read of the local rows aborts the whole
     * merge. When no local row has a server id, all server items are inserted in a single batch.
     */
    public void addOrUpdateExistedFoodItems(Context context, List<IngredientModel> serverItems) {
        if (serverItems == null || serverItems.size() == 0){
            return;
        }

        List<IngredientModel> localItems = new ArrayList<IngredientModel>();
        try {
            localItems = new IngredientMapper(context).getFoodItemsWithServerId();
        } catch (SQLException e) {
            new LogManager().writeError(SyncFoodLogic.class.getName(), e.getMessage());
            return;
        }

        if (localItems.size() > 0) {
            //sort local items to make the search by serverId faster
            new IngredientManager().sortItemsAscByServerId(localItems);

            for (int i = 0; i < serverItems.size(); i++) {
                IngredientModel serverItem = serverItems.get(i);
                int itemIndex = new IngredientManager().getItemIndex(serverItem.getServerId(), localItems);

                // A negative index means no local row has this server id, so the item is
                // inserted as the server holds it, keeping its server id.
                if (itemIndex < 0) {
                    try {
                        new IngredientMapper(context).addFood(serverItem);
                    } catch (SQLException e) {
                        new LogManager().writeError(SyncFoodLogic.class.getName(), e.getMessage());
                    }
                } else if (itemIndex >= 0) {
                    IngredientModel localItem = localItems.get(itemIndex);
                    int itemId = localItem.getIngredientId();
                    boolean isSyncRequired = localItem.isSyncRequired();

                    // The matched row's id and pending-sync flag are carried onto the server copy,
                    // so the update targets that row and does not clear a local change still
                    // waiting to upload.
                    serverItem.setIngredientId(itemId);
                    serverItem.setSyncRequired(isSyncRequired);

                    long serverItemMilliseconds = new ISO8601DateTimeLogic()
                            .getMilisecondsByISODate(serverItem.getModified());
                    long localItemMilliseconds = new ISO8601DateTimeLogic()
                            .getMilisecondsByISODate(localItem.getModified());

                    // The server copy wins only when strictly newer: a server time of 2000 ms
                    // against a local 1000 ms updates the row, while equal or older times leave
                    // the local row untouched.
                    if (serverItemMilliseconds > localItemMilliseconds) {
                        new IngredientManager().update(context, serverItem, false);
                    }
                }
            }
        } else {
            try {
                // A failed batch insert is logged, but the count message below is written either
                // way.
                new IngredientMapper(context).addFoodItems(serverItems);
            } catch (SQLException e) {
                new LogManager().writeError(SyncFoodLogic.class.getName(), e.getMessage());
            }
            new LogManager().write(SyncFoodLogic.class.getName(), "Add all item from server: " +
                    String.valueOf(serverItems.size()));

        }
    }

    /**
     * Without a stored timestamp the plain collection url is returned; otherwise the value is
     * appended as a query parameter, giving the base url plus "?timestamp=" and the stored value.
     */
    public String getUrlForGetRequest(Context context){
        String url = new UrlApiManager(context).getIngredients();

        String lastGetTimeStamp = new IngredientManager().getLastTimeStamp(context);

        if (lastGetTimeStamp != null){
            url += "?timestamp="+lastGetTimeStamp;
        }
        return url;
    }

}
