/*
 * Stores and reads measurement-share records for the logged-in user, whose id the constructor
 * loads once. New records are stamped with that id, and reads and bulk deletes filter on it.
 * Records still flagged isShared = false are returned separately so they can be handled and then
 * saved back through update.
 */
package com.evterio.dataaccesslayer;

import android.content.Context;

import com.evterio.managers.UserManager;
import com.evterio.ormmodels.MeasurementShareModel;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

/**
 * CRUD class for measurement share logs of the logged user
 */
public class MeasurementShareMapper extends OrmDbHelper {

    private Context _context;

    /**
     * Sets the inherited loggedUserId, which add stamps onto new records and the reads and
     * deleteAll filter on.
     */
    public MeasurementShareMapper(Context context) throws SQLException {
        super(context);

        _context = context;
        loggedUserId = new UserManager().getLoggedUserId(context);
    }

    public int add(MeasurementShareModel model) {
        RuntimeExceptionDao<MeasurementShareModel, String> dao = getShareLogDataDao();
        model.setUserFkId(loggedUserId);
        dao.create(model);
        // The id is read after create has run on the model, so the caller gets the id of the
        // inserted record.
        return model.getMeasurementShareId();
    }

    public long getCount() {
        RuntimeExceptionDao<MeasurementShareModel, String>  dao = getShareLogDataDao();
        // The count is the size of the fully loaded list of the user's records, not a SQL COUNT.
        return dao.queryForEq("userFkId", loggedUserId).size();
    }

    public List<MeasurementShareModel> getAll() throws SQLException {
        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);
        RuntimeExceptionDao<MeasurementShareModel, String> simpleDao = helper.getShareLogDataDao();

        List<MeasurementShareModel> list = simpleDao.queryForEq("userFkId", loggedUserId);

        return list;
    }

    /**
     * This method is to fetch non-shared share-logs
     */
    public List<MeasurementShareModel> getDataForShare() throws SQLException {
        OrmDbHelper helper = OrmDbHelper.getDBInstance(this._context);
        RuntimeExceptionDao<MeasurementShareModel, String> simpleDao = helper.getShareLogDataDao();

        // Only records of the current user whose isShared flag is false are returned.
        List<MeasurementShareModel> list = simpleDao.queryBuilder().where().eq("isShared", false)
                .and()
                .eq("userFkId", loggedUserId)
                .query();

        return list;
    }

    public void update(MeasurementShareModel item) throws SQLException {
        OrmDbHelper helper = OrmDbHelper.getDBInstance( this._context);
        RuntimeExceptionDao<MeasurementShareModel, String> simpleDao = helper.getShareLogDataDao();
        // The record is written as given. Unlike add, it is not re-stamped with the current user's
        // id.
        simpleDao.update(item);
    }

    public void deleteAll(){
        RuntimeExceptionDao<MeasurementShareModel, String> dao = getShareLogDataDao();
        // Only the current user's records are removed.
        List<MeasurementShareModel> list = dao.queryForEq("userFkId", loggedUserId);
        dao.delete(list);
    }

}
