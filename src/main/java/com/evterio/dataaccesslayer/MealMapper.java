/*
 * Keeps meal rows of the logged-in user in the local ORMLite database. The constructor reads the
 * user id once. Inserts and updates stamp it onto each model, while the meal list, name lookup,
 * getMealCount and bulk delete filter on it. getByName returns null rather than throwing when
 * nothing matches.
 */
package com.evterio.dataaccesslayer;

import android.content.Context;

import com.evterio.managers.UserManager;
import com.evterio.ormmodels.MealModel;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

/**
 * Description: Class that has meal related methods
 */
public class MealMapper extends OrmDbHelper
{

    /**
     * Needed by the methods that fetch the helper through getDBInstance; getByName checks it for
     * null before querying.
     */
    private Context _context;

    public MealMapper(Context context) throws java.sql.SQLException
    {
        super(context);
        _context = context;
        loggedUserId = new UserManager().getLoggedUserId(context);
    }

    public List<MealModel> getAllMeals() throws java.sql.SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<MealModel, String> mealsDao = dbHelper.getMealDataDao();

        // Only the user filter applies, so every meal of the current user is returned.
        List<MealModel> meals = mealsDao.queryBuilder()
                .where()
                .eq("userFkId", loggedUserId)
                .query();

        return meals;
    }


    public int addMeal(MealModel mealToAdd)
    {
        RuntimeExceptionDao<MealModel, String> dao = getMealDataDao();
        mealToAdd.setUserFkId(loggedUserId);
        dao.create(mealToAdd);

        // Read after create, so it is the id assigned by the insert.
        return mealToAdd.getMealId();
    }

    public void addMeals(List<MealModel> result)
    {
        // Each entry is inserted by addMeal, one row at a time, with the current user id set.
        for(int i =0; i< result.size(); i++) {
            addMeal(result.get(i));
        }
    }

    public void deleteMealById(int id)
    {
        RuntimeExceptionDao<MealModel, String> dao = getMealDataDao();
        MealModel mealToDelete = dao.queryForId(String.valueOf(id));
        dao.delete(mealToDelete);
    }

    /**
     * Update a user meal
     */
    public void updateMealByID(MealModel newMeal)
    {
        RuntimeExceptionDao<MealModel, String> dao = getMealDataDao();
        newMeal.setUserFkId(loggedUserId);
        dao.update(newMeal);
    }

    public long getMealCount()
    {
        RuntimeExceptionDao<MealModel, String> dao = getMealDataDao();
        // Counts by loading the current user's meals and taking the list size.
        long count = dao.queryForEq("userFkId", loggedUserId).size();
        return count;
    }

    public long getMealCarboInsertedCount() throws SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<MealModel, String> mealsDao = dbHelper.getMealDataDao();

        // Matches the text "-1" in carbohydratesFactor with no user condition, so matching rows of
        // all users are counted.
        List<MealModel> modelList = mealsDao.queryBuilder()
                .where()
                .eq("carbohydratesFactor", "-1")
                .query();

        return modelList.size();
    }

    public MealModel getById(int id) throws java.sql.SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<MealModel, String> mealDao = dbHelper.getMealDataDao();
        // queryForId yields null when no meal has this id; no user check applies.
        MealModel mealFound = mealDao.queryForId(String.valueOf(id));

        return mealFound;
    }

    public void addMealItems(List<MealModel> dataList)
    {
        for(int i=0; i< dataList.size(); i++)
        {
            MealModel mealModel = dataList.get(i);
            addMeal(mealModel);
        }
    }

    public MealModel getByName(String mealName) throws SQLException
    {
        MealModel meal = null;
        // A null context makes the lookup return null without touching the database.
        if(_context == null)
            return meal;

        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<MealModel, String> mealDao = dbHelper.getMealDataDao();

        // The title must match exactly. With several matches the first one returned is used; with
        // no match, meal stays null.
        List<MealModel> userMeals = mealDao.queryBuilder()
                .where()
                .eq("userFkId", loggedUserId).and()
                .eq("title", mealName).query();
        int mealSize = userMeals.size();

        if(mealSize > 0)
        {
            meal = userMeals.get(0);
        }

        return meal;
    }

    public void deleteAll()
    {
        RuntimeExceptionDao<MealModel, String> dao = getMealDataDao();
        // Removes only the current user's meals.
        List<MealModel> items = dao.queryForEq("userFkId", loggedUserId);
        dao.delete(items);
    }
}
