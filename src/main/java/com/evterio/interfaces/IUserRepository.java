/*
 * Extends IRepository for UserModel with a context-only get and an update that takes a syncData
 * flag.
 */
package com.evterio.interfaces;

import android.content.Context;

import com.evterio.ormmodels.UserModel;

public interface IUserRepository extends IRepository<UserModel>{

    UserModel get(Context context);

    void update(Context context, UserModel object, boolean syncData);
}
