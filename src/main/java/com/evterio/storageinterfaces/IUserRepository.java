/*
 * Declares the user store: a get keyed by nothing but the Context, an update, and the inherited
 * add.
 */
package com.evterio.storageinterfaces;

import android.content.Context;

import com.evterio.ormmodels.UserModel;

public interface IUserRepository extends IRepository<UserModel> {

    public UserModel get(Context context);
    public void update(Context context, UserModel user, boolean syncRequired);

}
