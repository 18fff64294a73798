/*
 * Glycemic index categories, each bound to a fixed string that value() returns and fromValue maps
 * back.
 */
package com.evterio.synchronization.webapi;

public enum GlycemicIndexType1 {
  UNKNOWN("Unknown"),
  LOW("Low"),
  MEDIUM("Medium"),
  HIGH("High");
  private final String value;

  private GlycemicIndexType1(String v) {
    value = v;
  }

  public String value() {
    return value;
  }

  /**
   * Scans values() in declaration order with case-sensitive equals: "Low" gives LOW, while "low",
   * "" or null throws IllegalArgumentException.
   */
  public static GlycemicIndexType1 fromValue(String v) {
    for (GlycemicIndexType1 c : GlycemicIndexType1.values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}
