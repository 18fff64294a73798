/*
 * Generic store contract with one method, add, which takes a context, an object and a syncData
 * flag and returns an int.
 */
package com.evterio.interfaces;

import android.content.Context;

public interface IRepository<T> {

    int add(Context context, T object, boolean syncData);

}
