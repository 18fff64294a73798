package com.evterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evterio.enums.GenderType;
import com.evterio.enums.WeightUnitType;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.UserModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Settings jobs: my profile (J13), my diabetes (J14), about (J15), and the rules they rest on. */
public class SettingsTest extends AppTestCase {
    private static final int MY_PROFILE = 0, MY_DIABETES = 1, ABOUT = 2;
    private Activity main;

    /** From a set-up type 1 user's start: drawer, Settings, then the given section row. */
    private Activity openSettings(int row) throws Exception {
        Screens.setUpTypeOneUser();
        main = Screens.launch();
        main.findViewById(R.id.drawer_settings).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        ((ViewGroup) main.findViewById(R.id.fragment_settings_linear_layout)).getChildAt(row).performClick();
        Activity screen = Screens.next(main);
        settle();
        return screen;
    }

    /** Lets the app's background tasks finish and the main thread run what they posted. */
    private static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static void clickRow(Activity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        settle();
    }

    private static void press(android.app.Dialog dialog, int button) throws InterruptedException {
        ((AlertDialog) dialog).getButton(button).performClick();
        settle();
    }

    private static UserModel storedUser() {
        return new UserManager().get(RuntimeEnvironment.getApplication());
    }

    @Test
    public void myProfile() throws Exception {
        Activity profile = openSettings(MY_PROFILE);

        clickRow(profile, 0);
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nameDialog.findViewById(R.id.editTextDialogUserInput)).setText("Maria Novak");
        press(nameDialog, DialogInterface.BUTTON_POSITIVE);

        // A cancelled date dialog, then a date picked in the next one.
        clickRow(profile, 1);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        clickRow(profile, 1);
        DatePickerDialog dateDialog = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        dateDialog.updateDate(1990, 6, 5);
        press(dateDialog, DialogInterface.BUTTON_POSITIVE);

        clickRow(profile, 2);
        clickRow(profile, 3);

        assertTrue(Screens.visibleTexts(profile).containsAll(java.util.Arrays.asList("maria novak", "5 july 1990")));
        UserModel user = storedUser();
        assertEquals("maria novak", user.getFullName());
        assertEquals("1990-7-5", user.getDateBirth());
        assertEquals(GenderType.MALE.ordinal(), user.getGender());
        assertEquals(WeightUnitType.OUNCE.ordinal(), user.getWeightUnit());

        profile.onBackPressed();
        Screens.finishTo(main, profile);
    }
}
