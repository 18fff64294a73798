/*
 * Holds process-wide state for the app. It stores the application instance in a static field
 * during onCreate, owns shared model and flag objects, records device-attachment flags and keeps
 * references to particular activities. On startup it starts crash reporting and analytics only
 * under the condition checked in init. The analytics helpers check for a missing client, so they
 * do nothing when analytics was never started.
 */
package com.evterio;

import android.app.Activity;
import android.app.Application;

import com.evterio.helpermodels.MeasurementModel;
import com.evterio.helpers.classes.NetConnectionManager;
import com.evterio.managers.BuildVariantManager;
import com.evterio.ormmodels.UserModel;
import com.evterio.synchronization.helpers.SyncFlagsModel;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.splunk.mint.Mint;

public class App extends Application
{
    /**
     * Set in onCreate, so getInstance returns null until the platform has created the application.
     */
    private static App instance;
    private MeasurementModel measurement = new MeasurementModel();
    private UserModel userModel = new UserModel();
    /**
     * Static, so this single flags object outlives any App instance and is what getSyncFlags
     * returns.
     */
    private static SyncFlagsModel syncFlags = new SyncFlagsModel();
    private boolean isMicroUsbAttached;
    /**
     * Kept so finish2in1MicroActivity can close this activity later from elsewhere.
     */
    private Activity enterGlucoseActivity;//for 2in1micro
    private Activity mainActivity;
    private MixpanelAPI mixpanel;
    private boolean isSmartDeviceInserted;
    private boolean microUsbAttachedFirstTime;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;

        init();
    }

    public static synchronized App getInstance() {
        return instance;
    }

    // Crash reporting and analytics start only with a connection and in non-debuggable builds
    private void init() {
        NetConnectionManager netCheck = new NetConnectionManager(getApplicationContext());
        boolean isInternetConnection = netCheck.isAvailable();
        boolean isDebuggable = (new BuildVariantManager()).isDebuggable();
        if (isInternetConnection && !isDebuggable){
            Mint.initAndStartSession(getApplicationContext(), "YOUR_MINT_API_KEY");
            initMixPanel();
        }
    }

    private void initMixPanel() {
        try {
            String mixPanelToken = "YOUR_MIXPANEL_TOKEN";
            // If getInstance throws, the exception is only printed and mixpanel stays null, so
            // flushing and tracking silently do nothing.
            mixpanel = MixpanelAPI.getInstance(App.this, mixPanelToken);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void flushMixPanel() {
        try {
            // mixpanel is null when init skipped analytics because there was no connection or the
            // build was debuggable.
            if (mixpanel != null) {
                mixpanel.flush();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void trackScreenView(String screenName) {
        try {
            if (mixpanel != null) {
                // The event name is the screen name plus a suffix, for example "Settings" becomes
                // "Settings - Load".
                mixpanel.track(screenName + " - Load");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public MeasurementModel getMeasure() {
        return measurement;
    }
    public UserModel getUserModel() {
        return userModel;
    }
    public SyncFlagsModel getSyncFlags() {
        return syncFlags;
    }
    public boolean isMicroUsbAttached() {
        return isMicroUsbAttached;
    }
    public void setMicroUsbAttached(boolean mircoUsbAttached) {
        this.isMicroUsbAttached = mircoUsbAttached;
    }

    public void set2in1MicroActivity(Activity activity) {
        this.enterGlucoseActivity = activity;
    }
    public void finish2in1MicroActivity() {
        if (enterGlucoseActivity != null){
            enterGlucoseActivity.finish();
            // Clearing the reference makes a repeated call do nothing instead of finishing the
            // same activity again.
            enterGlucoseActivity = null;
        }

    }

    public Activity getMainActivity() {
        return this.mainActivity;
    }
    public void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public boolean isSmartDeviceInserted() {
        return isSmartDeviceInserted;
    }

    public void setSmartDeviceInserted(boolean smartDeviceInserted) {
        isSmartDeviceInserted = smartDeviceInserted;
    }

    public boolean isMicroUsbAttachedFirstTime() {
        return microUsbAttachedFirstTime;
    }

    public void setMicroUsbAttachedFirstTime(boolean microUsbAttachedFirstTime) {
        this.microUsbAttachedFirstTime = microUsbAttachedFirstTime;
    }
}
