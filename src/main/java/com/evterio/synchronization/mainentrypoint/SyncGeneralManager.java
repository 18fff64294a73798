/*
 * Decides whether synchronization may run and starts the Android services that do it. The
 * constructor computes the enabled state once, from the user's sync setting, a stored
 * authentication token and network availability, so a later change in any of these needs a new
 * instance. Each start method reads the running flags from the SyncFlagsModel that App supplies,
 * and sets its own flag after starting its service, so these flags are what block duplicate
 * starts. The full sync is refused while any single-type sync is flagged. Each single-type sync is
 * refused while the full sync or that same type is flagged.
 */
package com.evterio.synchronization.mainentrypoint;

import android.content.Context;
import android.content.Intent;

import com.evterio.App;
import com.evterio.helpers.classes.LogManager;
import com.evterio.helpers.classes.NetConnectionManager;
import com.evterio.managers.UserManager;
import com.evterio.synchronization.helpers.SyncFlagsModel;
import com.evterio.synchronization.managers.AuthenticationTokenManager;
import com.evterio.synchronization.services.ActivitiesSyncService;
import com.evterio.synchronization.services.IngredientsSyncService;
import com.evterio.synchronization.services.MeasurementSyncService;
import com.evterio.synchronization.services.SyncAllDataService;
import com.evterio.synchronization.services.UserSyncService;

/**
 * Main entry point for data synchronization
 */

public class SyncGeneralManager {

    private Context context;
    /**
     * False by default; only checkSyncEnabled sets it to true, and nothing in this class sets it
     * back to false.
     */
    private boolean isSyncEnabled;

    private SyncFlagsModel syncFlags;

    public SyncGeneralManager(Context c) {
        context = c;
        checkSyncEnabled();
        // The cast requires the application class to be App; the flags come from there rather than
        // being created per instance.
        syncFlags = ((App) context.getApplicationContext()).getSyncFlags();
    }

    /**
     * All three conditions must hold. For example, sync on and a token present but no network
     * leaves isSyncEnabled false, and then every start method except
     * startSynchronizationWithoutVerification does nothing. A null context skips the checks and
     * also leaves it false.
     */
    private void checkSyncEnabled() {

        if (context != null) {
            boolean isEnabled = new UserManager().isSyncOn(context);
            // Only the token's nullness is checked, so any non-null stored value, empty or
            // expired, counts as present.
            String hasAuthToken = new AuthenticationTokenManager(context).getAuthenticationToken();
            boolean isInternetConnection = new NetConnectionManager(context).isAvailable();


            new LogManager().write(SyncGeneralManager.class.getName(), "Sync status: " + String.valueOf(isEnabled));
            // Only whether a token exists is logged, never its value.
            new LogManager().write(SyncGeneralManager.class.getName(), "Token: " + (hasAuthToken != null ? "present" : "null"));
            if (isInternetConnection && hasAuthToken != null && isEnabled) {
                isSyncEnabled = true;
            }
        }
    }

    public void startSynchronization() {
        if (isSyncEnabled) {
            boolean isRunning = syncFlags.isGeneralSyncRunning();
            if (!isRunning) {
                // A full sync blocked by a running single-type sync is not queued; it is only
                // logged and dropped.
                boolean areSeparateServiceRunning = areSeparateServiceRunning();
                if (!areSeparateServiceRunning) {
                    // The component class in this explicit intent picks the service to run; the
                    // action string travels along with it.
                    Intent syncService = new Intent("android.intent.action.SYNC", null, context, SyncAllDataService.class);
                    context.startService(syncService);

                    // The flag is set only after startService returns, and nothing in this class
                    // clears it, so it stays set until other code resets it.
                    syncFlags.setIsGeneralSyncRunning(true);
                    new LogManager().write("General service", "Starting");
                } else {
                    new LogManager().write("Separate service", "Running");
                }

            } else {
                new LogManager().write("General service", "Already running");
            }
        }
    }

