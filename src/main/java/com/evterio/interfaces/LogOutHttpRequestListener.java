/*
 * Callback that delivers the HttpResponseModel of a log-out request.
 */
package com.evterio.interfaces;

import com.evterio.synchronization.helpers.HttpResponseModel;

public interface LogOutHttpRequestListener {

    void setLogOutResponseCode(HttpResponseModel response);
}
