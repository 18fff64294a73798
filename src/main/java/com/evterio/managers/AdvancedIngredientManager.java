/*
 * Keeps a list of advanced nutrition fields as JSON in shared preferences under the key
 * advancedFood. Each new manager builds seven default entries, each with value -1 and flag false.
 * getSavedItems returns the saved list when one exists and these defaults otherwise. saveItems
 * replaces whatever was saved before.
 */
package com.evterio.managers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evterio.helpermodels.AdvancedFood;
import com.evterio.helpers.classes.SharedPreferencesLogic;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdvancedIngredientManager {

    private List<AdvancedFood> items;

    public AdvancedIngredientManager() {
        setData();
    }

    private void setData() {
        if (items == null) items = new ArrayList<AdvancedFood>();
        items.add(new AdvancedFood("Fibers(g)", -1, false));
        items.add(new AdvancedFood("Calories(g)", -1, false));
        items.add(new AdvancedFood("Proteins(g)", -1, false));
        items.add(new AdvancedFood("Fats(g)", -1, false));
        items.add(new AdvancedFood("Sugar(g)", -1, false));
        items.add(new AdvancedFood("Sodium(mg)", -1, false));
        items.add(new AdvancedFood("Energy value(kj/kcal)", -1, false));
    }

    private List<AdvancedFood> getItems() {
        return items;
    }

    public void saveItems(Context c, List<AdvancedFood> items) {
        Gson gson = new Gson();
        String json = gson.toJson(items);
        new SharedPreferencesLogic().writeToSharedPrefsString(c, "advancedFood", json);
    }

    public List<AdvancedFood> getSavedItems(Context c) {
        Type listType = new TypeToken<List<AdvancedFood>>() {
        }.getType();
        // When no JSON is saved, this returns the manager's own list rather than a copy, so the
        // caller's edits change its defaults.
        List<AdvancedFood> items = getItems();
        Gson gson = new Gson();
        String json = new SharedPreferencesLogic().getSharedPrefString(c, "advancedFood", "");
        // The empty string is the default read when nothing is saved; any other stored value
        // replaces the defaults entirely.
        if (!json.equalsIgnoreCase("")) items = gson.fromJson(json, listType);
        return items;
    }
}
