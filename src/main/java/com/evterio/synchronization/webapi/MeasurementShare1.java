/*
 * Notification that shares measurements: it inherits the sending User1 from NotificationBase1 and
 * adds a DateTimePeriod1, a recipient list and a measurement list. Both list getters create an
 * empty ArrayList when the field is null, so they never return null. The setters store the given
 * list reference as is, and after a null set the next get starts a fresh list.
 */
package com.evterio.synchronization.webapi;

import java.util.ArrayList;
import java.util.List;

public class MeasurementShare1 extends NotificationBase1 {

  protected DateTimePeriod1 period;
  protected List<MeasurementShareRecipient1> recipients;
  protected List<Measurement1> measurements;

  public DateTimePeriod1 getPeriod() {
    return period;
  }

  public void setPeriod(DateTimePeriod1 value) {
    period = value;
  }

  public List<MeasurementShareRecipient1> getRecipients() {
    if (recipients == null) {
      recipients = new ArrayList<MeasurementShareRecipient1>();
    }
    return recipients;
  }

    public void setRecipients(List<MeasurementShareRecipient1> recipients) {
        this.recipients = recipients;
    }

    public List<Measurement1> getMeasurements() {
    if (measurements == null) {
      measurements = new ArrayList<Measurement1>();
    }
    return measurements;
  }

    public void setMeasurements(List<Measurement1> measurements) {
        this.measurements = measurements;
    }
}
