/*
 * Reads and writes ingredient rows for the logged-in user in the local ORMLite database. The user
 * id is captured once in the constructor. The food list and both sync queries filter on it
 * together with measureFlag "0", and inserts and updates stamp it onto the model. Measure-linked
 * lookups, id lookups, the server id check and getFoodCount run without the user filter.
 * resetServerIds passes each visible food through IngredientManager and saves it again.
 */
package com.evterio.dataaccesslayer;

import android.content.Context;

import com.evterio.managers.IngredientManager;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.IngredientModel;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: Class that has ingredient/food/beverage related methods
 */
public class IngredientMapper extends OrmDbHelper
{

    public IngredientMapper(Context context) throws java.sql.SQLException
    {
        super(context);
        _context = context;
        loggedUserId = new UserManager().getLoggedUserId(context);
    }

    public List<IngredientModel> getAllFoods() throws java.sql.SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<IngredientModel, String> ingredientsDao = dbHelper.getFoodDataDao();

        // Returns the current user's foods whose measureFlag is the text "0" and whose deleted
        // flag is false.
        List<IngredientModel> foods = ingredientsDao.queryBuilder().where()
                .eq("measureFlag", "0")
                .and()
                .eq("deleted", false)
                .and()
                .eq("deleted", false)
                .and()
                .eq("userFkId", loggedUserId)
                .query();

        return foods;
    }

    public List<IngredientModel> getMeasureFoods(int measureId) throws java.sql.SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<IngredientModel, String> ingredientsDao = dbHelper.getFoodDataDao();

        // Filters only on measureFkId: for measureId 5 the condition is measureFkId = "5", for any
        // user.
        List<IngredientModel> foods = ingredientsDao.queryBuilder().where()
                .eq("measureFkId", String.valueOf(measureId)).query();

        return foods;
    }

    public int getMeasureFoodCount(int measureId) throws java.sql.SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<IngredientModel, String> ingredientsDao = dbHelper.getFoodDataDao();

        // Same condition as getMeasureFoods; the count is the size of the loaded list.
        int result = ingredientsDao.queryBuilder().where()
                .eq("measureFkId", String.valueOf(measureId)).query().size();

        return result;
    }

    public List<IngredientModel> getItemsById(ArrayList<Integer> ids) throws java.sql.SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<IngredientModel, String> modelDao = dbHelper.getFoodDataDao();
        List<IngredientModel> selectedFoods = new ArrayList<IngredientModel>();
        // One lookup per id, in order. The result keeps duplicates, holds null for ids without a
        // row, and has as many entries as ids.
        for (int i = 0; i < ids.size(); i++)
        {
            IngredientModel item = modelDao.queryForId(String.valueOf(ids.get(i)));
            selectedFoods.add(item);
        }

        return selectedFoods;
    }

    public boolean checkServerId(String serverId) throws java.sql.SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<IngredientModel, String> ingredientsDao = dbHelper.getFoodDataDao();

        // True when at least one row of any user carries this serverId.
        int size = ingredientsDao.queryForEq("serverId", serverId).size();
        return size > 0;
    }

    public IngredientModel getFoodById(int id) throws java.sql.SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<IngredientModel, String> ingredientDao = dbHelper.getFoodDataDao();
        // queryForId yields null when no row has this id.
        IngredientModel ingredientFound = ingredientDao.queryForId(String.valueOf(id));

        return ingredientFound;
    }

    public int addFood(IngredientModel food)
    {
        RuntimeExceptionDao<IngredientModel, String> dao = getFoodDataDao();
        food.setUserFkId(loggedUserId);
        dao.create(food);

        // Read after create, so the returned id is the one the insert assigned.
        return food.getIngredientId();
    }

    public void deleteAllFood()
    {
        RuntimeExceptionDao<IngredientModel, String> dao = getFoodDataDao();
        // Only the current user's rows are deleted.
        List<IngredientModel> items = dao.queryForEq("userFkId", loggedUserId);
        dao.delete(items);
    }

    public void resetServerIds() throws SQLException
    {
        // Works on getAllFoods, so deleted rows and rows with another measureFlag are untouched.
        // Each item goes through IngredientManager.initSyncProperties and is written back with
        // updateFood.
        List<IngredientModel> items = getAllFoods();
        for (int i = 0; i < items.size(); i++)
        {
            IngredientModel item = items.get(i);
            new IngredientManager().initSyncProperties(item);
            updateFood(item);
        }
    }

    public void deleteFoodById(int id)
    {
        RuntimeExceptionDao<IngredientModel, String> dao = getFoodDataDao();
        IngredientModel foodToDelete = dao.queryForId(String.valueOf(id));
        dao.delete(foodToDelete);
    }

    /**
     * Update a user food
     */
    public void updateFood(IngredientModel newFood)
    {
        RuntimeExceptionDao<IngredientModel, String> dao = getFoodDataDao();
        // The user id is stamped before update, which locates the row by the model's id.
        newFood.setUserFkId(loggedUserId);
        dao.update(newFood);
    }

    public long getFoodCount() throws SQLException
    {
        RuntimeExceptionDao<IngredientModel, String> dao = getFoodDataDao();
        // Same measureFlag and deleted filter as getAllFoods but without the userFkId condition;
        // the int size is widened to long on return.
        int count = dao.queryBuilder().where()
                .eq("measureFlag", "0")
                .and()
                .eq("deleted", false)
                .query()
                .size();

        return count;
    }


    /**
     * gets all the food that not sent to the server yet.
     * @return List of user food records
     * @throws java.sql.SQLException
     */
    public List<IngredientModel> getFoodDrinkForSync() throws java.sql.SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);

        RuntimeExceptionDao<IngredientModel, String> dao = dbHelper.getFoodDataDao();
        // deleted is not checked, so rows marked deleted that still need sync are included.
        List<IngredientModel> items = dao.queryBuilder()
                .where()
                .eq("measureFlag", "0")
                .and()
                .eq("syncRequired", true)
                .and()
                .eq("userFkId", loggedUserId)
                .query();

        return items;
    }

    public void addFoodItems(List<IngredientModel> items)
    {
        // Each item is inserted directly rather than through addFood, with the same current user
        // stamp; nothing is returned.
        for (int i = 0; i < items.size(); i++)
        {
            IngredientModel item = items.get(i);
            RuntimeExceptionDao<IngredientModel, String> dao = getFoodDataDao();
            item.setUserFkId(loggedUserId);
            dao.create(item);
        }
    }

    public List<IngredientModel> getFoodItemsWithServerId() throws java.sql.SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<IngredientModel, String> ingredientsDao = dbHelper.getFoodDataDao();

        // The user's own foods that already have a serverId, deleted ones included, so that the
        // sync merge finds every row a server item belongs to.
        List<IngredientModel> foods = ingredientsDao.queryBuilder()
                .where()
                .eq("measureFlag","0")
                .and()
                .isNotNull("serverId")
                .and()
                .eq("userFkId", loggedUserId)
                .query();

        return foods;
    }

    private Context _context;

}
