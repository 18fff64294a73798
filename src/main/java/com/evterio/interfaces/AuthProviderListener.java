/*
 * Callback that hands its receiver a list of authentication provider models.
 */
package com.evterio.interfaces;

import com.evterio.synchronization.accountmodels.AuthProviderModel;

import java.util.List;

public interface AuthProviderListener {

    void setAuthProviders(List<AuthProviderModel> items);
}
