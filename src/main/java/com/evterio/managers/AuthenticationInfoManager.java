/*
 * Reads and writes AuthenticationInfoModel records through AuthenticationInfoMapper and offers
 * sorting and binary search by key. Failures are printed and swallowed. On failure, getAll returns
 * null, get returns a newly constructed model, add returns -1, and addItems simply returns. The
 * syncData flag passed to add is ignored.
 */
package com.evterio.managers;

import android.content.Context;

import com.evterio.dataaccesslayer.AuthenticationInfoMapper;
import com.evterio.ormmodels.AuthenticationInfoModel;
import com.evterio.storageinterfaces.IAuthenticationInfoRepository;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AuthenticationInfoManager implements IAuthenticationInfoRepository {

    @Override
    public List<AuthenticationInfoModel> getAll(Context context) {
        List<AuthenticationInfoModel> items = null;
        if (context == null) return items;
        try {
            items = new AuthenticationInfoMapper(context).getAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    @Override
    public AuthenticationInfoModel get(Context context, String key) {
        // Pre-filled so that a lookup which throws returns a blank model; a successful lookup
        // replaces it with whatever getByKey returns.
        AuthenticationInfoModel authenticationInfo = new AuthenticationInfoModel();
        try {
            authenticationInfo = new AuthenticationInfoMapper(context).getByKey(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return authenticationInfo;
    }

    @Override
    public int add(Context context, AuthenticationInfoModel object, boolean syncData) {
        int id = -1;
        try {
            id = new AuthenticationInfoMapper(context).add(object);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    public void addItems(Context context, List<AuthenticationInfoModel> items) {
        try {
            new AuthenticationInfoMapper(context).addAll(items);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void sortItemsAscByKey(List<AuthenticationInfoModel> items) {
        Collections.sort(items, new AuthenticationComparatorByKey());
    }

    /**
     * Needs items sorted by sortItemsAscByKey, with every key non-null. Returns the index or
     * -(insertion point)-1; for example, keys [a, c] searched for d give -3.
     */
    public int getItemIndex(String key, List<AuthenticationInfoModel> items) {
        AuthenticationInfoModel searchedItem = new AuthenticationInfoModel();
        searchedItem.setKey(key);
        int index = Collections.binarySearch(items, searchedItem,
                new AuthenticationComparatorByKey());
        return index;
    }

    private class AuthenticationComparatorByKey implements Comparator<AuthenticationInfoModel> {
        @Override
        public int compare(AuthenticationInfoModel c1, AuthenticationInfoModel c2) {
            return c1.getKey().compareTo(c2.getKey());
        }
    }
}
