/*
 * Diabetes categories for a user, each bound to a fixed string that value() returns and fromValue
 * maps back.
 */
package com.evterio.synchronization.webapi;

public enum UserType1 {
  NON_DIABETIC("NonDiabetic"),
  DIABETIC_TYPE_1("DiabeticType1"),
  DIABETIC_TYPE_2("DiabeticType2"),
  PREGNANCY_DIABETES("PregnancyDiabetes");
  private final String value;

  private UserType1(String v) {
    value = v;
  }

  public String value() {
    return value;
  }

  /**
   * Case-sensitive scan: "DiabeticType1" gives DIABETIC_TYPE_1, while "diabetictype1" or null
   * throws IllegalArgumentException.
   */
  public static UserType1 fromValue(String v) {
    for (UserType1 c : UserType1.values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}