    /**
     * Skips the enabled check and both running-flag checks, so it starts the full sync even
     * without network or token, and even while a sync is already flagged.
     */
    public void startSynchronizationWithoutVerification(){
        Intent syncService = new Intent("android.intent.action.SYNC", null, context, SyncAllDataService.class);
        context.startService(syncService);
        syncFlags.setIsGeneralSyncRunning(true);
    }

    public void stopAllSyncServices() {

    }

    public void startSyncUserData() {
        // Example: general flag false and user flag false start UserSyncService and set the user
        // flag; general flag true with user flag false only logs "Running".
        if (isSyncEnabled) {
            boolean isRunning = syncFlags.isGeneralSyncRunning();
            boolean isUserServiceRunning = syncFlags.isUserSyncRunning();

            if (!isRunning && !isUserServiceRunning) {
                Intent service = new Intent("android.intent.action.SYNC", null, context, UserSyncService.class);
                context.startService(service);

                syncFlags.setIsUserSyncRunning(true);
                new LogManager().write("User service", "Starting");
            } else {
                new LogManager().write("User service", "Running");
            }
        }
    }

    public void startSyncActivityData() {
        // Same gate as the user sync, with the activity flag: either a running full sync or a
        // running activity sync blocks it.
        if (isSyncEnabled) {
            boolean isRunning = syncFlags.isGeneralSyncRunning();
            boolean isActivityServiceRunning = syncFlags.isActivitySyncRunning();

            if (!isRunning && !isActivityServiceRunning) {
                Intent service = new Intent("android.intent.action.SYNC", null, context, ActivitiesSyncService.class);
                context.startService(service);

                syncFlags.setIsActivitySyncRunning(true);
                new LogManager().write("Activity service", "Starting");
            } else {
                new LogManager().write("Activity service", "Running");
            }
        }
    }

    public void startSyncIngredientData() {
        // Same gate, with the ingredient flag in place of the user flag.
        if (isSyncEnabled) {
            boolean isRunning = syncFlags.isGeneralSyncRunning();
            boolean isIngredientServiceRunning = syncFlags.isIngredientSyncRunning();

            if (!isRunning && !isIngredientServiceRunning) {
                Intent service = new Intent("android.intent.action.SYNC", null, context, IngredientsSyncService.class);
                context.startService(service);

                syncFlags.setIsIngredientSyncRunning(true);
                new LogManager().write("Ingredient service", "Starting");
            } else {
                new LogManager().write("Ingredient service", "Running");
            }
        }
    }

    public void startSyncMeasurementData() {
        // Same gate, with the measurement flag in place of the user flag.
        if (isSyncEnabled) {

            boolean isRunning = syncFlags.isGeneralSyncRunning();
            boolean isMeasureServiceRunning = syncFlags.isMeasurementSyncRunning();

            if (!isRunning && !isMeasureServiceRunning) {
                Intent service = new Intent("android.intent.action.SYNC", null, context, MeasurementSyncService.class);
                context.startService(service);

                syncFlags.setIsMeasurementSyncRunning(true);
                new LogManager().write("Measurement service", "Starting");
            } else {
                new LogManager().write("Measurement service", "Running");
            }
        }
    }

    /**
     * All four flags are read and logged on one line before being ORed, so one flagged type is
     * enough to return true.
     */
    private boolean areSeparateServiceRunning() {
        boolean isActivityRunning = syncFlags.isActivitySyncRunning();
        boolean isIngredientRunning = syncFlags.isIngredientSyncRunning();
        boolean isMeasurementRunning = syncFlags.isMeasurementSyncRunning();
        boolean isUserServiceRunning = syncFlags.isUserSyncRunning();

        new LogManager().write("Separate service", "Activity: " + String.valueOf(isActivityRunning) + " Ingredient " + String.valueOf(isIngredientRunning) + " Measurement " + String.valueOf(isMeasurementRunning) + " User " + String.valueOf(isUserServiceRunning));

        return isActivityRunning || isIngredientRunning || isMeasurementRunning || isUserServiceRunning;
    }
}
