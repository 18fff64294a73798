/*
 * Drives the measurement wizard screen by screen as a user would, started from the Home button and
 * from the logbook's add button, then checks what is stored and what is shown. Each test sets up
 * the type one user, stores an earlier fasting correction so that recent insulin exists, and
 * launches Home through Screens. After each click or typed text the main looper is run so posted
 * work takes effect. Screens.next fetches the screen an action started, and Screens.finishTo is
 * called when a screen is done, before its caller is checked. The static helpers have package
 * access and are also called from InsulinDoseRulesTest.
 */
package com.evterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evterio.dataaccesslayer.ActivityMapper;
import com.evterio.dataaccesslayer.IngredientMapper;
import com.evterio.dataaccesslayer.MealMapper;
import com.evterio.enums.MealType;
import com.evterio.managers.ActivityManager;
import com.evterio.managers.MealManager;
import com.evterio.managers.MeasureManager;
import com.evterio.ormmodels.ActivityModel;
import com.evterio.ormmodels.MealModel;
import com.evterio.ormmodels.MeasureModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The measurement wizard as a person runs it: from Home and from the logbook. */
public class MeasurementWizardTest extends AppTestCase {


    @Test
    public void beforeMealReadingWithFoodAndActivityIsSuggestedAndSaved() throws Exception {
        Screens.setUpTypeOneUser();
        storeFastingCorrection(90, 2.0); // 55 % of it, 1.1 U, is still on board
        // Running carries a 20 % cut. Swimming is stored with -1, meaning no percentage, which the
        // search step below relies on.
        new ActivityManager().add(app(), new ActivityModel("Running", 20), false);
        new ActivityManager().add(app(), new ActivityModel("Swimming", -1), false);
        MealModel breakfast = new MealManager().getAllMeals(app()).get(0);
        breakfast.setCarbohydratesFactor(-1); // not set yet: asked for on the way
        // Written back so the wizard finds the breakfast factor unset and opens the factor screen.
        new MealMapper(app()).updateMealByID(breakfast);
        Activity home = Screens.launch();

        home.findViewById(R.id.fragment_home_btn_new_measure).performClick();
        Activity glucose = Screens.next(home);
        // 40 is outside the 2.0 to 32.0 mmol/L range, so the tap on next keeps the screen and
        // shows the message.
        type(glucose, R.id.activity_enter_glucose_level_value, "40");
        next(glucose);
        assertTrue(shows(glucose, "Glucose level should be between 2.0 and 32.0 mmol/L"));
        type(glucose, R.id.activity_enter_glucose_level_value, "10.0"); // a whole "dd.d" goes on by itself
        Activity reading = Screens.next(glucose);
        // Stepping up by 0.1 and back down checks both buttons and leaves 10.0 for the arithmetic
        // that follows.
        reading.findViewById(R.id.activity_reading_new_increment_sugar_value).performClick();
        assertEquals("10.1", text(reading, R.id.activity_reading_new_blood_sugar_value));
        reading.findViewById(R.id.activity_reading_new_decrement_sugar_value).performClick();
        next(reading); // before meal follows a fasting reading; the one correction factor, 2.0, is taken
        Activity food = Screens.next(reading);

        food.findViewById(R.id.activity_food_add_food_drink).performClick();
        Activity myFood = Screens.next(food);
        ListView foods = myFood.findViewById(R.id.food_wizard_listview);
        foods.performItemClick(foods.getChildAt(1), 1, 1); // apple, banana, ...: the banana asks how much
        idle();
        // The intake field belongs to the clicked row, so it is found inside that row's view and
        // not the activity's.
        type(foods.getChildAt(1), R.id.food_drink_intake_value, "140");
        foods.getChildAt(1).findViewById(R.id.food_drink_intake_accept).performClick();
        idle();
        assertTrue(shows(myFood, "140.0 g"));
        next(myFood);
        Screens.finishTo(food, myFood);
        assertTrue(shows(food, "30.0")); // grams of carbohydrate: 140 g at 15 g per 70 g
        next(food);
        // Because breakfast had no factor, the wizard stops on a screen that names the meal and
        // asks for one.
        Activity factor = Screens.next(food);
        assertTrue(shows(factor, "Breakfast"));
        // 10 g per unit, so 30 g of carbohydrate needs 3.0 U.
        type(factor, R.id.carbo_factor_value, "10");
        next(factor);
        Screens.finishTo(food, factor);

        Activity result = Screens.next(food);
        // (10.0 - 6.0) / 2.0 + 30 / 10 = 5.0, less the 1.1 U on board
        assertEquals("3.9", text(result, R.id.activity_result_insulin_dose_value));
        // The dose before any activity is 4.0 U once the 1.1 U on board is taken off.
        result.findViewById(R.id.activity_result_add_activity).performClick();
        Activity activities = Screens.next(result);
        ListView list = activities.findViewById(R.id.activity_indexable_listview);
        // Picking the first row, Running, and accepting keeps its stored 20 %.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        list.getChildAt(0).findViewById(R.id.my_activity_select_accept).performClick();
        idle();
        // found by a search, an activity without a percentage opens in the reused first row with an empty field
        type(activities, R.id.activity_my_activities_search_edit, "swim");
        // The filter runs on its own thread, so the list is polled until the single match shows.
        awaitFilter(list, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        // The row view just used for Running is reused, and the field must still come up empty and
        // not keep the 20 %.
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.my_activity_select_duration_value)).getText().toString());
        type(activities, R.id.activity_my_activities_search_edit, "");
        // Clearing the search and waiting for both rows leaves the filter thread finished before
        // the screen closes.
        awaitFilter(list, 2);
        next(activities);
        Screens.finishTo(result, activities);
        assertEquals("2.9", text(result, R.id.activity_result_insulin_dose_value)); // 5.0 less 20 %, less 1.1
        type(result, R.id.activity_result_notes_edit_text, "pizza");
        next(result);

        // The count of 2 includes the fasting correction stored at the start.
        MeasureModel saved = new MeasureManager().getLastMeasurement(home);
        assertEquals(2, new MeasureManager().getCount(home));
        assertEquals(10.0, saved.getGlucoseLevel(), 0);
        assertEquals(MealType.BEFORE.ordinal(), saved.getMealType());
        assertEquals(30.0, saved.getTotalCarbohydrates(), 0);
        assertEquals(2.9, saved.getInsulinDose(), 1e-9);
        assertEquals(0.5, saved.getSuggestedCorrectionBolus(), 0); // 1.6 after the activity, less 1.1
        // 30 / 10 = 3.0 U, less 20 %, gives 2.4. Insulin on board is taken only from the
        // correction part, so 2.4 + 0.5 matches the 2.9 U dose.
        assertEquals(2.4, saved.getSuggestedCarbohydratesBolus(), 0);
        assertEquals(0.5, saved.getChosenCorrectionBolus(), 0); // before a meal, correction first
        assertEquals(2.4, saved.getChosenCarbohydratesBolus(), 0);
        assertEquals(1.1, saved.getBolusOnBoard(), 0);
        assertEquals("pizza", saved.getNotes());
        // The factor typed on the way is kept on the breakfast meal.
        assertEquals(10.0, new MealManager().getAllMeals(home).get(0).getCarbohydratesFactor(), 0);
        // Only the banana was chosen, so the stored food list has exactly one entry.
        assertEquals("[FoodModel [name=Banana]]", new IngredientMapper(home).getMeasureFoods(saved.getMeasureId()).toString());
        assertEquals("Running", new ActivityMapper(home).getMeasureActivities(saved.getMeasureId()).get(0).getName());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // "measurement saved", then the reading
        assertTrue(shows(home, "Last measurement"));
        assertTrue(shows(home, "10.0"));
    }

    @Test
    public void pastReadingFromLogbookIsStoredAtItsTimeWithoutInsulinOnBoard() throws Exception {
        Screens.setUpTypeOneUser();
        storeFastingCorrection(90, 2.0);
        Activity home = Screens.launch();
        home.findViewById(R.id.drawer_log).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the drawer closes, then the logbook shows

        home.findViewById(R.id.fragment_my_log_add_btn).performClick();
        Activity picker = Screens.next(home);
        // Going on with no date chosen keeps the picker and asks for a date.
        next(picker);
        assertTrue(shows(picker, home.getString(R.string.set_date)));
        picker.findViewById(R.id.activity_date_nd_time_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The month argument counts from zero, so 2 is the third month, as the stored date checked
        // below shows.
        date.updateDate(2024, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        picker.findViewById(R.id.activity_date_nd_time_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        time.updateTime(8, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        next(picker);

        Activity glucose = Screens.next(picker);
        type(glucose, R.id.activity_enter_glucose_level_value, "7.5");
        Activity reading = Screens.next(glucose);
        tapLeftOf(reading.findViewById(R.id.activity_wizard_meal_picker)); // fasting, left of before meal
        next(reading);
        Activity result = Screens.next(reading);
        assertEquals("0.8", text(result, R.id.activity_result_insulin_dose_value)); // (7.5 - 6.0) / 2.0, nothing subtracted
        result.findViewById(R.id.activity_result_increment_insulin).performClick(); // 0.9 U were taken
        assertEquals("0.9", text(result, R.id.activity_result_insulin_dose_value));
        next(result);
        // The toast uses a custom view, so its text is read from that view's text field.
        assertEquals(home.getString(R.string.measurement_saved),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.warning_text_view)).getText().toString());
        // The finished screens are closed back down the chain in reverse order, ending at Home.
        Screens.finishTo(reading, result);
        Screens.finishTo(glucose, reading);
        Screens.finishTo(picker, glucose);
        Screens.finishTo(home, picker);
        idle();

        List<MeasureModel> stored = new MeasureManager().getAll(home);
        assertEquals(2, stored.size());
        MeasureModel saved = stored.get(1); // rows come back in the order they were added
        assertEquals(7.5, saved.getGlucoseLevel(), 0);
        assertEquals(MealType.FASTING.ordinal(), saved.getMealType());
        assertEquals("2024-03-05", saved.getDate());
        // The seconds are not fixed by the picker, so only the prefix up to the minutes is
        // checked.
        assertTrue(saved.getStartDateTime().startsWith("2024-03-05T08:30:"));
        // A past reading is stored as one moment: its start and finish are the same.
        assertEquals(saved.getStartDateTime(), saved.getFinishDateTime());
        assertTrue(saved.isAddedForBack());
        assertEquals(0.9, saved.getInsulinDose(), 1e-9);
        assertEquals(0.9, saved.getChosenCorrectionBolus(), 0); // no meal: all of it corrects
        assertEquals(0.0, saved.getChosenCarbohydratesBolus(), 0);
        // The correction from 90 minutes before now is not taken off, since the reading sits at an
        // earlier time.
        assertEquals(0.0, saved.getBolusOnBoard(), 0);
        assertTrue(shows(home, "Logbook"));
        assertTrue(shows(home, "March 2024"));
    }

    /** A fasting reading finished the given minutes ago with that correction bolus taken. */
    static void storeFastingCorrection(int minutesAgo, double correction) {
        // Local time with a literal 'Z', as the app writes it. The first ten characters are the
        // "yyyy-MM-dd" date stored below.
        String finished = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
                .format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        MeasureModel earlier = new MeasureModel();
        earlier.setGlucoseLevel(10.0);
        earlier.setMealType(MealType.FASTING.ordinal());
        earlier.setCorrectionFactor(2.0);
        earlier.setInsulinDose(correction);
        earlier.setSuggestedCorrectionBolus(correction);
        earlier.setSuggestedCarbohydratesBolus(0.0);
        earlier.setChosenCorrectionBolus(correction);
        earlier.setChosenCarbohydratesBolus(0.0);
        earlier.setBolusOnBoard(0.0);
        earlier.setStartDateTime(finished);
        earlier.setFinishDateTime(finished);
        earlier.setDate(finished.substring(0, 10));
        new MeasureManager().add(app(), earlier, false);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Taps the toolbar's right icon (next or save) and lets what it starts settle. */
    static void next(Activity activity) {
        activity.findViewById(R.id.custom_actionbar_right_icon).performClick();
        idle();
    }

    /** Lets the list's filter, which works on its own thread, show the given number of rows. */
    static void awaitFilter(ListView list, int rows) throws InterruptedException {
        // Up to 200 tries 10 ms apart, about two seconds in all. The looper runs on each try so
        // posted filter results reach the list, and the assertion fails if the count never comes.
        for (int i = 0; i < 200 && list.getChildCount() != rows; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(rows, list.getChildCount());
    }

    static void idle() {
        // Runs the tasks now queued on the main looper, such as posted updates, before the test
        // reads the screen.
        ShadowLooper.idleMainLooper();
    }

    static void type(Activity activity, int id, String text) {
        // Searches the whole window, so fields in dialogs or lists attached to it are found too.
        type(activity.getWindow().getDecorView(), id, text);
    }

    static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a shown text reads so (the app's text views show their text in lower case). */
    static boolean shows(Activity activity, String text) {
        for (String shown : Screens.visibleTexts(activity)) {
            // The case is ignored because text views show their text in lower case.
            if (shown.equalsIgnoreCase(text)) {
                return true;
            }
        }
        return false;
    }

    /** A finger tap on the item left of the selected one in a horizontal picker. */
    static void tapLeftOf(View picker) {
        long now = SystemClock.uptimeMillis();
        // A sixth of the width lies left of the centre, at mid-height.
        float x = picker.getWidth() / 6f, y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at one point make a tap and not a drag. The looper then runs for
        // a second so the work the tap posts completes.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
