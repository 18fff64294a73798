/*
 * Plain holder for account details, a user name, a registered flag and an authentication provider
 * name, each read and written through a getter and setter pair with no checks.
 */
package com.evterio.synchronization.webapi;

public class AccountInfo1 {

  protected String userName;
  /**
   * Primitive boolean, so it reads false until setHasRegistered is called.
   */
  protected boolean hasRegistered;
  protected String authenticationProvider;

  public String getUserName() {
    return userName;
  }

  public void setUserName(String value) {
    userName = value;
  }

  public boolean isHasRegistered() {
    return hasRegistered;
  }

  public void setHasRegistered(boolean value) {
    hasRegistered = value;
  }

  public String getAuthenticationProvider() {
    return authenticationProvider;
  }

  public void setAuthenticationProvider(String value) {
    authenticationProvider = value;
  }
}
