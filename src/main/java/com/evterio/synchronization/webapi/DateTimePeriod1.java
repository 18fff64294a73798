package com.evterio.synchronization.webapi;

/**
 * Start and end of a period as ISO 8601 text.
 */
public class DateTimePeriod1 {

  protected String from;
  protected String to;

  public String getFrom() {
    return from;
  }

  public void setFrom(String value) {
    from = value;
  }

  public String getTo() {
    return to;
  }

  public void setTo(String value) {
    to = value;
  }
}
