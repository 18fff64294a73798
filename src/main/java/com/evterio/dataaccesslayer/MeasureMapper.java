/*
 * Reads and writes measurement rows through ORMLite DAOs and scopes most queries to the logged-in
 * user's id, which the constructor loads. Inserting a measure also inserts its food and activity
 * children, each linked back by the new measure id. Deleting a measure through deleteMeasure
 * removes those children first. The "last measure" lookups load candidate rows and then scan them
 * in memory to pick one by finish time or bolus amount. Raw SQL aggregates return the single
 * result cell as a String.
 */
package com.evterio.dataaccesslayer;

import android.content.Context;

import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.managers.MeasureManager;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.ActivityModel;
import com.evterio.ormmodels.IngredientModel;
import com.evterio.ormmodels.MeasureModel;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/***
 *
 * MeasureMapper is CRUD class for Measurement Table
 */
public class MeasureMapper extends OrmDbHelper {

    private Context _context;

    /**
     * Sets the inherited loggedUserId once, so every user-scoped query and every insert or update
     * stamp in this mapper uses the user who was logged in when the mapper was built.
     */
    public MeasureMapper(Context context) throws SQLException {
        super(context);
        _context = context;
        loggedUserId = new UserManager().getLoggedUserId(context);
    }

    public List<MeasureModel> getAllMeasure() throws SQLException {

        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);
        RuntimeExceptionDao<MeasureModel, String> simpleDao = helper.getMeasureDataDao();

