/*
 * Declares the authentication info store: a lookup by string key, a full listing, and the
 * inherited add.
 */
package com.evterio.storageinterfaces;

import android.content.Context;

import com.evterio.ormmodels.AuthenticationInfoModel;

import java.util.List;

public interface IAuthenticationInfoRepository extends IRepository<AuthenticationInfoModel> {

    public AuthenticationInfoModel get(Context context, String key);

    public List<AuthenticationInfoModel> getAll(Context context);

}
