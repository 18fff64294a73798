/*
 * Unit system choice, SI or Conventional, each bound to a fixed string that value() returns and
 * fromValue maps back.
 */
package com.evterio.synchronization.webapi;

public enum UnitSystem1 {
  SI("SI"),
  CONVENTIONAL("Conventional");
  private final String value;

  private UnitSystem1(String v) {
    value = v;
  }

  public String value() {
    return value;
  }

  /**
   * Exact match only: "SI" gives SI, while "si" or null throws IllegalArgumentException.
   */
  public static UnitSystem1 fromValue(String v) {
    for (UnitSystem1 c : UnitSystem1.values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}
