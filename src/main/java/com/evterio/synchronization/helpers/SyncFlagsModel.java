/*
 * Holds one running flag for each sync area (user, general, measurement, activity, ingredient). It
 * also sends an app-wide broadcast that carries an integer sync flag under a fixed action and
 * extra name.
 */
package com.evterio.synchronization.helpers;

import android.content.Context;
import android.content.Intent;

public class SyncFlagsModel {
    /**
     * Receivers must register for this action to get the broadcast from sentBroadcast.
     */
    public static final String SYNC_BROADCAST_ACTION = "com.evterio.sync";
    /**
     * Extra key under which sentBroadcast puts the integer flag; receivers read it with this same
     * key.
     */
    public static final String SYNC_BROADCAST_RECEIVER_NAME = "sync_flag";

    /**
     * All five start false and change only through their setters or resetFlags.
     */
    private boolean isUserSyncRunning;
    private boolean isGeneralSyncRunning;
    private boolean isMeasurementSyncRunning;
    private boolean isActivitySyncRunning;
    private boolean isIngredientSyncRunning;

    public boolean isIngredientSyncRunning() {
        return isIngredientSyncRunning;
    }
    public void setIsIngredientSyncRunning(boolean isIngredientSyncRunning) {
        this.isIngredientSyncRunning = isIngredientSyncRunning;
    }

    public boolean isActivitySyncRunning() {
        return isActivitySyncRunning;
    }
    public void setIsActivitySyncRunning(boolean isActivitySyncRunning) {
        this.isActivitySyncRunning = isActivitySyncRunning;
    }

    public boolean isMeasurementSyncRunning() {
        return isMeasurementSyncRunning;
    }
    public void setIsMeasurementSyncRunning(boolean isMeasurementSyncRunning) {
        this.isMeasurementSyncRunning = isMeasurementSyncRunning;
    }

    public boolean isGeneralSyncRunning() {
        return isGeneralSyncRunning;
    }
    public void setIsGeneralSyncRunning(boolean isGeneralSyncRunning) {
        this.isGeneralSyncRunning = isGeneralSyncRunning;
    }

    public boolean isUserSyncRunning() {
        return isUserSyncRunning;
    }
    public void setIsUserSyncRunning(boolean isUserSyncRunning) {
        this.isUserSyncRunning = isUserSyncRunning;
    }

    /**
     * The flag value is passed through unchanged, and receivers decide what it means.
     */
    public void sentBroadcast(Context context,int sync_flag) {
        Intent intent = new Intent(SYNC_BROADCAST_ACTION);
        intent.setAction(SYNC_BROADCAST_ACTION);
        intent.putExtra(SYNC_BROADCAST_RECEIVER_NAME,sync_flag);
        context.sendBroadcast(intent);
    }

    /**
     * Clears all five flags at once.
     */
    public void resetFlags() {
        setIsUserSyncRunning(false);
        setIsActivitySyncRunning(false);
        setIsGeneralSyncRunning(false);
        setIsIngredientSyncRunning(false);
        setIsMeasurementSyncRunning(false);
    }
}
