/*
 * Gender constants, each bound to a fixed string that value() returns and fromValue maps back.
 */
package com.evterio.synchronization.webapi;

public enum Gender1 {
  UNKNOWN("Unknown"),
  FEMALE("Female"),
  MALE("Male");
  private final String value;

  private Gender1(String v) {
    value = v;
  }

  public String value() {
    return value;
  }

  /**
   * Exact, case-sensitive match: "Female" gives FEMALE, while "female" or null throws
   * IllegalArgumentException.
   */
  public static Gender1 fromValue(String v) {
    for (Gender1 c : Gender1.values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}
