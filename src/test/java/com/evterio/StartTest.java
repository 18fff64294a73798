/*
 * Checks which screen the launcher opens: setup step one on a fresh install, and MainActivity with
 * HomeFragment once Screens.setUpTypeOneUser has stored a finished setup.
 */
package com.evterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.evterio.activities.MainActivity;
import com.evterio.fragments.HomeFragment;
import com.evterio.setup.StepOneActivity;

import org.junit.Test;

public class StartTest extends AppTestCase {
    @Test
    public void freshInstallOpensSetupStepOne() {
        Activity shown = Screens.launch();
        assertEquals(StepOneActivity.class, shown.getClass());
    }

    @Test
    public void finishedSetupOpensHome() throws Exception {
        Screens.setUpTypeOneUser();
        Activity shown = Screens.launch();
        assertEquals(MainActivity.class, shown.getClass());
        // Asserting non-null first makes a missing fragment fail as an assertion rather than on
        // getClass.
        assertNotNull(((FragmentActivity) shown).getSupportFragmentManager().findFragmentById(R.id.frame_container));
        assertEquals(HomeFragment.class, ((FragmentActivity) shown).getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());
    }
}
