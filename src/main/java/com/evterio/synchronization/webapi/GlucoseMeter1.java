/*
 * Device1 with an added DeviceInput1 input type, which is null until set.
 */
package com.evterio.synchronization.webapi;

public class GlucoseMeter1 extends Device1 {

  protected DeviceInput1 inputType;

  public DeviceInput1 getInputType() {
    return inputType;
  }

  public void setInputType(DeviceInput1 value) {
    inputType = value;
  }
}
