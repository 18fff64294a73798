/*
 * Callbacks that each deliver an HttpResponseModel, one per request kind: account info, user data
 * fetch, user data sync, log out and register.
 */
package com.evterio.interfaces;

import com.evterio.synchronization.helpers.HttpResponseModel;

public interface HttpRequestListener {

    void setAccountInfoResponseCode(HttpResponseModel response);

    void setGetUserDataHttpResponse(HttpResponseModel response);

    void setSyncUserDataResponseCode(HttpResponseModel response);

    void setLogOutResponseCode(HttpResponseModel response);

    void setRegisterResponseCode(HttpResponseModel response);
}
