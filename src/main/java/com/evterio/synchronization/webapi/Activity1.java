/*
 * Activity record that inherits id, modified and deleted from SyncEntity1 and adds a name and a
 * BigDecimal percentage, both stored exactly as set.
 */
package com.evterio.synchronization.webapi;

import java.math.BigDecimal;

public class Activity1 extends SyncEntity1 {

  protected String name;
  protected BigDecimal percentage;

  public BigDecimal getPercentage() {
    return percentage;
  }

  public void setPercentage(BigDecimal value) {
    percentage = value;
  }

  public String getName() {
    return name;
  }

  public void setName(String value) {
    name = value;
  }
}
