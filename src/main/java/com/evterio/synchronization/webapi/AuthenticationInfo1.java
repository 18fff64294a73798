/*
 * Pairs a provider name with a provider key; both strings are stored as given with no validation,
 * so either may stay null.
 */
package com.evterio.synchronization.webapi;

public class AuthenticationInfo1 {

  protected String providerName;
  protected String providerKey;

  public String getProviderName() {
    return providerName;
  }

  public void setProviderName(String value) {
    providerName = value;
  }

  public String getProviderKey() {
    return providerKey;
  }

  public void setProviderKey(String value) {
    providerKey = value;
  }
}
