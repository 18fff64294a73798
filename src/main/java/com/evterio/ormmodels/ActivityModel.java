package com.evterio.ormmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Activity row owned by one user through userFkId. measureFlag 0 marks an item of the user's
 * activity list, 1 a copy attached to the measurement measureFkId.
 */
@DatabaseTable(tableName = "ActivityModel")
public class ActivityModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int activityId;
    @DatabaseField
    private String name;
    /**
     * -1 means no percentage (type 2 or not diabetic); otherwise 1 to 100.
     */
    @DatabaseField
    private int percentage;
    @DatabaseField
    private int measureFlag;
    @DatabaseField
    private int measureFkId;
    @DatabaseField
    private int userFkId;
    @DatabaseField
    private boolean syncRequired;
    @DatabaseField
    private String modified;
    @DatabaseField
    private String serverId;
    @DatabaseField
    private boolean deleted;
    /**
     * Not stored, so it is false after every query.
     */
    private boolean isChecked;

    /**
     * The database layer builds loaded rows through this constructor.
     */
    public ActivityModel() {

    }

    public ActivityModel(String name, int percentage) {
        super();
        this.name = name;
        this.percentage = percentage;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public void setMeasureFlag(int measureFlag) {
        this.measureFlag = measureFlag;
    }

    public void setMeasureFkId(int measureFkId) {
        this.measureFkId = measureFkId;
    }

    public void setUserFkId(int userFkId) {
        this.userFkId = userFkId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isSyncRequired() {
        return syncRequired;
    }

    public void setSyncRequired(boolean syncRequired) {
        this.syncRequired = syncRequired;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public String toString() {
        // The search filters of the activity lists match against this text.
        return "ActivityModel [name=" + name + "]";
    }

}
