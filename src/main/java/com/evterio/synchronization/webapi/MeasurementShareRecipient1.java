/*
 * Holds one recipient email address, stored without validation.
 */
package com.evterio.synchronization.webapi;

public class MeasurementShareRecipient1 {

  protected String email;

  public String getEmail() {
    return email;
  }

  public void setEmail(String value) {
    email = value;
  }
}
