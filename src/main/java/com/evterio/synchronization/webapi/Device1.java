/*
 * Describes a device by serial number and firmware version string; GlucoseMeter1 extends it, and
 * User1 keeps a list of these.
 */
package com.evterio.synchronization.webapi;

public class Device1 {

  protected String serialNumber;
  protected String firmwareVersion;

  public String getSerialNumber() {
    return serialNumber;
  }

  public void setSerialNumber(String value) {
    serialNumber = value;
  }

  public String getFirmwareVersion() {
    return firmwareVersion;
  }

  public void setFirmwareVersion(String value) {
    firmwareVersion = value;
  }
}
