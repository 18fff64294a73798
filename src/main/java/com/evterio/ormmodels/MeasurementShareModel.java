/*
 * Maps a share record to a row of the MeasurementShareModel table through OrmLite: a recipient,
 * from and to strings, sync and shared flags, and a user id, with plain accessors.
 */
package com.evterio.ormmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "MeasurementShareModel")
public class MeasurementShareModel implements Serializable {

    /**
     * The database assigns this key on insert; it stays 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int measurementShareId;
    @DatabaseField
    private String recipient;
    /**
     * From and to are stored as given; nothing here parses them or checks that from comes before
     * to.
     */
    @DatabaseField
    private String from;
    @DatabaseField
    private String to;
    @DatabaseField
    private boolean syncRequired;
    @DatabaseField
    private int userFkId;
    @DatabaseField
    private boolean isShared;

    /**
     * OrmLite needs this no-argument constructor to create objects for loaded rows.
     */
    public MeasurementShareModel() {

    }

    /**
     * Leaves syncRequired and isShared false and userFkId 0; callers set them through the setters.
     */
    public MeasurementShareModel(String recipient, String from, String to) {
        super();
        this.recipient = recipient;
        this.from = from;
        this.to = to;
    }

    public int getMeasurementShareId() {
        return measurementShareId;
    }

    public void setMeasurementShareId(int measurementShareId) {
        this.measurementShareId = measurementShareId;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public boolean isSyncRequired() {
        return syncRequired;
    }

    public void setSyncRequired(boolean syncRequired) {
        this.syncRequired = syncRequired;
    }

    public boolean isShared() {
        return isShared;
    }

    /**
     * The argument isSended goes straight into the isShared field that isShared() returns.
     */
    public void setShared(boolean isSended) {
        this.isShared = isSended;
    }

    public int getUserFkId() {
        return userFkId;
    }

    public void setUserFkId(int userFkId) {
        this.userFkId = userFkId;
    }

}
