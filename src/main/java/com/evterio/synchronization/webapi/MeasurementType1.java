/*
 * Timing of a measurement relative to eating, each constant bound to a fixed string that value()
 * returns.
 */
package com.evterio.synchronization.webapi;

public enum MeasurementType1 {
  FASTING("Fasting"),
  BEFORE_MEAL("BeforeMeal"),
  AFTER_MEAL("AfterMeal");
  private final String value;

  private MeasurementType1(String v) {
    value = v;
  }

  public String value() {
    return value;
  }

  /**
   * Case-sensitive match: "BeforeMeal" gives BEFORE_MEAL, while "beforemeal" or null throws
   * IllegalArgumentException.
   */
  public static MeasurementType1 fromValue(String v) {
    for (MeasurementType1 c : MeasurementType1.values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}
