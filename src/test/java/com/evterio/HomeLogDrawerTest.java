/*
 * Exercises Home, the logbook and the drawer through the real screens, on top of measurements
 * written straight to the database by save, which follows the wizard's result screen. Home's
 * statistics are gathered by swiping the pager and matched with assertShows as runs of consecutive
 * visible texts. The logbook tests open an older day, tap chart points placed by tapReading, and
 * check the detail view, the picker for several readings in one hour, notes, the bolus cycle and
 * deletion. The drawer test visits each section and then the double-back exit.
 */
package com.evterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.evterio.activities.MainActivity;
import com.evterio.dataaccesslayer.IngredientMapper;
import com.evterio.dataaccesslayer.MeasureMapper;
import com.evterio.enums.MealType;
import com.evterio.helpermodels.MeasurementModel;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.managers.MealManager;
import com.evterio.managers.MeasureManager;
import com.evterio.ormmodels.ActivityModel;
import com.evterio.ormmodels.IngredientModel;
import com.evterio.ormmodels.MeasureModel;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomeLogDrawerTest extends AppTestCase {

    @Test
    public void home() throws Exception {
        Screens.setUpTypeOneUser();
        MainActivity main = (MainActivity) Screens.launch();
        settle();
        // Before any measurement exists, Home shows only the first-measurement prompt.
        assertTrue(Screens.visibleTexts(main).contains("hi anna, take your first measurement to get started."));

        // A fasting 5.0 now and a 10.0 before 60 g of bread. The test expects the 10.0 to carry
        // 2.0 U of correction and 3.0 U for its 30 g of carbohydrates, 5.0 U in all. The day's
        // average is (5.0 + 10.0) / 2 = 7.5, with one of the two readings in range.
        save(5.0, null, 0);
        save(10.0, null, 60);
        // Reopening Home through the drawer reloads its statistics with the new readings.
        drawer(main, R.id.drawer_measure);
        List<String> shown = swipeThroughStatistics(main);
        assertShows(shown, "last measurement", "10.0", "mmol/L", "just now");
        assertShows(shown, "Correction insulin on board", "2.0", "U", "Time remaining");
        assertShows(shown, "Carbohydrate insulin on board", "3.0", "U", "Time remaining");
        assertShows(shown, "All-day average blood glucose", "7.5", "mmol/L", "In range", "50", "%");
        assertShows(shown, "Insulin units taken today", "5.0", "U", "Carbohydrates taken today", "30.0", "g");

        main.findViewById(R.id.home_fragment_reset_bolus).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to reset the active insulin bolus to zero?", shadowOf(dialog).getMessage().toString());
        // Confirming clears both insulin-on-board values and the day's insulin total, but not the
        // carbohydrates, and flags each of today's rows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        shown = swipeThroughStatistics(main);
        // No value text now sits between the titles, since assertShows needs the run to be
        // consecutive.
        assertShows(shown, "Correction insulin on board", "Time remaining");
        assertShows(shown, "Carbohydrate insulin on board", "Time remaining");
        assertShows(shown, "Insulin units taken today", "Carbohydrates taken today", "30.0", "g");
        for (MeasureModel measure : new MeasureManager().getTodayItems(main)) {
            assertTrue(measure.isCorrectionBolusReset());
        }
    }

    @Test
    public void logbook() throws Exception {
        Screens.setUpTypeOneUser();
        save(6.0, null, 0);
        // Forty days back always falls in an earlier month, so these readings form a month group
        // apart from today's reading.
        String day = daysAgo(40);
        ActivityModel walking = new ActivityModel();
        walking.setName("walking");
        walking.setPercentage(20);
        MeasureModel walk = save(5.0, day + "T08:15:00Z", 0, walking);
        // Notes are added after the save, through the mapper's update.
        walk.setNotes("Walk in the Park");
        new MeasureMapper(RuntimeEnvironment.getApplication()).updateMeasure(walk);
        int id = save(10.0, day + "T12:40:00Z", 60).getMeasureId();
        MainActivity main = (MainActivity) Screens.launch();
        drawer(main, R.id.drawer_log);
        String today = new ISO8601DateTimeLogic().getDateAsString(main, daysAgo(0));
        String month = new ISO8601DateTimeLogic().getMonthAndYearAsString(main, day);
        // Today's reading has its own group; the older month shows 50%, matching one of its two
        // readings.
        assertShows(Screens.visibleTexts(main), today);
        assertShows(Screens.visibleTexts(main), month, "50%");

        Activity detail = openDay(main);
        assertShows(Screens.visibleTexts(detail), "tap a point on the graph to see that measurement.");
        // Readings are found by hour, so 08:15 is tapped at hour 8; that reading shows its walking
        // activity instead of None.
        tapReading(detail, 8, 5.0);
        settle();
        assertShows(Screens.visibleTexts(detail), "Activity", "walking");
        assertFalse(Screens.visibleTexts(detail).contains("None"));
        tapReading(detail, 12, 10.0);
        settle();
        List<String> shown = Screens.visibleTexts(detail);
        assertShows(shown, "12:40 - Before meal", "10.0", "mmol/L", "Insulin bolus", "5.0", "U", "Correction factor", "2.0");
        assertShows(shown, "bread, 60.0 g", "30.0", "g", "Activity", "None");
        assertEquals("Walk in the Park", new MeasureMapper(detail).getLogById(walk.getMeasureId()).getNotes()); // shown, not edited
        View bolus = detail.findViewById(R.id.activity_log_detail_insulin_bolus_layout);
        // Each tap on the bolus row moves through the total, the correction part and the
        // carbohydrate part.
        bolus.performClick();
        assertShows(Screens.visibleTexts(detail), "Correction insulin bolus", "2.0", "U");
        bolus.performClick();
        assertShows(Screens.visibleTexts(detail), "Carbohydrate insulin bolus", "3.0", "U");
        // Moving to the other reading and back resets the cycle.
        tapReading(detail, 8, 5.0);
        settle();
        tapReading(detail, 12, 10.0);
        settle();
        bolus.performClick(); // the cycle starts again from the total
        assertShows(Screens.visibleTexts(detail), "Correction insulin bolus", "2.0", "U");

        ((EditText) detail.findViewById(R.id.activity_log_detail_notes_text)).setText("After pizza");
        // Leaving the detail saves the typed notes, which are stored in lower case.
        detail.onBackPressed();
        Screens.finishTo(main, detail);
        settle();
        assertEquals("after pizza", new MeasureMapper(main).getLogById(id).getNotes());

        detail = openDay(main);
        assertShows(Screens.visibleTexts(detail), "12:40 - Before meal", "10.0");
        assertTrue(Screens.visibleTexts(detail).contains("after pizza"));
        // Deleting keeps the row but flags it deleted and due for sync; the month's percentage
        // becomes 100%, from its one remaining reading.
        detail.findViewById(R.id.activity_log_detail_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Screens.finishTo(main, detail);
        settle();
        MeasureModel deleted = new MeasureMapper(main).getLogById(id);
        assertTrue(deleted.isDeleted() && deleted.isSyncRequired());
        assertShows(Screens.visibleTexts(main), month, "100%");
    }

    @Test
    public void readingsOfOneHourArePickedFromAList() throws Exception {
        Screens.setUpTypeOneUser();
        save(6.0, null, 0);
        String day = daysAgo(40);
        // Two readings fall in the same hour, so tapping hour 8 opens the picker list instead of
        // showing one reading.
        save(5.0, day + "T08:10:00Z", 0);
        save(7.0, day + "T08:40:00Z", 0);
        MainActivity main = (MainActivity) Screens.launch();
        drawer(main, R.id.drawer_log);
        Activity detail = openDay(main);
        tapReading(detail, 8, 7.0);
        settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The list is the dialog's only content view, so it is the first child of
        // android.R.id.content.
        ListView readings = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, readings.getCount());
        // Picking row 1 closes the list and shows the 08:40 reading.
        readings.performItemClick(null, 1, 1);
        settle();
        assertFalse(picker.isShowing());
        assertShows(Screens.visibleTexts(detail), "08:40 - Fasting", "7.0");
        // the list is open when the screen is rebuilt, as when the device turns: it closes
        tapReading(detail, 8, 7.0);
        settle();
        picker = ShadowDialog.getLatestDialog();
        // The rebuilt picker has no items, so it dismisses itself and no new dialog appears.
        detail.recreate();
        settle();
        assertFalse(picker.isShowing());
        assertEquals(picker, ShadowDialog.getLatestDialog());
    }

    @Test
    public void drawerAndExit() throws Exception {
        Screens.setUpTypeOneUser();
        MainActivity main = (MainActivity) Screens.launch();
        // The titles are in the same order as the items.
        int[] items = {R.id.drawer_log, R.id.drawer_food, R.id.drawer_activity, R.id.drawer_settings};
        String[] titles = {"logbook", "my food and drinks", "my activities", "settings"};
        for (int i = 0; i < items.length; i++) {
            drawer(main, items[i]);
            assertEquals(titles[i], Screens.visibleTexts(main).get(0));
            main.onBackPressed();
            // 400 ms lets the drawer close and Home return before its title is read.
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            settle();
            assertEquals("evterio", Screens.visibleTexts(main).get(0));
        }

        // on Home, a second back within 2 s exits; the exit ends the process (MainActivity.onDestroy)
        main.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        // 2.1 s is past the 2 s window, so the next back only starts a new window; 1.5 s later the
        // back falls inside it and finishes.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Destroy is driven explicitly so that the exit's process kill can be checked.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Expands the month of the older readings in the logbook and opens its day. */
    static Activity openDay(MainActivity main) throws InterruptedException {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.log_expadable_listview);
        // With the groups collapsed, flat position 0 is today's group and 1 is the older month;
        // expanding the month puts its day at position 2.
        list.performItemClick(list.getChildAt(1), 1, 0);
        settle();
        list.performItemClick(list.getChildAt(2), 2, 0);
        Activity detail = Screens.next(main);
        settle();
        return detail;
    }

    static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        // Local date as yyyy-MM-dd; callers append a time such as T08:15:00Z for save.
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /** Taps the point of the reading taken at the given hour on the log detail's day chart (axis 0 to 20). */
    static void tapReading(Activity detail, int hour, double glucose) {
        View chart = detail.findViewById(R.id.linechart);
        // Example: hour 12 and glucose 10.0 on a 240 × 200 chart give x = 120 and y = 200 × (1 −
        // 0.5) = 100.
        float x = hour * chart.getWidth() / 24f;
        float y = chart.getHeight() * (1 - (float) glucose / 20);
        // A down and an up at the same point make a tap on that point.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps a drawer item and lets the drawer close and the new screen load. */
    static void drawer(MainActivity main, int item) throws InterruptedException {
        // Calls the drawer's click handler directly instead of opening the drawer.
        main.onClickLeftMenuItem(main.findViewById(item));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        settle();
    }

    /** Swipes the Home statistics pager from its first page to its last and returns every text shown on the way. */
    static List<String> swipeThroughStatistics(Activity main) throws InterruptedException {
        ViewPager pager = (ViewPager) main.findViewById(R.id.home_stats_view_pager);
        List<String> shown = new ArrayList<>();
        // Each page is selected and settled in turn, so the texts of every page are collected.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            settle();
            shown.addAll(Screens.visibleTexts(main));
        }
        return shown;
    }

    static void assertShows(List<String> shown, String... run) {
        // Example: ["a", "b", "c"] matches the run "a", "b" but not "a", "c"; the failure message
        // shows both lists.
        assertTrue(shown + " shows " + Arrays.asList(run), Collections.indexOfSubList(shown, Arrays.asList(run)) >= 0);
    }

    /**
     * Stores a measurement as the wizard's result screen does: the wizard's model, the suggested bolus from
     * MeasureManager.getBolus, prepared by MeasureManager and saved with addAndAddActivity. A null time is a
     * measurement taken now; otherwise it is one added for the past (yyyy-MM-ddTHH:mm:ssZ, local time). A
     * positive bread intake (grams) makes it a before-meal measurement with that food.
     */
    static MeasureModel save(double glucose, String pastDateTime, double breadGrams, ActivityModel... activities) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MeasurementModel measure = new MeasurementModel();
        // A new ArrayList, not the fixed-size view that Arrays.asList returns.
        measure.setActivities(new ArrayList<>(Arrays.asList(activities)));
        measure.setBlodSugarLevel(glucose);
        // Fixed target and correction factor, so the expected bolus figures in the tests stay the
        // same.
        measure.setTargetGlucoseLevel(6.0);
        measure.setCorrectionFactor(2.0);
        // Fasting unless food is added below.
        measure.setMealType(MealType.FASTING.ordinal());
        if (breadGrams > 0) {
            // bread, the fifth default food: 15 g of carbohydrates in 30 g
            IngredientModel bread = new IngredientMapper(context).getItemsById(new ArrayList<>(Collections.singletonList(5))).get(0);
            // The portion in grams; 60 g of bread gives the 30 g of carbohydrates the tests
            // expect.
            bread.setUsualPortion(breadGrams);
            measure.setMealType(MealType.BEFORE.ordinal());
            // The first stored meal is attached to the before-meal measurement.
            measure.setMeal(new MealManager().getAllMeals(context).get(0));
            measure.setFoods(new ArrayList<>(Collections.singletonList(bread)));
        }
        if (pastDateTime == null) {
            measure.setStartMeasureDateTime(new ISO8601DateTimeLogic().getNowDateTime());
        } else {
            measure.setAddedForPast(true);
            measure.setPastDateTime(pastDateTime);
        }
        MeasureManager manager = new MeasureManager();
        // The dose comes from the wizard model, before it is turned into the row that gets stored.
        double dose = manager.getBolus(measure);
        MeasureModel log = manager.prepareMeasureDataToAdd(measure);
        // the result screen's chosen bolus: the correction part, at most the suggested one before a meal and
        // never negative, and the rest of the dose for the carbohydrates
        double correction = Math.max(0, breadGrams > 0 ? Math.min(dose, log.getSuggestedCorrectionBolus()) : dose);
        // Example: with a dose of 5.0 and a suggested correction of 2.0, correction is min(5.0,
        // 2.0) = 2.0 and the carbohydrate part is 3.0. Without food, the whole dose, floored at 0,
        // counts as correction.
        log.setChosenCorrectionBolus(correction);
        log.setChosenCarbohydratesBolus(dose - correction);
        log.setActivities(measure.getActivities());
        manager.addAndAddActivity(context, log);
        return log;
    }
}
