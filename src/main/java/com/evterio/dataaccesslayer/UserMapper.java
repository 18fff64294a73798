/*
 * Reads and writes user rows, tracks which user is flagged as logged in, and clears or resets data
 * in other tables by delegating to their mappers. Each UserMapper is its own helper instance. add,
 * update, getCount, isLoggedUserExisted and isUserWithServerIdExisted use this instance's cached
 * runtime DAO. getAll, getUserById, getLoggedUser and getUserByServerId go through the shared
 * instance from getDBInstance.
 */
package com.evterio.dataaccesslayer;

import android.content.Context;

import com.evterio.ormmodels.UserModel;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserMapper extends OrmDbHelper {

	private Context _context;

	public UserMapper(Context context) throws SQLException {
		super(context);
		this._context = context;
	}

	public int add(UserModel person) {
		RuntimeExceptionDao<UserModel, String> dao = getUserDataDao();
		dao.create(person);
		// Returns whatever id the model holds after create; ORMLite writes a generated id back
		// into the object when the field is configured that way.
		return person.getUserId();
	}

	public List<UserModel> getAll() throws SQLException {
		OrmDbHelper helper = getDBInstance(_context);
		RuntimeExceptionDao<UserModel, String> simpleDao = helper.getUserDataDao();
		List<UserModel> items = simpleDao.queryForAll();
		return items;
	}

	public void update(UserModel item) {
		RuntimeExceptionDao<UserModel, String> dao = getUserDataDao();
		dao.update(item);
	}

	public long getCount() {
		RuntimeExceptionDao<UserModel, String> dao = getUserDataDao();
		return dao.countOf();
	}

	public UserModel getUserById(int id) throws SQLException {
		OrmDbHelper helper = getDBInstance(_context);
		RuntimeExceptionDao<UserModel, String> simpleDao = helper.getUserDataDao();
		// The DAO is keyed by String, so the int id is converted first; a missing row yields null.
		UserModel item = simpleDao.queryForId(String.valueOf(id));
		return item;

	}

	public UserModel getLoggedUser() throws SQLException {
		OrmDbHelper helper = getDBInstance(_context);
		RuntimeExceptionDao<UserModel, String> simpleDao = helper.getUserDataDao();
		// The query runs once to count and again to fetch, and a stored user is returned only when
		// exactly one row matches. With zero or, say, two flagged rows the result is a new empty
		// UserModel rather than null.
		int count = simpleDao.queryForEq("isLoggedIn", true).size();
		UserModel item = new UserModel();
		if (count == 1) {
			item = simpleDao.queryForEq("isLoggedIn", true).get(0);
		}

		return item;
	}

	public boolean isLoggedUserExisted() {
		RuntimeExceptionDao<UserModel, String> dao = getUserDataDao();
		// Zero matches and more than one match both give false.
		return (dao.queryForEq("isLoggedIn", true).size() == 1);
	}

	public void resetLoggedInFlag() {
		List<UserModel> users = new ArrayList<>();
		try {
			users = getAll();
		}
		catch (SQLException e) {
			// If loading fails, users stays the empty list and no row is updated.
			e.printStackTrace();
		}
		// Each user is written back individually with its flag cleared.
		for (int i = 0; i < users.size(); i++) {
			UserModel user = users.get(i);
			user.setIsLoggedIn(false);
			update(user);
		}
	}

	public void deleteData() throws SQLException {

		// Clears measures, ingredients, activities, authentication info and shares in that order.
		// User rows are left in place, and an exception from one mapper skips the deletions after
		// it.
		MeasureMapper measureMapper = new MeasureMapper(_context);
		measureMapper.deleteAll();

		IngredientMapper foodMapper = new IngredientMapper(_context);
		foodMapper.deleteAllFood();

		ActivityMapper activityMapper = new ActivityMapper(_context);
		activityMapper.deleteAll();

		AuthenticationInfoMapper authInfoMapper = new AuthenticationInfoMapper(_context);
		authInfoMapper.deleteAll();

		MeasurementShareMapper shareMapper = new MeasurementShareMapper(_context);
		shareMapper.deleteAll();

	}

	public void resetServerIds() throws SQLException {
		MeasureMapper measureMapper = new MeasureMapper(_context);
		measureMapper.resetServerIds();

		IngredientMapper foodMapper = new IngredientMapper(_context);
		foodMapper.resetServerIds();

		ActivityMapper activityMapper = new ActivityMapper(_context);
		activityMapper.resetServerIds();
	}

	public boolean isUserWithServerIdExisted(
	        String servedId) {
		RuntimeExceptionDao<UserModel, String> dao = getUserDataDao();
		// True only when exactly one row has this server id.
		return (dao.queryForEq("serverId", servedId).size() == 1);
	}

	public UserModel getUserByServerId(String id) throws SQLException {
		OrmDbHelper helper = getDBInstance(_context);
		// Takes the first match; when no row matches, get(0) throws IndexOutOfBoundsException.
		UserModel item = helper.getUserDataDao().queryForEq("serverId", id).get(0);

		return item;
	}
}
