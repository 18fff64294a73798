/*
 * Holds the access token, its expiry and its type as text; only the access token can be read back,
 * the other two are only written.
 */
package com.evterio.synchronization.accountmodels;

/**
 * Token values read from the fragment of the sign-in redirect URL.
 */
public class AuthTokenModel {

    private String accessToken;
    private String expiresTime;
    private String tokenType;

    public AuthTokenModel(){

    }

    public String getAccessToken() {
        return accessToken;
    }
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
    public void setExpiresTime(String expiresTime) {
        this.expiresTime = expiresTime;
    }
    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

}
