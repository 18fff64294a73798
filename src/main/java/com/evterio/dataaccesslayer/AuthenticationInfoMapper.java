/*
 * Stores authentication info rows in the local ORMLite table, stamping each insert and update with
 * the user id captured when the mapper is built. Lookups go by the key column, and bulk insert and
 * delete work through single-row add or the current user's rows.
 */
package com.evterio.dataaccesslayer;

import android.content.Context;

import com.evterio.managers.UserManager;
import com.evterio.ormmodels.AuthenticationInfoModel;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

public class AuthenticationInfoMapper extends OrmDbHelper
{
    public AuthenticationInfoMapper(Context context) throws SQLException
    {
        super(context);
        _context = context;
        loggedUserId = new UserManager().getLoggedUserId(context);
    }

    public List<AuthenticationInfoModel> getAll() throws java.sql.SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<AuthenticationInfoModel, String> dao =
                dbHelper.getAuthenticationIfoDataDao();
        // queryForAll has no user condition, so entries of all users are returned.
        List<AuthenticationInfoModel> notification = dao.queryForAll();

        return notification;
    }

    public int add(AuthenticationInfoModel notification)
    {
        RuntimeExceptionDao<AuthenticationInfoModel, String> dao =
                getAuthenticationIfoDataDao();

        notification.setUserFkId(loggedUserId);
        dao.create(notification);

        // Read after create, so the returned id is the one the insert assigned.
        return notification.getAuthenticationInfoId();
    }

    public void update(AuthenticationInfoModel oldAuthenticationInfo)
    {
        RuntimeExceptionDao<AuthenticationInfoModel, String> dao =
                getAuthenticationIfoDataDao();

        oldAuthenticationInfo.setUserFkId(loggedUserId);
        dao.update(oldAuthenticationInfo);
    }

    public long getCount()
    {
        RuntimeExceptionDao<AuthenticationInfoModel, String> dao = getAuthenticationIfoDataDao();
        // countOf counts every row in the table, whichever user it belongs to.
        return dao.countOf();
    }

    public AuthenticationInfoModel getByKey(String key) throws SQLException
    {
        OrmDbHelper dbHelper = getDBInstance(_context);
        RuntimeExceptionDao<AuthenticationInfoModel, String> dao =
                dbHelper.getAuthenticationIfoDataDao();

        // With several rows sharing the key the first one returned is used. With no match, get(0)
        // on the empty list throws IndexOutOfBoundsException, so the key must exist.
        AuthenticationInfoModel foundAuth = dao.queryForEq("key", key).get(0);
        return foundAuth;
    }

    public void deleteAll()
    {
        RuntimeExceptionDao<AuthenticationInfoModel, String> dao = getAuthenticationIfoDataDao();
        List<AuthenticationInfoModel> notifications = dao.queryForEq("userFkId", loggedUserId);
        dao.delete(notifications);
    }

    public void addAll(List<AuthenticationInfoModel> authenticationInfoList)
    {
        // A null or empty list does nothing; otherwise each entry goes through add and gets the
        // current user id.
        if(authenticationInfoList == null || authenticationInfoList.size() == 0)
            return;

        for(int i = 0; i < authenticationInfoList.size(); i++)
            add(authenticationInfoList.get(i));
    }

    private Context _context;
}
