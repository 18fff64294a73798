/*
 * Provides the five default meals from string resources, persists them through MealMapper, and
 * sorts and binary-searches meal lists by title. It also picks the meal that fits the current
 * hour, falling back to the next meal when one is missing. Query failures are printed and treated
 * as empty or zero.
 */
package com.evterio.managers;

import android.content.Context;

import com.evterio.App;
import com.evterio.R;
import com.evterio.dataaccesslayer.MealMapper;
import com.evterio.ormmodels.MealModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

//manager for working with meals
public class MealManager {

    //returns meal items
    public List<MealModel> getMyMealsItems() {
        // Titles come from the application's base context, so they are resolved in the current
        // resource locale.
        List<MealModel> meals = new ArrayList<>();
        Context context = App.getInstance().getBaseContext();
        meals.add(new MealModel(context.getString(R.string.breakfast), -1));
        meals.add(new MealModel(context.getString(R.string.brunch), -1));
        meals.add(new MealModel(context.getString(R.string.lunch), -1));
        meals.add(new MealModel(context.getString(R.string.snack), -1));
        meals.add(new MealModel(context.getString(R.string.dinner), -1));
        return meals;
    }

    public void sortItemsAscByTitle(List<MealModel> items) {
        // Title order is case-sensitive, unlike the case-insensitive lookup in getMealIndexByName.
        Collections.sort(items, new MealComparatorByName());
    }

    public int getItemIndex(String mealTitle, List<MealModel> items) {
        // The list must already be sorted with sortItemsAscByTitle. Returns the position, or a
        // negative value when the title is absent.
        MealModel searchedItem = new MealModel();
        searchedItem.setTitle(mealTitle);
        int index = Collections.binarySearch(items, searchedItem, new MealComparatorByName());
        return index;
    }

    public String getCountOfMealsAsString(Context context){
        String mealCount = context.getString(R.string.not_set);
        long count = 0;
        try {
            count = new MealMapper(context).getMealCount();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Produces the count followed by the meal label, e.g. 3 gives "3 " plus the meal string. A
        // failed query reports 0.
        if(count == 1){
            mealCount = String.valueOf(count) + " " + context.getString(R.string.meal);
        }else{
            mealCount = String.valueOf(count) + " " + context.getString(R.string.meal);
        }
        return mealCount;
    }

    public void addBasicMeals(Context context){
        long myMealCount = 0;
        try {
            myMealCount = new MealMapper(context).getMealCount();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Seeds only when the count is exactly 0; a failed count query also leaves 0 and leads to
        // an insert attempt.
        if(myMealCount == 0){
            List<MealModel> meals = getMyMealsItems();
            try {
                new MealMapper(context).addMeals(meals);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void addMealWithDefaultCarbohydrateFactor(Context context, double carbohydratesFactor){
        // Adds all five defaults regardless of meals already stored, each carrying the given
        // factor.
        List<MealModel> meals = getMyMealsItems();
        for(int i = 0; i < meals.size(); i++){
            meals.get(i).setCarbohydratesFactor(carbohydratesFactor);
        }
        try {
            new MealMapper(context).addMeals(meals);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<MealModel> getAllMeals(Context context){
        List<MealModel> meals = null;
        try {
            meals = new MealMapper(context).getAllMeals();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return meals;
    }

    public int getMealIndexByHourOfDay(Context context){
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int mealIndex = 0;
        List<MealModel> meals = getAllMeals(context);
        // Hour 0 matches no range, so it, like a null meal list, returns 0. Example: at 10:30 the
        // hour is 10, so brunch is chosen, or lunch if no brunch exists. A fallback can still
        // yield -1 when neither meal is stored.
        if(meals != null) {
            if (isBetween(currentHour, 1, 9)) {
                mealIndex = getMealIndexByName(meals, context.getString(R.string.breakfast));
                if (mealIndex == -1) {
                    mealIndex = getMealIndexByName(meals, context.getString(R.string.brunch));
                }
            }else if (isBetween(currentHour, 9, 11)) {
                mealIndex = getMealIndexByName(meals, context.getString(R.string.brunch));
                if (mealIndex == -1) {
                    mealIndex = getMealIndexByName(meals, context.getString(R.string.lunch));
                }
            }else if (isBetween(currentHour, 11, 15)) {
                mealIndex = getMealIndexByName(meals, context.getString(R.string.lunch));
                if (mealIndex == -1) {
                    mealIndex = getMealIndexByName(meals, context.getString(R.string.snack));
                }
            }else if (isBetween(currentHour, 15, 17)) {
                mealIndex = getMealIndexByName(meals, context.getString(R.string.snack));
                if (mealIndex == -1) {
                    mealIndex = getMealIndexByName(meals, context.getString(R.string.dinner));
                }
            }else if (isBetween(currentHour, 17, 24)) {
                mealIndex = getMealIndexByName(meals, context.getString(R.string.dinner));
            }
        }
        return mealIndex;
    }

    /**
     * First case-insensitive title match wins; -1 when none matches.
     */
    private int getMealIndexByName(List<MealModel> meals, String mealName){
        int index = -1;
        for(int i = 0; i < meals.size(); i++){
            String name = meals.get(i).getTitle();
            if(name.equalsIgnoreCase(mealName)){
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Start is inclusive and end exclusive, so hour 9 falls in the brunch range and not the
     * breakfast one.
     */
    private boolean isBetween(int hour, int start, int end){
        return hour >= start && hour < end;
    }

    // used for sorting items by name
    private class MealComparatorByName implements Comparator<MealModel> {
        @Override
        public int compare(MealModel c1, MealModel c2) {
            return c1.getTitle().compareTo(c2.getTitle());
        }
    }
}
