package com.evterio.synchronization.webapi;

import java.math.BigDecimal;

/**
 * Not a SyncEntity1, so it carries no id or deleted flag. A value of -1 means no correction
 * factor was used.
 */
public class CorrectionFactor1 {

  protected BigDecimal value;

  public BigDecimal getValue() {
    return value;
  }

  public void setValue(BigDecimal value) {
    this.value = value;
  }
}
