/*
 * Holds account details: a user name, an authentication provider name and whether the account has
 * registered, set through either constructor or the setters. The accessors are plain field reads
 * and writes with no validation.
 */
package com.evterio.synchronization.accountmodels;

public class AccountInfoModel {

    private String UserName;
    private String AuthenticationProvider;
    private boolean HasRegistered;

    public AccountInfoModel(){

    }

    /**
     * Arguments are stored exactly as given, so null strings stay null.
     */
    public AccountInfoModel(String UserName, String AuthenticationProvider, boolean HasRegistered){
        this.UserName = UserName;
        this.AuthenticationProvider = AuthenticationProvider;
        this.HasRegistered = HasRegistered;
    }

    public String getUsername() {
        return UserName;
    }
    public void setUsername(String username) {
        UserName = username;
    }
    public boolean isHasRegistered() {
        return HasRegistered;
    }
    public void setHasRegistered(boolean hasRegistered) {
        HasRegistered = hasRegistered;
    }
    public String getAuthenticationProvider() { return AuthenticationProvider; }
    public void setAuthenticationProvider(String authenticationProvider) {
            AuthenticationProvider = authenticationProvider;
    }

}
