/*
 * Computes carbohydrate intake for ingredients and stores, reads and soft-deletes ingredient
 * records through IngredientMapper. Carbohydrate math looks up each ingredient's unit in
 * IngredientUnitManager and divides by weight only for gram and millilitre units. Every add,
 * update and delete first stamps sync fields (modified time, syncRequired, and for deletes the
 * deleted flag) and then optionally starts ingredient sync through SyncGeneralManager. Database
 * failures are printed, not thrown, so callers get null, -1, 0 or false instead. Binary search by
 * server id only works on a list sorted first with sortItemsAscByServerId.
 */
package com.evterio.managers;

import android.content.Context;

import com.evterio.R;
import com.evterio.dataaccesslayer.IngredientMapper;
import com.evterio.dataaccesslayer.MeasureMapper;
import com.evterio.helpermodels.IngredientUnitModel;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.helpers.classes.SharedPreferencesLogic;
import com.evterio.ormmodels.IngredientModel;
import com.evterio.ormmodels.MeasureModel;
import com.evterio.storageinterfaces.IIngredientRepository;
import com.evterio.synchronization.mainentrypoint.SyncGeneralManager;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IngredientManager implements IIngredientRepository{

    /**
     * Unit ids that are compared against IngredientUnitModel ids, matching positions 0 and 3 of
     * IngredientUnitManager's list.
     */
    private static final int GRAMS = 1;
    private static final int MILLILITERS = 4;

    /**
     * Null or empty input returns 0; otherwise each item's intake is added in list order.
     */
    public double getSumOfIntakeCarbohydrates(List<IngredientModel> foodItems){
        double sum = 0;
        if(foodItems != null && foodItems.size() != 0){
            for(int i = 0; i < foodItems.size(); i++){
                IngredientModel food = foodItems.get(i);
                double intakeCarbohydrates = getFoodCarbohydratesIntake(food);
                sum += intakeCarbohydrates;
            }
        }
        return sum;
    }

    public double getFoodCarbohydratesIntake(IngredientModel food){
        int unitId = food.getIngredientUnitId();
        // Unit ids start at 1 but the unit list is zero-based, so id 1 maps to position 0; an id
        // outside 1..7 throws IndexOutOfBoundsException.
        IngredientUnitModel unit = new IngredientUnitManager().getFoodUnitByIndex(unitId - 1);
        return getFoodIntakeCarbohydrates(food, unit);
    }

    public double getFoodIntakeCarbohydrates(IngredientModel food, IngredientUnitModel unit){
        double intakeCarbohydrates;
        // Gram and millilitre units scale by portion over weight, e.g. portion 150, carbohydrates
        // 20, weight 100 gives 150 * 20 / 100 = 30. Any other unit multiplies directly, e.g.
        // portion 2, carbohydrates 15 gives 30. A zero weight on the first path divides by zero
        // and yields infinity or NaN, not an exception.
        if(unit.getIngredientUnitId() == GRAMS || unit.getIngredientUnitId() == MILLILITERS){
            intakeCarbohydrates = (food.getUsualPortion() * food.getCarbohydrates()) / food.getWeight();
        }
        else{
            intakeCarbohydrates = food.getUsualPortion() * food.getCarbohydrates();
        }
        return intakeCarbohydrates;
    }

    public void sortItemsAsc(List<IngredientModel> items) {
        try{
            // Exceptions, such as a null name inside the comparator, are printed and swallowed
            // here. sortItemsAscByServerId lets them propagate instead.
            Collections.sort(items, new FoodDrinkComparator());
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void sortItemsAscByServerId(List<IngredientModel> items) {
        // Every item needs a non-null server id, since the comparator calls compareTo on it.
        Collections.sort(items, new FoodComparatorByServerId());
    }

    public void initSyncProperties(IngredientModel item){
        // Clearing the server id marks the record as not yet known to the server before its first
        // sync.
        item.setServerId(null);
        item.setModified(new ISO8601DateTimeLogic().getUTCDateTime());
        item.setSyncRequired(true);
    }

    private void updateSyncProperties(IngredientModel item){
        item.setModified(new ISO8601DateTimeLogic().getUTCDateTime());
        item.setSyncRequired(true);
    }

    private void deleteSyncProperties(IngredientModel item){
        item.setModified(new ISO8601DateTimeLogic().getUTCDateTime());
        item.setSyncRequired(true);
        item.setDeleted(true);
    }

    public int getItemIndex(String serverId, List<IngredientModel> items) {
        // A bare probe model carries only the server id, because the comparator reads nothing
        // else. Returns the found position, or a negative value (-(insertion point) - 1) when
        // absent.
        IngredientModel searchedItem = new IngredientModel();
        searchedItem.setServerId(serverId);
        int index = Collections.binarySearch(items, searchedItem, new FoodComparatorByServerId());
        return index;
    }

    public void saveTimeStamp(Context context){
        String currentDateTime = new ISO8601DateTimeLogic().getUTCDateTime();
        // Shares the "foodTS" key with getLastTimeStamp, which passes null as its default for when
        // nothing has been saved.
        new SharedPreferencesLogic().writeToSharedPrefsString(context, "foodTS", currentDateTime);
    }

    public String getLastTimeStamp(Context context){
        return new SharedPreferencesLogic().getSharedPrefString(context, "foodTS", null);
    }

    @Override
    public List<IngredientModel> getAll(Context context){
        List<IngredientModel> items = null;
        try {
            // Returns null rather than an empty list when the query throws.
            items = new IngredientMapper(context).getAllFoods();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    @Override
    public IngredientModel get(Context context, int id){
        IngredientModel ingredient = null;
        try {
            ingredient = new IngredientMapper(context).getFoodById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ingredient;
    }

    @Override
    public int add(Context context, IngredientModel object, boolean syncData){
        // Sync properties go onto the object before insertion so the stored row already has
        // syncRequired set. Returns -1 if the insert fails, and sync is still started when
        // requested.
        initSyncProperties(object);
        int id = -1;
        try {
            id = new IngredientMapper(context).addFood(object);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        startSynchronization(context, syncData);
        return id;
    }

    @Override
    public void update(Context context, IngredientModel object, boolean syncData){
        updateSyncProperties(object);
        try {
            new IngredientMapper(context).updateFood(object);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        startSynchronization(context, syncData);
    }

    @Override
    public void delete(Context context, IngredientModel object, boolean syncData){
        // Deletion is a flag: the row goes through updateFood with deleted and syncRequired set,
        // and is not removed.
        deleteSyncProperties(object);
        try {
            new IngredientMapper(context).updateFood(object);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        startSynchronization(context, syncData);
    }

    private void startSynchronization(Context context, boolean syncData){
        // When syncData is false, changes are only stored locally with syncRequired set.
        if(syncData){
            new SyncGeneralManager(context).startSyncIngredientData();
        }
    }

    public double getTodayCarbohydratesTaken(Context context){
        double todayCarbohydratesTaken = 0;
        List<MeasureModel> todayMeasureItems = null;
        try {
            todayMeasureItems = new MeasureMapper(context).getTodayMeasure();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if(todayMeasureItems != null) {
            for (int i = 0; i < todayMeasureItems.size(); i++) {
                MeasureModel item = todayMeasureItems.get(i);
                // Only measures whose meal type is 1 count toward the day's total. If fetching a
                // measure's foods fails, the list stays null and that measure adds 0.
                if(item.getMealType() == 1) {
                    List<IngredientModel> measureFoodItems = null;
                    try {
                        measureFoodItems = new IngredientMapper(context).getMeasureFoods(item.getMeasureId());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    todayCarbohydratesTaken += getSumOfIntakeCarbohydrates(measureFoodItems);
                }
            }
        }
        return todayCarbohydratesTaken;
    }

    public long getFoodCount(Context context){
        long foodCount = 0;
        try {
            foodCount = new IngredientMapper(context).getFoodCount();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return foodCount;
    }

    public boolean areFoodAddedAtMeasure(Context context, int measureId){
        // Starts at -1 so a failed query reports false rather than a positive count.
        int count = -1;
        try {
            count = new IngredientMapper(context).getMeasureFoodCount(measureId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count > 0;
    }

    public void addDefaultFoodAndDrink(Context context){
        long foodCount = getFoodCount(context);
        // Seeds defaults only when the count is zero or below, which includes a failed count query
        // that leaves 0.
        if(foodCount <= 0){
            IngredientModel bananaItem = new IngredientModel(1, context.getString(R.string.banana), 15, 70, GRAMS);
            IngredientModel appleItem = new IngredientModel(2, context.getString(R.string.apple), 15, 130, GRAMS);
            IngredientModel juiceItem = new IngredientModel(3, context.getString(R.string.juice), 15, 100, MILLILITERS);
            IngredientModel potatoItem = new IngredientModel(4, context.getString(R.string.potato), 15, 100, GRAMS);
            IngredientModel breadItem = new IngredientModel(5, context.getString(R.string.bread), 15, 30, GRAMS);
            IngredientModel honeyItem = new IngredientModel(6, context.getString(R.string.honey), 15, -1, 3);
            // Each default goes through add, so it gets fresh sync properties, but with syncData
            // false no sync is started.
            new IngredientManager().add(context, bananaItem, false);
            new IngredientManager().add(context, appleItem, false);
            new IngredientManager().add(context, juiceItem, false);
            new IngredientManager().add(context, potatoItem, false);
            new IngredientManager().add(context, breadItem, false);
            new IngredientManager().add(context, honeyItem, false);
        }
    }

    private class FoodComparatorByServerId implements Comparator<IngredientModel> {
        @Override
        public int compare(IngredientModel c1, IngredientModel c2) {
            // Case-sensitive lexicographic order of server ids; throws NullPointerException when
            // c1's server id is null.
            return c1.getServerId().compareTo(c2.getServerId());
        }
    }

    private class FoodDrinkComparator implements Comparator<IngredientModel> {
        @Override
        public int compare(IngredientModel c1, IngredientModel c2) {
            return c1.getName().compareTo(c2.getName());
        }
    }
}
