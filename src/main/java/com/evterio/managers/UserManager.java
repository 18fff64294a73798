/*
 * Stores and reads the logged-in user through UserMapper, and flags a user as logged in only after
 * clearing the flag already in the database. Modification time and sync-required are stamped on
 * each write. Getters such as getTargetGlucoseRange read the user cached in StaticData, which
 * setUserData fills, rather than the database. The logged user id and a sync timestamp are kept in
 * shared preferences. SQL errors are printed and swallowed, so methods go on with default values.
 */
package com.evterio.managers;

import android.content.Context;

import com.evterio.dataaccesslayer.UserMapper;
import com.evterio.helpermodels.TargetGlucoseRange;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.helpers.classes.LogManager;
import com.evterio.helpers.classes.SharedPreferencesLogic;
import com.evterio.helpers.classes.StaticData;
import com.evterio.ormmodels.UserModel;
import com.evterio.storageinterfaces.IUserRepository;
import com.evterio.synchronization.mainentrypoint.SyncGeneralManager;

import java.sql.SQLException;

/**
 * Class to provide all UserModel logic
 * 
 */
public class UserManager implements IUserRepository {
    /**
     * Whatever the mapper returns replaces the empty default; on an exception the new empty
     * UserModel is returned instead.
     */
    @Override
    public UserModel get(Context context) {
        UserModel user = new UserModel();
        try {
            UserMapper dbmapper = new UserMapper(context);
            user = dbmapper.getLoggedUser();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return user;

    }

    /**
     * The old logged-in flag is cleared before this user is flagged, then the sync fields are
     * reset, the row is inserted and the id is written to preferences.
     */
    @Override
    public int add(Context context, UserModel user, boolean syncData) {

        boolean loggedUserExisted = false;
        try {
            loggedUserExisted = new UserMapper(context).isLoggedUserExisted();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (loggedUserExisted) {
            try {
                new UserMapper(context).resetLoggedInFlag();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        user.setIsLoggedIn(true);
        initSyncProperties(user);

        // If the insert throws, -1 remains and is both stored under "userId" and returned.
        int userId = -1;
        try {
            UserMapper dbmapper = new UserMapper(context);
            userId = dbmapper.add(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        saveLoggedUserId(context, userId);
        new LogManager().write("Add user: id", String.valueOf(userId));

        return userId;
    }

    /**
     * When no logged user exists, this falls back to add, which flags the object as logged in and
     * clears its server id.
     */
    @Override
    public void update(Context context, UserModel object, boolean syncData) {
        boolean isLoggedUserExisted = false;
        try {
            isLoggedUserExisted = new UserMapper(context).isLoggedUserExisted();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (isLoggedUserExisted) {
            // The sync fields are stamped before the write so the stored row carries the new
            // modified time.
            updateSyncProperties(object);

            try {
                UserMapper dbmapper = new UserMapper(context);
                dbmapper.update(object);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            new LogManager().write(UserManager.class.getName(), "Update user: " + String.valueOf(object.getUserId()));

        } else {
            int userId = this.add(context, object, syncData);
            new LogManager().write(UserManager.class.getName(), "Add user: " + String.valueOf(userId));
        }
        // This runs in both branches, but only starts a sync when syncData is true.
        startSynchronization(context, syncData);
    }

    /**
     * Marks the given user as the logged in user and stores it.
     */
    public void setLoggedUser(Context context, UserModel user) {
        boolean loggedUserExisted = false;
        try {
            loggedUserExisted = new UserMapper(context).isLoggedUserExisted();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (loggedUserExisted) {
            try {
                new UserMapper(context).resetLoggedInFlag();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Unlike add, the server id is kept here, and the row is written with update rather than
        // inserted.
        updateSyncProperties(user);
        user.setIsLoggedIn(true);

        try {
            UserMapper dbmapper = new UserMapper(context);
            dbmapper.update(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        saveLoggedUserId(context, user.getUserId());
    }

    public void startSynchronization(Context context, boolean syncData) {
        if (syncData) {
            new SyncGeneralManager(context).startSyncUserData();
        }
    }

    /**
     * Used by add: it nulls the server id and marks sync required with a UTC modified time.
     * updateSyncProperties does the same but keeps the server id.
     */
    private void initSyncProperties(UserModel user) {
        user.setServerId(null);
        user.setModified(new ISO8601DateTimeLogic().getUTCDateTime());
        user.setSyncRequired(true);
    }

    private void updateSyncProperties(UserModel user) {
        user.setModified(new ISO8601DateTimeLogic().getUTCDateTime());
        user.setSyncRequired(true);
    }

    /**
     * The timestamp is saved under "userTS"; getLastTimeStamp returns null until it has been saved
     * once.
     */
    public void saveTimeStamp(Context context) {
        String currentDateTime = new ISO8601DateTimeLogic().getUTCDateTime();
        new SharedPreferencesLogic().writeToSharedPrefsString(context, "userTS", currentDateTime);
    }

    public String getLastTimeStamp(Context context) {
        return new SharedPreferencesLogic().getSharedPrefString(context, "userTS", null);
    }

    /**
     * This returns the insulin duration from the cached user.
     */
    public int getInsulinSensitivity() {
        return StaticData.getUserData().getInsulinDuration();
    }

    /**
     * whether to track insulin sensitivity
     * 
     * @return true if an insulin duration is set and the user has type 1/pregnancy diabetes
     */
    public boolean isInsulinSensitivityTracked() {
        // A duration of 0 counts as none set.
        boolean insulinDurationNotNone = (StaticData.getUserData().getInsulinDuration() != 0);
        boolean isType1OrPregnancy = new DiabetesTypeManager().isType1OrPregnancyDiabetes();
        return insulinDurationNotNone && isType1OrPregnancy;
    }

    /**
     * @return TargetGlucoseRange object of the user
     */
    public TargetGlucoseRange getTargetGlucoseRange() {
        TargetGlucoseRange targetGlucoseRange = new TargetGlucoseRange();
        targetGlucoseRange.setMaxRange(StaticData.getUserData().getRangeHigh());
        targetGlucoseRange.setMinRange(StaticData.getUserData().getRangeLow());
        return targetGlucoseRange;
    }

    /**
     * @return target glucose level of the user
     */
    public double getTargetGlucoseLevel() {
        return StaticData.getUserData().getTargetGlucoseLevel();
    }

    /**
     * @return UserType value from UserModel
     */
    public int getDiabetesType() {
        return StaticData.getUserData().getUserType();
    }

    /**
     * Check if the logged user has a server id
     */
    public boolean hasUserServerId(Context c) {
        // This loads the user from the database through a new instance, not from the StaticData
        // cache.
        boolean hasUserId = false;
        UserModel userModel = new UserManager().get(c);
        if (userModel != null && userModel.getServerId() != null) {
            hasUserId = true;
        }
        return hasUserId;
    }

    /**
     * Check if user info has to be synch (send to server)
     */
    public boolean isSyncRequired() {
        boolean isSyncRequired = StaticData.getUserData().isSyncRequired();
        return isSyncRequired;
    }

    /**
     * Delete user server id
     */
    public void deleteUserServerId(Context context) {
        // The user is written with syncData false, so no sync starts; if no logged user exists,
        // update adds it instead.
        UserModel user = get(context);
        user.setServerId(null);
        update(context, user, false);
    }

    public void setUserData(UserModel user) {
        StaticData.setUserData(user);
    }

    /**
     * If get fell back to an empty UserModel, that model's default id is returned.
     */
    public int getLoggedUserId(Context context) {
        int userId = get(context).getUserId();
        return userId;
    }

    /**
     * The id is written under the "userId" key, which add and setLoggedUser also use.
     */
    public void saveLoggedUserId(Context context, int id) {
        new SharedPreferencesLogic().writeToSharedPrefsInt(context, "userId", id);
    }

    public boolean isSetupDone(Context context) {
        boolean isSetupDone = get(context).isSetupDone();
        return isSetupDone;
    }

    /**
     * This reads, changes and writes back the stored user, as setSyncFlag and setAuthToken also
     * do; none of them start a sync.
     */
    public void setSetupDone(Context context, boolean setupDone) {
        UserModel user = get(context);
        user.setIsSetupDone(setupDone);
        update(context, user, false);
    }

    public boolean isSyncOn(Context context) {
        boolean isSyncOn = get(context).isSyncOn();
        return isSyncOn;
    }

    public void setSyncFlag(Context context, boolean syncFlag) {
        UserModel user = get(context);
        user.setIsSyncOn(syncFlag);
        update(context, user, false);
    }

    public String getAuthToken(Context context) {
        String authToken = get(context).getAuthToken();
        return authToken;
    }

    public void setAuthToken(Context context, String authToken) {
        UserModel user = get(context);
        user.setAuthToken(authToken);
        update(context, user, false);
    }

    /**
     * Any SQLException is printed and not passed on to the caller.
     */
    public void deleteUserRelatedData(Context context) {
        try {
            new UserMapper(context).deleteData();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void resetServerIdFromEntities(Context context) {
        try {
            new UserMapper(context).resetServerIds();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
