/*
 * Opens the app's SQLite database through ORMLite. It creates the eight entity tables when the
 * file is first made, and drops then recreates all of them when the schema version changes.
 * Callers get a shared process-wide helper from getDBInstance, or subclasses build their own
 * through the protected constructor. For each entity the helper lazily creates and caches two
 * DAOs: a checked one that throws SQLException and a runtime one whose operations throw unchecked
 * exceptions. close releases the connections and clears every cached DAO, so a getter called
 * afterwards builds a new one.
 */
package com.evterio.dataaccesslayer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evterio.helpers.classes.LogManager;
import com.evterio.ormmodels.ActivityModel;
import com.evterio.ormmodels.AuthenticationInfoModel;
import com.evterio.ormmodels.CorrectionFactorModel;
import com.evterio.ormmodels.IngredientModel;
import com.evterio.ormmodels.MealModel;
import com.evterio.ormmodels.MeasureModel;
import com.evterio.ormmodels.MeasurementShareModel;
import com.evterio.ormmodels.UserModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class OrmDbHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file for my application
	private static final String DATABASE_NAME = "inrange.db";
	/**
	 * Shared instance handed out by getDBInstance; it stays null until the first call and is not
	 * reset by close.
	 */
	protected static OrmDbHelper ormDbHelper = null;
	/**
	 * Passed to the superclass; raising it makes onUpgrade run on the next open, which drops every
	 * table and so discards all stored rows.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Each DAO field below is null until its getter first runs, and close sets it back to null.
	 */
	private Dao<UserModel, String> userDao = null;
	private Dao<IngredientModel, String> foodDao = null;
	private Dao<ActivityModel, String> activityDao = null;
	private Dao<MeasureModel, String> measureDao = null;
	private Dao<MealModel, String> mealDao = null;
	private Dao<CorrectionFactorModel, String> corFactorDao = null;
	private Dao<MeasurementShareModel, String> shareLogDao = null;
	private Dao<AuthenticationInfoModel, String> authenticationInfoDao = null;
	private RuntimeExceptionDao<UserModel, String> userRuntimeDao = null;
	private RuntimeExceptionDao<IngredientModel, String> foodRuntimeDao = null;
	private RuntimeExceptionDao<ActivityModel, String> activityRuntimeDao = null;
	private RuntimeExceptionDao<MeasureModel, String> measureRuntimeDao = null;
	private RuntimeExceptionDao<MealModel, String> mealRuntimeDao = null;
	private RuntimeExceptionDao<CorrectionFactorModel, String> corFactorRuntimeDao = null;
	private RuntimeExceptionDao<MeasurementShareModel, String> shareLogRuntimeDao = null;
	private RuntimeExceptionDao<AuthenticationInfoModel, String> authenticationInfoRuntimeDao = null;
	protected int loggedUserId = -1;
	private Context _context;

	protected OrmDbHelper(Context context) throws SQLException {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		_context = context;
	}

	/**
	 * Get the shared helper, constructing it on first use.
	 */
	public static OrmDbHelper getDBInstance(Context context) throws SQLException {
		// Only the first caller's context is used; later calls return the existing helper whatever
		// context they pass. The application context is stored so the long-lived static instance
		// is not tied to a short-lived component.
		if (ormDbHelper == null) {
			ormDbHelper = new OrmDbHelper(context.getApplicationContext());
		}
		return ormDbHelper;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
		}
	}

	/**
	 * This is called when the database is first created. Usually you should
	 * call createTable statements here to create the tables that will store
	 * your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			LogManager logManager = new LogManager();
			logManager.write(OrmDbHelper.class.getName(), "onCreate");

			// Tables are created in this fixed order. An SQLException stops the remaining
			// creations and is rethrown below as an unchecked exception, since this override
			// cannot declare checked exceptions.
			TableUtils.createTable(connectionSource, UserModel.class);
			TableUtils.createTable(connectionSource, IngredientModel.class);
			TableUtils.createTable(connectionSource, ActivityModel.class);
			TableUtils.createTable(connectionSource, MeasureModel.class);
			TableUtils.createTable(connectionSource, MealModel.class);
			TableUtils.createTable(connectionSource, CorrectionFactorModel.class);
			TableUtils.createTable(connectionSource, MeasurementShareModel.class);
			TableUtils.createTable(connectionSource, AuthenticationInfoModel.class);
		}
		catch (SQLException e) {
			LogManager logManager = new LogManager();
			logManager.writeError(OrmDbHelper.class.getName(), "Can't create database" +e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * This is called when your application is upgraded and it has a higher
	 * version number. This allows you to adjust the various data to match the
	 * new version number.
	 */

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			LogManager logManager = new LogManager();
			logManager.write(OrmDbHelper.class.getName(), "onUpgrade");

			// The true argument tells ORMLite to ignore errors, so a missing table does not abort
			// the upgrade. oldVersion and newVersion are not consulted: every upgrade drops all
			// eight tables and their data before onCreate rebuilds them.
			TableUtils.dropTable(connectionSource, UserModel.class, true);
			TableUtils.dropTable(connectionSource, IngredientModel.class, true);
			TableUtils.dropTable(connectionSource, ActivityModel.class, true);
			TableUtils.dropTable(connectionSource, MeasureModel.class, true);
			TableUtils.dropTable(connectionSource, MealModel.class, true);
			TableUtils.dropTable(connectionSource, CorrectionFactorModel.class, true);
			TableUtils.dropTable(connectionSource, MeasurementShareModel.class, true);
			TableUtils.dropTable(connectionSource, AuthenticationInfoModel.class, true);

			// after we drop the old databases, we create the new ones
			onCreate(db, connectionSource);
		}
		catch (SQLException e) {
			Log.e(OrmDbHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fetches the checked DAO from ORMLite on first call and caches it in the field; the same
	 * pattern repeats for every entity. getDao may throw SQLException, which the public getters
	 * pass on to the caller.
	 */
	public Dao<UserModel, String> getUserDao() throws SQLException {
		if (userDao == null) {
			userDao = getDao(UserModel.class);
		}
		return userDao;
	}

	/**
	 * Runtime counterpart of getUserDao, cached in a separate field. Its operations wrap
	 * SQLException in an unchecked exception, so callers such as the mappers need no try blocks.
	 */
	protected RuntimeExceptionDao<UserModel, String> getUserDataDao() {
		if (userRuntimeDao == null) {
			userRuntimeDao = getRuntimeExceptionDao(UserModel.class);
		}
		return userRuntimeDao;
	}

	public Dao<IngredientModel, String> getFoodDao() throws SQLException {
		if (foodDao == null) {
			foodDao = getDao(IngredientModel.class);
		}
		return foodDao;
	}

	protected RuntimeExceptionDao<IngredientModel, String> getFoodDataDao() {
		if (foodRuntimeDao == null) {
			foodRuntimeDao = getRuntimeExceptionDao(IngredientModel.class);
		}
		return foodRuntimeDao;
	}

	public Dao<ActivityModel, String> getActivityDao() throws SQLException {
		if (activityDao == null) {
			activityDao = getDao(ActivityModel.class);
		}
		return activityDao;
	}

	protected RuntimeExceptionDao<ActivityModel, String> getActivityDataDao() {
		if (activityRuntimeDao == null) {
			activityRuntimeDao = getRuntimeExceptionDao(ActivityModel.class);
		}
		return activityRuntimeDao;
	}

	public Dao<MeasureModel, String> getMeasureDao() throws SQLException {
		if (measureDao == null) {
			measureDao = getDao(MeasureModel.class);
		}
		return measureDao;
	}

	protected RuntimeExceptionDao<MeasureModel, String> getMeasureDataDao() {
		if (measureRuntimeDao == null) {
			measureRuntimeDao = getRuntimeExceptionDao(MeasureModel.class);
		}
		return measureRuntimeDao;
	}

	public Dao<MealModel, String> getMealDao() throws SQLException {
		if (mealDao == null) {
			mealDao = getDao(MealModel.class);
		}
		return mealDao;
	}

	protected RuntimeExceptionDao<MealModel, String> getMealDataDao() {
		if (mealRuntimeDao == null) {
			mealRuntimeDao = getRuntimeExceptionDao(MealModel.class);
		}
		return mealRuntimeDao;
	}

	public Dao<CorrectionFactorModel, String> getCorrFactorDao() throws SQLException {
		if (corFactorDao == null) {
			corFactorDao = getDao(CorrectionFactorModel.class);
		}
		return corFactorDao;
	}

	protected RuntimeExceptionDao<CorrectionFactorModel, String> getCorFactorDataDao() {
		if (corFactorRuntimeDao == null) {
			corFactorRuntimeDao = getRuntimeExceptionDao(CorrectionFactorModel.class);
		}
		return corFactorRuntimeDao;
	}

	public Dao<MeasurementShareModel, String> getShareLogDao() throws SQLException {
		if (shareLogDao == null) {
			shareLogDao = getDao(MeasurementShareModel.class);
		}
		return shareLogDao;
	}

	protected RuntimeExceptionDao<MeasurementShareModel, String> getShareLogDataDao() {
		if (shareLogRuntimeDao == null) {
			shareLogRuntimeDao = getRuntimeExceptionDao(MeasurementShareModel.class);
		}
		return shareLogRuntimeDao;
	}

	public Dao<AuthenticationInfoModel, String> getAuthenticationIfoDao() throws SQLException {
		if (authenticationInfoDao == null) {
			authenticationInfoDao = getDao(AuthenticationInfoModel.class);
		}
		return authenticationInfoDao;
	}

	protected RuntimeExceptionDao<AuthenticationInfoModel, String> getAuthenticationIfoDataDao() {
		if (authenticationInfoRuntimeDao == null) {
			authenticationInfoRuntimeDao = getRuntimeExceptionDao(AuthenticationInfoModel.class);
		}
		return authenticationInfoRuntimeDao;
	}

	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close() {
		// The superclass is closed first, then all sixteen cached DAO fields are set to null. A
		// later getter call therefore fetches a new DAO instead of returning one cached before the
		// close.
		super.close();
		foodRuntimeDao = null;
		foodDao = null;
		activityRuntimeDao = null;
		activityDao = null;
		measureRuntimeDao = null;
		measureDao = null;
		mealRuntimeDao = null;
		mealDao = null;
		corFactorRuntimeDao = null;
		corFactorDao = null;
		userRuntimeDao = null;
		userDao = null;
		shareLogRuntimeDao = null;
		shareLogDao = null;
		authenticationInfoDao = null;
		authenticationInfoRuntimeDao = null;
	}
}
