/*
 * Callback that delivers the HttpResponseModel of a user data sync request.
 */
package com.evterio.interfaces;

import com.evterio.synchronization.helpers.HttpResponseModel;

public interface SyncRequestListener {

    void setSyncUserDataResponseCode(HttpResponseModel response);
}
