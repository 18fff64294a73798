/*
 * Base contract that each repository interface shown extends, declaring an add returning an int.
 */
package com.evterio.storageinterfaces;

import android.content.Context;

public interface IRepository<T> {
    public int add(Context context, T model, boolean syncRequired);
}
