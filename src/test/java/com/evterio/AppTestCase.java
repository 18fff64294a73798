package com.evterio;

import com.evterio.dataaccesslayer.OrmDbHelper;
import com.evterio.helpers.classes.StaticData;
import com.evterio.synchronization.helpers.SyncFlagsModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Robolectric gives every test a fresh application and data folder but keeps static fields, so the app's
 * process-wide state (database helper, cached user, sync flags, event bus) is cleared after each test,
 * as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @After
    public void clearProcessState() throws Exception {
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

    private static Object setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }
}
