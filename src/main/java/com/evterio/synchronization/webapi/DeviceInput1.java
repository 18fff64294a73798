/*
 * Lists device connection types, each constant carrying a fixed string that value() returns and
 * fromValue maps back.
 */
package com.evterio.synchronization.webapi;

public enum DeviceInput1 {
  UNKNOWN("Unknown"),
  HEADPHONE_JACK("HeadphoneJack"),
  CHARGE_JACK("ChargeJack"),
  WIRELESS("Wireless"),
  BLUETOOTH("Bluetooth");
  private final String value;

  private DeviceInput1(String v) {
    value = v;
  }

  public String value() {
    return value;
  }

  /**
   * Linear scan with case-sensitive equals: "Bluetooth" gives BLUETOOTH, while "bluetooth" or null
   * matches nothing and throws.
   */
  public static DeviceInput1 fromValue(String v) {
    for (DeviceInput1 c : DeviceInput1.values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}
