/*
 * Base for notifications, holding the sending User1; MeasurementShare1 extends it.
 */
package com.evterio.synchronization.webapi;

public class NotificationBase1 {

  protected User1 from;

  public User1 getFrom() {
    return from;
  }

  public void setFrom(User1 value) {
    from = value;
  }
}
