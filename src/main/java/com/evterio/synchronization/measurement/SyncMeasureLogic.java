/*
 * Translates measurements between local MeasureModel rows and Measurement1 server objects in both
 * directions. For upload, getMeasurementsForSync lists pending rows and getMeasureForSync builds
 * each server object, pulling the linked meal, ingredients and activities from their mappers and
 * the glucose range from the user record; updateLocalMeasure then writes the server's reply back
 * onto the same local id. For download, getUrlForGetRequest adds the last timestamp,
 * getMeasurementItemsByJson parses the reply, getMeasurementsByServerItems turns it into local
 * models, and addOrUpdateExistedMeasureItems merges those by server id. Most query and parse
 * failures are caught and become empty lists or blank objects rather than exceptions.
 */
package com.evterio.synchronization.measurement;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evterio.dataaccesslayer.ActivityMapper;
import com.evterio.dataaccesslayer.IngredientMapper;
import com.evterio.dataaccesslayer.MealMapper;
import com.evterio.dataaccesslayer.MeasureMapper;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.helpers.classes.LogManager;
import com.evterio.managers.MeasureManager;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.ActivityModel;
import com.evterio.ormmodels.IngredientModel;
import com.evterio.ormmodels.MealModel;
import com.evterio.ormmodels.MeasureModel;
import com.evterio.ormmodels.UserModel;
import com.evterio.synchronization.activity.SyncActivityLogic;
import com.evterio.synchronization.helpers.ObjectMapperConfig;
import com.evterio.synchronization.helpers.UrlApiManager;
import com.evterio.synchronization.ingredient.SyncFoodLogic;
import com.evterio.synchronization.webapi.Activity1;
import com.evterio.synchronization.webapi.CorrectionFactor1;
import com.evterio.synchronization.webapi.Ingredient1;
import com.evterio.synchronization.webapi.Meal1;
import com.evterio.synchronization.webapi.Measurement1;
import com.evterio.synchronization.webapi.MeasurementIngredient1;
import com.evterio.synchronization.webapi.MeasurementType1;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SyncMeasureLogic {

    /**
     * The result is an empty list, not null, when the context is null or the mapper throws, so the
     * upload loop simply has nothing to send.
     */
    public List<MeasureModel> getMeasurementsForSync(Context context) {
        List<MeasureModel> localItems = new ArrayList<MeasureModel>();
        if (context != null) {
            try {
                localItems = new MeasureMapper(context).getMeasureForSync();
            } catch (Exception ex) {
                new LogManager().writeError(SyncMeasureLogic.class.getName(), ex.getMessage());
            }
        }

        return localItems;
    }

    /**
     * Builds the full server object. The server id copied near the end decides whether the
     * uploader POSTs it (null id) or PUTs it.
     */
    public Measurement1 getMeasureForSync(Context context, MeasureModel localItem) {
        Measurement1 syncItem = new Measurement1();
        syncItem.setChosenCorrectionBolus(BigDecimal.valueOf(localItem.getChosenCorrectionBolus()));
        syncItem.setChosenCarbohydratesBolus(BigDecimal.valueOf(localItem.getChosenCarbohydratesBolus()));
        syncItem.setSuggestedCorrectionBolus(BigDecimal.valueOf(localItem.getSuggestedCorrectionBolus()));
        syncItem.setSuggestedCarbohydratesBolus(BigDecimal.valueOf(localItem.getSuggestedCarbohydratesBolus()));

        syncItem.setActiveCorrectionBolus(BigDecimal.valueOf(localItem.getBolusOnBoard()));
        syncItem.setGlucoseLevel(BigDecimal.valueOf(localItem.getGlucoseLevel()));

        CorrectionFactor1 cFactor = new CorrectionFactor1();
        cFactor.setValue(BigDecimal.valueOf(localItem.getCorrectionFactor()));
        syncItem.setCorrectionFactor(cFactor);

        syncItem.setDate(new ISO8601DateTimeLogic().convertToUTC(localItem.getStartDateTime()));
        syncItem.setFinished(new ISO8601DateTimeLogic().convertToUTC(localItem.getFinishDateTime()));

        // Only meal type 1, which getMeasurementType sends as BEFORE_MEAL, carries ingredients,
        // the meal and minutes before eating. For fasting or after-meal entries these fields are
        // left unset.
        if (localItem.getMealType() == 1) {

            //Ingredients
            List<MeasurementIngredient1> ingredients = getMeasurementIngredients(context, localItem);
            syncItem.setIngredients(ingredients);

            //select Meal
            Meal1 measureMeal = getMeal(context, localItem);
            syncItem.setMeal(measureMeal);

            syncItem.setMinutesBeforeEating(localItem.getWhenIEat());

        }
        //Get add activities to measure
        List<Activity1> activities = getActivities(context, localItem);
        syncItem.setActivities(activities);

        syncItem.setNote(localItem.getNotes());
        MeasurementType1 measurementType1 = getMeasurementType(localItem.getMealType());
        syncItem.setMeasurementType(measurementType1);

        // The glucose range is read from the current user record at upload time, not from values
        // stored with the measurement.
        UserModel userData = new UserManager().get(context);

        syncItem.setRangeHigh(BigDecimal.valueOf(userData.getRangeHigh()));
        syncItem.setRangeLow(BigDecimal.valueOf(userData.getRangeLow()));
        syncItem.setGlucoseMeter(null);
        syncItem.setDeleted(localItem.isDeleted());
        syncItem.setModified(localItem.getModified());

        syncItem.setId(localItem.getServerId());
        syncItem.setCorrectionBolusReset(localItem.isCorrectionBolusReset());
        return syncItem;
    }

    /**
     * When the query fails or finds no meal, an empty Meal1 is returned instead of null. The meal
     * name is what setMeasureSelectedMeal matches on when reading back, while the local meal id is
     * sent as the sort value.
     */
    private Meal1 getMeal(Context context, MeasureModel localItem) {

        MealModel mealsModel = null;
        try {
            mealsModel = new MealMapper(context).getById(localItem.getMealFkId());
        } catch (SQLException e) {

            e.printStackTrace();
        }
        Meal1 measureMeal = new Meal1();
        if (mealsModel != null) {
            measureMeal.setName(mealsModel.getTitle());
            measureMeal.setCarbohydratesFactor(BigDecimal.valueOf(mealsModel.getCarbohydratesFactor()));
            measureMeal.setSort(mealsModel.getMealId());
        }
        return measureMeal;
    }

    /**
     * A failed query gives an empty list. Each activity row is converted by SyncActivityLogic.
     */
    private List<Activity1> getActivities(Context context, MeasureModel localItem) {
        List<ActivityModel> measureActivityItems = new ArrayList<ActivityModel>();
        try {
            measureActivityItems = new ActivityMapper(context).getMeasureActivities(localItem.getMeasureId());
        } catch (SQLException e) {
            new LogManager().writeError(SyncMeasureLogic.class.getName(), e.getMessage());
        }

        List<Activity1> activities = new ArrayList<Activity1>();
        if (measureActivityItems.size() > 0) {
            for (int i = 0; i < measureActivityItems.size(); i++) {
                ActivityModel activityMeasure = measureActivityItems.get(i);
                Activity1 activity1 = new SyncActivityLogic().getActivityForSync(activityMeasure);

                activities.add(activity1);
            }
        }

        return activities;
    }

    /**
     * Each food row becomes an ingredient whose quantity is the food's usual portion. A failed
     * query yields no ingredients.
     */
    private List<MeasurementIngredient1> getMeasurementIngredients(Context context, MeasureModel localItem) {
        List<IngredientModel> measureFoodItems = new ArrayList<IngredientModel>();
        try {
            measureFoodItems = new IngredientMapper(context).getMeasureFoods(localItem.getMeasureId());
        } catch (SQLException e) {
            new LogManager().writeError(SyncMeasureLogic.class.getName(), e.getMessage());
        }

        List<MeasurementIngredient1> ingredients = new ArrayList<MeasurementIngredient1>();
        if (measureFoodItems.size() > 0) {
            for (int i = 0; i < measureFoodItems.size(); i++) {
                IngredientModel measureFood = measureFoodItems.get(i);
                MeasurementIngredient1 measurementIngredient1 = new MeasurementIngredient1();
                Ingredient1 ingredient1 = new SyncFoodLogic().getFoodOrDrinkItemForSync(measureFood);

                measurementIngredient1.setIngredient(ingredient1);
                measurementIngredient1.setQuantity(BigDecimal.valueOf(measureFood.getUsualPortion()));

                ingredients.add(measurementIngredient1);
            }
        }

        return ingredients;
    }

    /**
     * Maps 1 to BEFORE_MEAL and 2 to AFTER_MEAL. Any other value, including 0 or a negative
     * number, becomes FASTING.
     */
    private MeasurementType1 getMeasurementType(int selectedMealIndex) {
        MeasurementType1 measurementType1 = MeasurementType1.FASTING;
        switch (selectedMealIndex) {
            case 1:
                measurementType1 = MeasurementType1.BEFORE_MEAL;
                break;
            case 2:
                measurementType1 = MeasurementType1.AFTER_MEAL;
                break;
        }
        return measurementType1;
    }

    /**
     * A fresh model carrying only the local id is filled entirely from the server object, so the
     * update replaces the row's fields with the server's values. setLocalItem also clears the
     * sync-required flag, so the row is not uploaded again.
     */
    public void updateLocalMeasure(Context c, Measurement1 syncItem, int localItemId) {
        MeasureModel localItem = new MeasureModel();
        localItem.setMeasureId(localItemId);
        setLocalItem(c, syncItem, localItem);
        new MeasureManager().update(c, localItem, false);
    }

    private void setLocalItem(Context c, Measurement1 syncItem, MeasureModel localItem) {
        localItem.setNotes(syncItem.getNote());
        localItem.setModified(syncItem.getModified());
        localItem.setServerId(syncItem.getId());
        localItem.setSyncRequired(false);
        localItem.setDeleted(syncItem.isDeleted());
        // The meal type is stored as the enum constant's ordinal, so the local value equals the
        // position of whatever type the server sent.
        localItem.setMealType(syncItem.getMeasurementType().ordinal());

        // The server object must carry glucose level, correction factor, bolus values, measurement
        // type and the ingredient and activity lists. A null among them makes this method throw
        // NullPointerException to its caller.
        localItem.setGlucoseLevel(syncItem.getGlucoseLevel().doubleValue());

        // The dose is the sum of both chosen boluses: 2.0 correction plus 3.5 carbohydrate gives
        // 5.5. It stays 0 when the correction factor value equals -1.0.
        double insulinDose = 0;
        if (syncItem.getCorrectionFactor().getValue().doubleValue() != -1.0) {
            insulinDose = syncItem.getChosenCorrectionBolus().doubleValue() + syncItem.getChosenCarbohydratesBolus().doubleValue();
        }
        localItem.setInsulinDose(insulinDose);
        localItem.setSuggestedCorrectionBolus(syncItem.getSuggestedCorrectionBolus().doubleValue());
        localItem.setSuggestedCarbohydratesBolus(syncItem.getSuggestedCarbohydratesBolus().doubleValue());

        localItem.setChosenCorrectionBolus(syncItem.getChosenCorrectionBolus().doubleValue());
        localItem.setChosenCarbohydratesBolus(syncItem.getChosenCarbohydratesBolus().doubleValue());

        localItem.setBolusOnBoard(syncItem.getActiveCorrectionBolus().doubleValue());

        // Both times are converted into the device time zone, and the date field keeps only the
        // date part of the server start time.
        localItem.setStartDateTime(new ISO8601DateTimeLogic().convertToCurrentTimeZone(syncItem.getDate()));
        localItem.setFinishDateTime(new ISO8601DateTimeLogic().convertToCurrentTimeZone(syncItem.getFinished()));

        localItem.setDate(new ISO8601DateTimeLogic().getOnlyDateFromISODateTime(syncItem.getDate()));

        localItem.setWhenIEat(syncItem.getMinutesBeforeEating());

        CorrectionFactor1 correctionFactor1 = syncItem.getCorrectionFactor();
        localItem.setCorrectionFactor(correctionFactor1.getValue().doubleValue());

        setMeasureSelectedMeal(c, syncItem, localItem);

        List<IngredientModel> measureFoodItems = getIngredientsFromMeasure(syncItem.getIngredients());
        // The has-ingredients and has-activities flags come from list sizes, so an empty list from
        // the server clears them.
        localItem.setHasIngredients(measureFoodItems.size() > 0);
        localItem.setFood(measureFoodItems);

        List<ActivityModel> measureActivity = getActivitiesFromMeasure(syncItem.getActivities());
        localItem.setHasActivities(measureActivity.size() > 0);
        localItem.setActivities(measureActivity);

        localItem.setCorrectionBolusReset(syncItem.isCorrectionBolusReset());
    }

    /**
     * The meal link is restored by looking up a local meal with the same name. With no meal, no
     * name, no match or a query error, mealFkId is left as the fresh model has it.
     */
    private void setMeasureSelectedMeal(Context c, Measurement1 syncItem, MeasureModel localItem) {
        Meal1 meal1 = syncItem.getMeal();
        if (meal1 != null) {
            MealModel mealsModel = null;

            try {
                if (meal1.getName() != null) {
                    mealsModel = new MealMapper(c).getByName(meal1.getName());
                }

            } catch (SQLException e) {
                new LogManager().writeError(SyncMeasureLogic.class.getName(), e.getMessage());
            }

            if (mealsModel != null) {
                localItem.setMealFkId(mealsModel.getMealId());
            }
        }
    }

    /**
     * Each server activity is converted by SyncActivityLogic and flagged before being collected.
     * serverItems must not be null.
     */
    public List<ActivityModel> getActivitiesFromMeasure(List<Activity1> serverItems) {
        List<ActivityModel> localItems = new ArrayList<ActivityModel>();
        for (int i = 0; i < serverItems.size(); i++) {
            Activity1 serverItem = serverItems.get(i);
            ActivityModel localItem = new ActivityModel();
            new SyncActivityLogic().setLocalItem(serverItem, localItem);
            localItem.setMeasureFlag(1);

            localItems.add(localItem);
        }
        return localItems;
    }

    /**
     * Only the nested Ingredient1 is converted; the quantity held in each MeasurementIngredient1
     * is not copied back. serverItems must not be null.
     */
    public List<IngredientModel> getIngredientsFromMeasure(List<MeasurementIngredient1> serverItems) {
        List<IngredientModel> localItems = new ArrayList<IngredientModel>();
        for (int i = 0; i < serverItems.size(); i++) {
            MeasurementIngredient1 serverItem = serverItems.get(i);
            Ingredient1 ingredient1 = serverItem.getIngredient();
            IngredientModel localItem = new IngredientModel();
            new SyncFoodLogic().setLocalItem(ingredient1, localItem);
            localItem.setMeasureFlag(1);

            localItems.add(localItem);
        }
        return localItems;
    }

    /**
     * A parse failure gives a blank Measurement1 rather than null, so callers receive an object
     * whose fields are unset.
     */
    public Measurement1 getMeasureObjectByJson(String jsonMeasure) {
        ObjectMapper objectMapper = new ObjectMapperConfig().getDeserializationMapper();
        Measurement1 syncActivity = new Measurement1();
        try {
            syncActivity = objectMapper.readValue(jsonMeasure, Measurement1.class);
        } catch (Exception ex) {
            new LogManager().writeError(SyncMeasureLogic.class.getName(), ex.getMessage());
        }

        return syncActivity;
    }

    /**
     * The TypeReference lets Jackson keep the element type of the generic list. Malformed JSON
     * gives an empty list.
     */
    public List<Measurement1> getMeasurementItemsByJson(String json) {
        ObjectMapper objectMapper = new ObjectMapperConfig().getDeserializationMapper();

        List<Measurement1> serverItems = new ArrayList<Measurement1>();
        TypeReference<List<Measurement1>> typeRef = new TypeReference<List<Measurement1>>() {
        };
        try {
            serverItems = objectMapper.readValue(json, typeRef);
        } catch (Exception ex) {
            new LogManager().writeError(SyncMeasureLogic.class.getName(), ex.getMessage());
        }
        return serverItems;
    }

    /**
     * Each item goes through the same setLocalItem used for single updates. The models have no
     * local id yet; addOrUpdateExistedMeasureItems copies it from matching rows.
     */
    public List<MeasureModel> getMeasurementsByServerItems(Context c, List<Measurement1> serverItems) {
        List<MeasureModel> localItems = new ArrayList<MeasureModel>();

        for (int i = 0; i < serverItems.size(); i++) {
            Measurement1 serverItem = serverItems.get(i);
            MeasureModel localItem = new MeasureModel();
            setLocalItem(c, serverItem, localItem);
            localItems.add(localItem);
        }
        return localItems;
    }

    /**
     * Null or empty input changes nothing, and a failure while reading the local rows aborts the
     * whole merge.
     */
    public void addOrUpdateExistedMeasureItems(Context context, List<MeasureModel> serverItems) {

        if (serverItems != null && serverItems.size() != 0) {
            List<MeasureModel> localItems = new ArrayList<MeasureModel>();
            try {
                localItems = new MeasureMapper(context).getMeasureWithServerId();
            } catch (SQLException e) {
                new LogManager().writeError(SyncMeasureLogic.class.getName(), e.getMessage());
                return;
            }

            // When no local row holds a server id, every server item is inserted in one batch
            // without any lookups.
            if (localItems.size() > 0) {
               // sort local list of for search syncing items
                new MeasureManager().sortItemsAscByServerId(localItems);

                for (int i = 0; i < serverItems.size(); i++) {
                    MeasureModel serverItem = serverItems.get(i);
                   // get index
                    int itemIndex = new MeasureManager().getItemIndex(serverItem.getServerId(), localItems);

                    if (itemIndex < 0) {
                       // add items that is not present in local db
                        new MeasureManager().add(context, serverItem, false);
                    } else if (itemIndex >= 0) {
                        MeasureModel localItem = localItems.get(itemIndex);
                        int itemId = localItem.getMeasureId();
                        boolean isSyncRequired = localItem.isSyncRequired();
                        // Copying the local id makes the update target the existing row. Keeping
                        // its sync-required flag stops a pending local change from being marked as
                        // uploaded.
                        serverItem.setMeasureId(itemId);
                        serverItem.setSyncRequired(isSyncRequired);

                        long serverItemMilliseconds = new ISO8601DateTimeLogic().getMilisecondsByISODate(serverItem.getModified());
                        long localItemMilliseconds = new ISO8601DateTimeLogic().getMilisecondsByISODate(localItem.getModified());
                        // The newer modification time wins. A server time of 10:05 against a local
                        // 10:00 updates the row, while an equal or older server time leaves the
                        // local copy untouched.
                        if (serverItemMilliseconds > localItemMilliseconds) {
                            new MeasureManager().update(context, serverItem, false);
                        }
                    }
                }
            } else {
                try {
                    new MeasureMapper(context).addMeasureItems(serverItems);
                } catch (SQLException e) {
                    new LogManager().writeError(SyncMeasureLogic.class.getName(), e.getMessage());
                }
            }
        }
    }

    /**
     * With a stored timestamp the URL becomes the base plus "?timestamp=" and that value. A null
     * timestamp requests the whole list.
     */
    public String getUrlForGetRequest(Context context) {
        String url = new UrlApiManager(context).getMeasurements();
        String lastGetTimeStamp = new MeasureManager().getLastTimeStamp(context);
        if (lastGetTimeStamp != null) {
            url = url + "?timestamp=" + lastGetTimeStamp;
        }
        return url;
    }
}
