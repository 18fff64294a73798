/*
 * Manages correction factor rows of the logged-in user in the local ORMLite database. The user id
 * is captured in the constructor. The list, count and bulk delete filter on it, and inserts and
 * updates stamp it onto the model before writing.
 */
package com.evterio.dataaccesslayer;

import android.content.Context;

import com.evterio.managers.UserManager;
import com.evterio.ormmodels.CorrectionFactorModel;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

public class CorrectionFactorMapper extends OrmDbHelper
{

    public CorrectionFactorMapper(Context context) throws java.sql.SQLException
    {
        super(context);
        _context = context;
        loggedUserId = new UserManager().getLoggedUserId(context);
    }

    public List<CorrectionFactorModel> getAllCorrFactors() throws java.sql.SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<CorrectionFactorModel, String> corrFactorDao = dbHelper.getCorFactorDataDao();
        // Only userFkId is checked, so every row of the current user is returned.
        List<CorrectionFactorModel> corrFactorList = corrFactorDao.queryForEq("userFkId", loggedUserId);

        return corrFactorList;
    }

    public int addCorFactor(CorrectionFactorModel corrFactor) throws java.sql.SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<CorrectionFactorModel, String> dao = dbHelper.getCorFactorDataDao();

        corrFactor.setUserFkId(loggedUserId);
        dao.create(corrFactor);

        return corrFactor.getCorrectionFactorId();
    }

    public void deleteCorFactorById(int id) throws java.sql.SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<CorrectionFactorModel, String> dao = dbHelper.getCorFactorDataDao();
        // The lookup has no user condition, and queryForId yields null when no row has this id.
        CorrectionFactorModel corrFactorToDelete = dao.queryForId(String.valueOf(id));
        dao.delete(corrFactorToDelete);
    }

    public void updateCorFactorByID(CorrectionFactorModel newCorrFactor)
    {
        RuntimeExceptionDao<CorrectionFactorModel, String> dao = getCorFactorDataDao();
        newCorrFactor.setUserFkId(loggedUserId);
        dao.update(newCorrFactor);
    }

    public long getCorFactorCount()
    {
        RuntimeExceptionDao<CorrectionFactorModel, String> dao = getCorFactorDataDao();
        // Counts by loading the current user's rows and taking the list size.
        long count = dao.queryForEq("userFkId", loggedUserId).size();
        return count;
    }

    public boolean areCorrectionFactorExists()
    {
        // True once the current user has at least one row, using the same count as
        // getCorFactorCount.
        return getCorFactorCount() > 0;
    }

    public void addCorrectionFactorItems(List<CorrectionFactorModel> corrList) throws java.sql.SQLException
    {
        // Inserts one row per item through addCorFactor, which fetches the helper again each time;
        // a null list throws NullPointerException at size().
        for (int i = 0; i < corrList.size(); i++)
        {
            CorrectionFactorModel item = corrList.get(i);
            addCorFactor(item);
        }
    }

    public void deleteAll()
    {
        RuntimeExceptionDao<CorrectionFactorModel, String> dao = getCorFactorDataDao();
        List<CorrectionFactorModel> corrFactors = dao.queryForEq("userFkId", loggedUserId);
        dao.delete(corrFactors);
    }

    private Context _context;
}
