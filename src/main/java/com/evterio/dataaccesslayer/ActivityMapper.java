/*
 * Reads and writes activity rows in the local ORMLite database for the logged-in user. The
 * constructor captures that user's id once. Most queries then filter on userFkId, and every create
 * and update stamps that id onto the row first. List queries also require measureFlag "0", and the
 * sync queries narrow further to rows marked syncRequired or holding a serverId. DAO failures
 * surface as runtime exceptions from RuntimeExceptionDao, while the where/query builder steps
 * declare SQLException.
 */
package com.evterio.dataaccesslayer;

import android.content.Context;

import com.evterio.managers.ActivityManager;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.ActivityModel;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: Class that has activity related methods
 */
public class ActivityMapper extends OrmDbHelper
{

    public ActivityMapper(Context context) throws java.sql.SQLException
    {
        super(context);
        _context = context;
        // Read only once, so a mapper kept across a change of user still filters and stamps with
        // the earlier user's id.
        loggedUserId = new UserManager().getLoggedUserId(context);
    }

    public List<ActivityModel> getAllActivities() throws SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<ActivityModel, String> activitiesDao = dbHelper.getActivityDataDao();

        // The flag is compared as the text "0", and rows with deleted set to true are left out,
        // giving the current user's visible non-measure activities.
        List<ActivityModel> activities = activitiesDao.queryBuilder()
                .where()
                .eq("measureFlag", "0").and()
                .eq("deleted", false).and()
                .eq("userFkId", loggedUserId)
                .query();

        return activities;
    }

    public List<ActivityModel> getActivitiesForSync() throws SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<ActivityModel, String> activitiesDao = dbHelper.getActivityDataDao();

        // deleted is not checked here, so rows marked deleted that are still flagged syncRequired
        // are included.
        List<ActivityModel> activities = activitiesDao.queryBuilder()
                .where()
                .eq("measureFlag","0").and()
                .eq("syncRequired",true).and()
                .eq("userFkId", loggedUserId)
                .query();

        return activities;
    }

    public List<ActivityModel> getActivitiesWithServerId() throws SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<ActivityModel, String> activitiesDao = dbHelper.getActivityDataDao();

        // Rows whose serverId is SQL NULL are excluded; deleted rows are included.
        List<ActivityModel> activities = activitiesDao.queryBuilder()
                .where().eq("measureFlag", "0").and()
                .isNotNull("serverId").and()
                .eq("userFkId", loggedUserId)
                .query();

        return activities;
    }

    public List<ActivityModel> getMeasureActivities(int measureId) throws SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<ActivityModel, String> activitiesDao = dbHelper.getActivityDataDao();

        // The int id is compared as text: for measureId 42 the condition is measureFkId = "42" and
        // the current user.
        List<ActivityModel> activities = activitiesDao.queryBuilder().where().eq("measureFkId", String.valueOf(measureId)).and().eq("userFkId", loggedUserId).query();

        return activities;
    }

    public int getMeasureActivitiesCount(int measureId) throws SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<ActivityModel, String> activitiesDao = dbHelper.getActivityDataDao();

        // Uses the same filter as getMeasureActivities; the count is the size of the loaded list.
        int result = activitiesDao.queryBuilder().
                where().eq("measureFkId", String.valueOf(measureId)).and().eq("userFkId", loggedUserId).query().size();

        return result;
    }

    public ActivityModel getActivityById(int id) throws SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<ActivityModel, String> activityDao = dbHelper.getActivityDataDao();
        // The DAO key type is String, hence the conversion; queryForId yields null when no row has
        // that id, and no user check applies.
        ActivityModel foundActivity = activityDao.queryForId(String.valueOf(id));

        return foundActivity;
    }

    public int addActivity(ActivityModel activityToAdd)
    {
        RuntimeExceptionDao<ActivityModel, String> dao = getActivityDataDao();
        // Overwrites any userFkId already on the model, so the row is always stored for the
        // current user.
        activityToAdd.setUserFkId(loggedUserId);
        dao.create(activityToAdd);

        // Read after create, so it reflects the key the insert assigned.
        return activityToAdd.getActivityId();
    }

    public void deleteAll()
    {
        RuntimeExceptionDao<ActivityModel, String> dao = getActivityDataDao();
        // Only the current user's rows are loaded and deleted.
        List<ActivityModel> activities = dao.queryForEq("userFkId", loggedUserId);
        dao.delete(activities);
    }

    public void resetServerIds() throws SQLException
    {
        // Goes through getAllActivities, so only the current user's non-deleted, measureFlag "0"
        // rows are touched; each is passed to ActivityManager.initSyncProperties and written back
        // with one update per row.
        List<ActivityModel> activities = getAllActivities();
        for (int i = 0; i < activities.size(); i++)
        {
            ActivityModel activity = activities.get(i);
            new ActivityManager().initSyncProperties(activity);
            updateActivityByID(activity);
        }
    }

    public void deleteActivityById(int id)
    {
        RuntimeExceptionDao<ActivityModel, String> dao = getActivityDataDao();
        ActivityModel activityToDelete = dao.queryForId(String.valueOf(id));
        dao.delete(activityToDelete);
    }

    /**
     * Update a user activity
     */
    public void updateActivityByID(ActivityModel newActivity)
    {
        // The user id is stamped before update, which locates the row by the model's id.
        RuntimeExceptionDao<ActivityModel, String> dao = getActivityDataDao();
        newActivity.setUserFkId(loggedUserId);
        dao.update(newActivity);
    }

    public long getActivitiesCount() throws SQLException
    {
        RuntimeExceptionDao<ActivityModel, String> dao = getActivityDataDao();

        // Same measureFlag and deleted filter as getAllActivities but without the userFkId
        // condition; the list size is returned as long.
        int count = dao.queryBuilder()
                .where()
                .eq("measureFlag", "0").and()
                .eq("deleted", false)
                .query()
                .size();

        return count;
    }

    public List<ActivityModel> getItemsById(ArrayList<Integer> ids) throws SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<ActivityModel, String> modelDao = dbHelper.getActivityDataDao();
        List<ActivityModel> selectedActivities = new ArrayList<ActivityModel>();
        // Lookups run in the order of ids, one entry per id. For ids [3, 7, 3] the result holds
        // three entries, with null for any id that has no row. An empty list gives an empty
        // result.
        for (int i = 0; i < ids.size(); i++)
        {
            ActivityModel item = modelDao.queryForId(String.valueOf(ids.get(i)));
            selectedActivities.add(item);
        }

        return selectedActivities;
    }

    public void addActivities(List<ActivityModel> activities)
    {
        // Each item goes through addActivity and is inserted separately; if one insert throws, the
        // items before it stay stored.
        for(int i = 0; i < activities.size(); i++)
        {
            ActivityModel activity = activities.get(i);
            addActivity(activity);
        }
    }

    /**
     * Used by the query methods to obtain the helper through getDBInstance.
     */
    private Context _context;

}
