package com.evterio.synchronization.interfaces;

/**
 * Interface used to communicate with authorization server
 */
public interface IAuthenticationProvider {

    /**
     * Callbacks that receive the token string from the authorization server.
     */
    void authenticationSuccess(String token);

    void loginSuccess(String token);
}
