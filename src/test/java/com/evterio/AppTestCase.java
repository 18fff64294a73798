package com.evterio;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;

import com.evterio.activities.MainActivity;
import com.evterio.dataaccesslayer.OrmDbHelper;
import com.evterio.helpers.classes.StaticData;
import com.evterio.synchronization.helpers.SyncFlagsModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Robolectric gives every test a fresh application and data folder but keeps static fields, so the app's
 * process-wide state (database helper, cached user, sync flags, event bus, MainActivity's timer) is cleared after each test,
 * as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private final List<Activity> created = new ArrayList<>();

    /** AsyncTasks do their background work at once; their results wait on the main looper. */
    @Before
    public void runBackgroundWorkAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Lets the main looper run what is due, as the app's screens wait for it. */
    protected static void settle() {
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void watchActivities() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { created.add(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    @After
    public void clearProcessState() throws Exception {
        // MainActivity's statistics timer thread lives until the process ends.
        for (Activity activity : created) {
            if (activity instanceof MainActivity) {
                Timer timer = (Timer) get(activity, "statsTimer");
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
        OrmDbHelper helper = (OrmDbHelper) setStatic(OrmDbHelper.class, "ormDbHelper", null);
        if (helper != null) {
            helper.close();
        }
        StaticData.setUserData(null);
        StaticData.setDrawerItemSelected(0);
        StaticData.setReadingActivity(false);
        setStatic(App.class, "syncFlags", new SyncFlagsModel());
        setStatic(EventBus.class, "defaultInstance", null);
    }

    private static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static Object setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }
}