        // Soft-deleted rows (deleted = true) are left out, so callers only see live measurements
        // of the current user.
        List<MeasureModel> list = simpleDao.queryBuilder().where().eq("deleted", false)
                .and()
                .eq("userFkId", loggedUserId)
                .query();
        return list;
    }

    public List<MeasureModel> getMeasureForSync() throws SQLException {

        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);
        RuntimeExceptionDao<MeasureModel, String> simpleDao = helper.getMeasureDataDao();

        // The deleted flag is not filtered here, so rows marked deleted but still flagged
        // syncRequired are also returned.
        List<MeasureModel> list = simpleDao.queryBuilder().where().eq("syncRequired", true)
                .and()
                .eq("userFkId", loggedUserId)
                .query();

        return list;
    }


    public MeasureModel getLogById(int id) throws SQLException {
        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);
        RuntimeExceptionDao<MeasureModel, String> simpleDao = helper.getMeasureDataDao();
        // The DAO's id type is String, so the int id is converted before the lookup.
        MeasureModel item = simpleDao.queryForId(String.valueOf(id));
        return item;
    }

    public int addMeasure(MeasureModel measure) throws SQLException {
        RuntimeExceptionDao<MeasureModel, String> dao = getMeasureDataDao();
        measure.setUserFkId(loggedUserId);
        // The parent row is created before the children are attached, because each child takes
        // getMeasureId() as its foreign key.
        dao.create(measure);

        addMeasureFoods(measure);
        addMeasureActivity(measure);

        return measure.getMeasureId();
    }

    // Get List of Enlisted Activities for currently created measure and attach ids
    private void addMeasureActivity(MeasureModel measure) throws SQLException {
        // A null activity list is skipped. Each activity is flagged with measureFlag 1 and
        // inserted through its own ActivityMapper.
        if (measure.getActivities() != null)
            for (int j = 0; j < measure.getActivities().size(); j++) {
                ActivityModel activity = measure.getActivities().get(j);
                activity.setMeasureFkId(measure.getMeasureId());
                activity.setMeasureFlag(1);
                new ActivityMapper(this._context).addActivity(activity);

            }
    }

    // Get List of Enlisted Adhoc Foods for currently created measure and attach ids
    private void addMeasureFoods(MeasureModel measure) throws SQLException {
        // A null food list is skipped. Each ingredient is linked to the measure, flagged with
        // measureFlag 1 and inserted through a new IngredientMapper.
        if (measure.getFood() != null)
            for (int j = 0; j < measure.getFood().size(); j++) {
                IngredientModel food = measure.getFood().get(j);
                food.setMeasureFkId(measure.getMeasureId());
                food.setMeasureFlag(1);
                new IngredientMapper(this._context).addFood(food);
            }
    }

    public MeasureModel getLastMeasure() throws SQLException {
        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);
        RuntimeExceptionDao<MeasureModel, String> simpleDao = helper.getMeasureDataDao();
        MeasureModel lastItem = null;

        List<MeasureModel> items = new ArrayList<MeasureModel>();

        // A query failure is only printed. items then stays the empty list, so the method returns
        // null.
        try {
             items =  simpleDao.queryBuilder().orderBy("measureId", false).where().eq("deleted", false)
                     .and()
                     .eq("userFkId", loggedUserId)
                     .query();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Rows come back sorted by measureId descending, and the scan below keeps the latest
        // finish time. Strict > means a tie keeps the earlier index, which is the higher
        // measureId. Example: finish times 10:00, 12:00, 12:00 give index 1.
        if (items.size() > 0) {
            MeasureModel lastItem1 = items.get(0);
            int indexOfMaxDate = 0;

            long maxMilliseconds = new ISO8601DateTimeLogic().getMilisecondsByISODate(lastItem1.getFinishDateTime());

            for (int i = 0; i < items.size(); i++) {
                MeasureModel item = items.get(i);
                long currentMilliseconds = new ISO8601DateTimeLogic().getMilisecondsByISODate(item.getFinishDateTime());

                // Note: get last record by finish time
                if ((currentMilliseconds > maxMilliseconds)) {
                    maxMilliseconds = currentMilliseconds;
                    indexOfMaxDate = i;
                }

            }

            lastItem = items.get(indexOfMaxDate);

        }

        return lastItem;
    }

    public MeasureModel getLastMeasureWithCorrectionBolus() throws SQLException {
        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);
        RuntimeExceptionDao<MeasureModel, String> simpleDao = helper.getMeasureDataDao();
        MeasureModel lastItem = new MeasureModel();

        // This query filters only on deleted, not on userFkId. Starting the maximum at
        // Long.MIN_VALUE lets any parsed time win, but only rows with a positive correction bolus
        // qualify.
        List<MeasureModel> items = simpleDao.queryBuilder().orderBy("idLog", false).where().eq("deleted", false)
                .query();

        if (items.size() > 0) {
            int indexOfMaxDate = 0;

            long maxMilliseconds = Long.MIN_VALUE;

            for (int i = 0; i < items.size(); i++) {
                MeasureModel item = items.get(i);
                long currentMilliseconds = new ISO8601DateTimeLogic().getMilisecondsByISODate(item.getFinishDateTime());

                // Note: get last record with correction
                if ((currentMilliseconds > maxMilliseconds) & (item.getChosenCorrectionBolus() > 0)) {
                    maxMilliseconds = currentMilliseconds;
                    indexOfMaxDate = i;
                }

            }

            lastItem = items.get(indexOfMaxDate);

        }

        return lastItem;
    }

    public MeasureModel getLastMeasureWithCarbohydratesBolusNew() throws SQLException {
        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);
        RuntimeExceptionDao<MeasureModel, String> simpleDao = helper.getMeasureDataDao();
        MeasureModel lastItem = new MeasureModel();

        List<MeasureModel> items = simpleDao.queryBuilder().orderBy("idLog", false)
                .where()
                .eq("deleted", false)
                .query();

        if (items.size() > 0) {

            int indexOfMaxDate = 0;

            // The starting maximum is taken from the freshly built lastItem, not from a queried
            // row.
            long maxMilliseconds = new ISO8601DateTimeLogic().getMilisecondsByISODate(lastItem.getFinishDateTime());

            for (int i = 0; i < items.size(); i++) {
                MeasureModel item = items.get(i);
                long currentMilliseconds = new ISO8601DateTimeLogic().getMilisecondsByISODate(item.getFinishDateTime());

                // Note: get last record with carbohydrates bolus
                if ((currentMilliseconds > maxMilliseconds) & (item.getChosenCarbohydratesBolus() > 0)) {
                    maxMilliseconds = currentMilliseconds;
                    indexOfMaxDate = i;
                }

            }

            lastItem = items.get(indexOfMaxDate);

        }

        return lastItem;
    }


    public MeasureModel getLastMeasureWithInsulinDose() throws SQLException{
        MeasureModel lastItem = new MeasureModel();

        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);
        RuntimeExceptionDao<MeasureModel, String> simpleDao = helper.getMeasureDataDao();

        // Rows are sorted by idLog descending, so the loop returns the first row in that order
        // with a positive correction bolus. If none has one, it returns the first row. If the
        // table has no live rows, it returns an empty MeasureModel.
        List<MeasureModel> items = simpleDao.queryBuilder().orderBy("idLog", false).where().eq("deleted", false)
                .query();

        if (items.size() > 0) {
            lastItem = items.get(0);

            for (int i = 0; i < items.size(); i++) {
                MeasureModel item = items.get(i);

                if (item.getChosenCorrectionBolus() > 0) {
                    lastItem = item;
                    break;
                }
            }

        }


        return lastItem;


    }

    public MeasureModel getLastMeasureWithCarbohydratesBolus() throws SQLException{
        MeasureModel lastItem = new MeasureModel();

        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);
        RuntimeExceptionDao<MeasureModel, String> simpleDao = helper.getMeasureDataDao();

        // Same pattern as above, but it tests the carbohydrates bolus. The break stops at the
        // highest idLog with a positive value.
        List<MeasureModel> items = simpleDao.queryBuilder().orderBy("idLog", false)
                .where()
                .eq("deleted", false)
                .query();

        if (items.size() > 0) {
            lastItem = items.get(0);

            for (int i = 0; i < items.size(); i++) {
                MeasureModel item = items.get(i);

                if (item.getChosenCarbohydratesBolus() > 0) {
                    lastItem = item;
                    break;
                }
            }

        }

        return lastItem;


    }

    private void deleteAllMeasure(){
        RuntimeExceptionDao<MeasureModel, String> dao = getMeasureDataDao();

        // This removes every row of the user, including soft-deleted ones. Food and activity
        // children are not touched.
        List<MeasureModel> list = dao.queryForEq("userFkId", loggedUserId);
        dao.delete(list);
    }

    public void deleteMeasureById(int id) throws SQLException {

        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);
        RuntimeExceptionDao<MeasureModel, String> dao = helper.getMeasureDataDao();

        // Only the measure row is removed here. Unlike deleteMeasure, its food and activity rows
        // stay.
        MeasureModel item = dao.queryForId(String.valueOf(id));
        dao.delete(item);

    }

    public void deleteMeasure(MeasureModel item) throws SQLException {
        RuntimeExceptionDao<MeasureModel, String> dao = getMeasureDataDao();
        //Delete childs first
        if (item.getFood() != null)
        for (int i = 0; i < item.getFood().size(); i++) {
            int foodId = item.getFood().get(i).getIngredientId();
            new IngredientMapper(this._context).deleteFoodById(foodId);
        }

        if (item.getActivities() != null)
        for (int i = 0; i < item.getActivities().size(); i++) {
            int activityId = item.getActivities().get(i).getActivityId();
            new ActivityMapper(this._context).deleteActivityById(activityId);
        }

        dao.delete(item);
    }


    public long getMeasureCount() throws SQLException {
        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);
        RuntimeExceptionDao<MeasureModel, String> dao = helper.getMeasureDataDao();
        // The count is the size of the fully loaded result list for live rows of the current user.
        return  dao.queryBuilder().where().eq("deleted", false)
                .and().eq("userFkId", loggedUserId)
                .query()
                .size();
    }

    public void updateMeasure(MeasureModel item) {
        // A null item is ignored. Otherwise the row is re-stamped with the current user before the
        // update.
        if (item != null) {
            RuntimeExceptionDao<MeasureModel, String> dao = getMeasureDataDao();
            item.setUserFkId(loggedUserId);
            dao.update(item);
        }
    }

    // Helper function to update measure and add its activities
    public void updateMeasureAndAddActivity(MeasureModel item) throws SQLException {
        RuntimeExceptionDao<MeasureModel, String> dao = getMeasureDataDao();
        item.setUserFkId(loggedUserId);
        dao.update(item);
        // After the update, the item's activity list is inserted as new rows linked to this
        // measure. Calling it twice with the same list inserts the activities twice.
        addMeasureActivity(item);
    }

    public List<MeasureModel> getMeasureByDate(String date) throws SQLException {
        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);
        RuntimeExceptionDao<MeasureModel, String> simpleDao = helper.getMeasureDataDao();

        // The date column is compared as an exact string match, so the caller's format must match
        // how dates are stored.
        List<MeasureModel> items = simpleDao.queryBuilder().where()
                                                .eq("deleted", false)
                                                .and()
                                                .eq("date", date)
                                                .and()
                                                .eq("userFkId", loggedUserId)
                                                .query();

        return items;
    }

    public void deleteToday(String date) throws SQLException{
        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);
        RuntimeExceptionDao<MeasureModel, String> simpleDao = helper.getMeasureDataDao();
        // This matches on date alone: rows of every user are deleted, deleted-flagged or not, and
        // child rows are kept.
        List<MeasureModel> items = simpleDao.queryBuilder().where().eq("date", date).query();
        simpleDao.delete(items);
    }

    public String getMaxGlucoseReadingByDate(String date) throws SQLException {
        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);
        RuntimeExceptionDao<MeasureModel, String> simpleDao = helper.getMeasureDataDao();

        // MAX is an aggregate, so the query returns one row. If no live row has that date, the
        // single cell is SQL NULL. This query does not filter by user.
        GenericRawResults<String[]> rawResults = simpleDao.queryRaw("select max(glucoseReading) from MeasureModel where date = ? and deleted = 0", date);
        List<String[]> values = rawResults.getResults();
        return values.get(0)[0];
    }

    public List<MeasureModel> getTodayMeasure() {
        String currentDate = new ISO8601DateTimeLogic().getCurrentDate();

        List<MeasureModel> todayItems = new ArrayList<>();

        try {
            // A query failure is printed, and an empty list is returned instead of an exception.
            todayItems = getMeasureByDate(currentDate);
        }catch (SQLException e){
            e.printStackTrace();
        }

        return todayItems;
    }

    public MeasureModel getLastTodayMeasure() throws SQLException {
        String currentDate = new ISO8601DateTimeLogic().getCurrentDate();
        MeasureModel todayItem = null;

        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);
        RuntimeExceptionDao<MeasureModel, String> simpleDao = helper.getMeasureDataDao();

        // No orderBy is given, so the "last" item is the final element in the order the database
        // returns.
        List<MeasureModel> todayItems = simpleDao.queryBuilder().where()
                .eq("deleted", false)
                .and()
                .eq("date", currentDate)
                .and()
                .eq("userFkId", loggedUserId)
                .query();

        int itemsSize = todayItems.size();

        if (itemsSize > 0) {
            todayItem = todayItems.get(itemsSize - 1);
        }
        return todayItem;
    }

    public String getUnitsTakenToday() throws SQLException {
        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);

        String todayDate = new ISO8601DateTimeLogic().getCurrentDate();
        RuntimeExceptionDao<MeasureModel, String> simpleDao = helper.getMeasureDataDao();
        // The query sums both bolus columns over today's live rows of the current user, excluding
        // rows whose correctionBolusReset is nonzero. Example: rows with (2 + 3) and (1 + 0) give
        // 6, returned as the text of the single result cell.
        GenericRawResults<String[]> rawResults = simpleDao.queryRaw("select sum(chosenCorrectionBolus + chosenCarbohydratesBolus) from MeasureModel where date = '" + todayDate + "' and deleted = 0 and correctionBolusReset = 0 and userFkId = "+loggedUserId);
        List<String[]> values = rawResults.getResults();
        return values.get(0)[0];
    }

    public void resetIOB(List<MeasureModel> measurementWithResetBolus) throws SQLException {
        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);
        RuntimeExceptionDao<MeasureModel, String> simpleDao = helper.getMeasureDataDao();
        // Each model first has its sync fields set by MeasureManager.updateSyncProperties, then is
        // written back as it stands. The user id is not re-stamped here, unlike updateMeasure.
        for (MeasureModel measureModel : measurementWithResetBolus) {
            new MeasureManager().updateSyncProperties(measureModel);
            simpleDao.update(measureModel);
        }
    }

    public List<MeasureModel> getMeasureWithServerId() throws SQLException {
        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);
        RuntimeExceptionDao<MeasureModel, String> simpleDao = helper.getMeasureDataDao();

        // A row counts as synced with the server when serverId is non-null. Deleted rows are
        // included.
        List<MeasureModel> list = simpleDao.queryBuilder().where()
                .isNotNull("serverId")
                .and()
                .eq("userFkId", loggedUserId)
                .query();
        return list;
    }


    public void addMeasureItems(List<MeasureModel> items) throws SQLException {
        int i = 0;

        // Each item goes through addMeasure, so it is stamped with the current user and its food
        // and activity children are inserted too.
        for (i = 0; i < items.size(); i++) {
            MeasureModel item = items.get(i);
            addMeasure(item);
        }
    }

    public void deleteAll() throws SQLException {

        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);
        RuntimeExceptionDao<MeasureModel, String> dao = helper.getMeasureDataDao();
        // This deletes the current user's measure rows, including soft-deleted ones, but leaves
        // their food and activity rows.
        List<MeasureModel> list = dao.queryForEq("userFkId", loggedUserId);
        dao.delete(list);
    }

    public void resetServerIds() throws SQLException {
        // Only live rows of the current user are reset. Each one gets
        // MeasureManager.initSyncProperties and is then saved through updateMeasure.
        List<MeasureModel> items = getAllMeasure();

        for (int i = 0; i < items.size(); i++) {
            MeasureModel item = items.get(i);
            new MeasureManager().initSyncProperties(item);
            updateMeasure(item);
        }
    }
}
