/*
 * Covers the food-and-drink and activity lists reached from the main drawer, with their add, edit
 * and delete forms, then the arithmetic and validation those screens rely on: carbohydrate intake,
 * weight-unit conversion, activity percentages and bolus reduction. The UI tests drive real
 * activities and find views by their shown text, climbing the view tree from the matched text to a
 * clickable view, to a row's child or to the ListView row. Stored results are checked by scanning
 * the managers' getAll lists by name. The final tests call the managers directly on hand-built
 * models, with no screens.
 */
package com.evterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evterio.activities.MainActivity;
import com.evterio.activities.NewActivityActivity;
import com.evterio.activities.NewFoodActivity;
import com.evterio.enums.DiabetesType;
import com.evterio.enums.WeightUnitType;
import com.evterio.helpermodels.MeasurementModel;
import com.evterio.managers.ActivityManager;
import com.evterio.managers.IngredientManager;
import com.evterio.managers.MeasureManager;
import com.evterio.managers.UserManager;
import com.evterio.managers.WeightUnitManager;
import com.evterio.ormmodels.ActivityModel;
import com.evterio.ormmodels.IngredientModel;
import com.evterio.ormmodels.MealModel;
import com.evterio.ormmodels.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * My food and drink and My activities: each job from the drawer, then the rules they rest on.
 * A tall screen, so that the lists show every row without scrolling.
 */
@Config(qualifiers = "h1200dp")
public class MyFoodAndActivitiesTest extends AppTestCase {
    /** The lists load in AsyncTasks; their background part runs at once, the rest when the main looper idles. */

    @Test
    public void foodIsAddedWithExtraFieldsEditedAndDeletedFromTheDrawer() throws Exception {
        Screens.setUpTypeOneUser();
        MainActivity main = (MainActivity) Screens.launch();
        // the person moves on while the food and activity lists still load, then comes back
        List<Runnable> loads = new ArrayList<>();
        // Collecting the AsyncTask runnables instead of running them lets the drawer switch to
        // food, then activity, then food again while all three loads are still pending.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        openDrawerItem(main, R.id.drawer_food);
        openDrawerItem(main, R.id.drawer_activity);
        openDrawerItem(main, R.id.drawer_food);
        // The pending loads run only now, in the order queued, after the food screen is shown a
        // second time; the list must still end up filled.
        runBackgroundWorkAtOnce();
        loads.forEach(Runnable::run);
        settle();
        assertShown(main, "Banana");

        main.findViewById(R.id.fragment_my_food_wizard_add_btn).performClick();
        Activity form = Screens.next(main);
        // A new food form starts with a reference weight of 100.
        assertEquals("100", text(form, R.id.activity_food_entry_weight_value));
        // Choosing piece makes carbs count per unit, so the per-unit carbohydrate field is the one
        // filled.
        tapText(form, "unit");
        tapText(form, "piece");
        type(form, R.id.activity_food_entry_carbohydrates_per_unit_value, "20");
        type(form, R.id.activity_food_entry_usual_portion_value, "2");
        // Saving without a name keeps the form open and shows the missing-name message.
        form.findViewById(R.id.custom_actionbar_right_icon).performClick();
        assertShown(form, form.getString(R.string.missing_food_name_validation_text));

        type(form, R.id.activity_food_entry_food_name_value, "rice");
        tapText(form, "add fields");
        Activity fields = Screens.next(form);
        // Choosing Fibers(g) on the extra-fields screen and going back adds that field to the food
        // form.
        nextTo(fields, "Fibers(g)", R.id.advanced_food_accept).performClick();
        fields.onBackPressed();
        Screens.finishTo(form, fields);
        assertShown(form, "Fibers(g)");
        // a number too large for the field is not taken, and the form stays open
        type(form, R.id.advanced_item_value, "99999999999");
        form.findViewById(R.id.custom_actionbar_right_icon).performClick();
        Screens.finishTo(main, form);
        settle();

        // The stored food keeps the unit id picked by tapping piece (2), the per-unit carbs of 20
        // and the portion of 2.
        IngredientModel rice = stored("rice");
        assertEquals(2, rice.getIngredientUnitId());
        assertEquals(20.0, rice.getCarbohydrates(), 0);
        assertEquals(2.0, rice.getUsualPortion(), 0);
        assertShown(main, "rice");

        // the new food is offered in a new measurement's food list (a complete "7.0" moves on by itself)
        openDrawerItem(main, R.id.drawer_measure);
        main.findViewById(R.id.fragment_home_btn_new_measure).performClick();
        Activity glucose = Screens.next(main);
        type(glucose, R.id.activity_enter_glucose_level_value, "7.0");
        settle();
        // The reading screen's check mark leads to the food step, whose add button lists the
        // stored foods.
        Activity reading = Screens.next(glucose);
        reading.findViewById(R.id.custom_actionbar_right_icon).performClick();
        Activity food = Screens.next(reading);
        food.findViewById(R.id.activity_food_add_food_drink).performClick();
        assertShown(Screens.next(food), "rice");
        openDrawerItem(main, R.id.drawer_food);

        // edit: the form shows the stored food; the chosen extra field is still chosen
        tapRow(main, "rice");
        form = Screens.next(main);
        assertEquals("20.0", text(form, R.id.activity_food_entry_carbohydrates_per_unit_value));
        tapText(form, "add fields");
        fields = Screens.next(form);
        // A chosen extra field shows its accept mark in blue_new, so the saved choice came back
        // with the stored food.
        assertEquals(fields.getColor(R.color.blue_new), nextTo(fields, "Fibers(g)", R.id.advanced_food_accept).getCurrentTextColor());
        fields.onBackPressed();
        Screens.finishTo(form, fields);
        assertShown(form, "Fibers(g)");
        // Only the portion changes; the first stored rice must now read 3, so the save updated it
        // rather than leaving the old value first.
        type(form, R.id.activity_food_entry_usual_portion_value, "3");
        form.findViewById(R.id.custom_actionbar_right_icon).performClick();
        Screens.finishTo(main, form);
        settle();
        assertEquals(3.0, stored("rice").getUsualPortion(), 0);

        // delete: a long press shows the row's delete button
        longPressRow(main, "rice");
        // The delete button is taken from the same row as the rice text.
        nextTo(main, "rice", R.id.food_item_delete).performClick();
        settle();
        assertNull(stored("rice"));
        assertNull(Screens.find(main.getWindow().getDecorView(), "rice"));
    }

    @Test
    public void activityIsAddedEditedAndDeletedFromTheDrawer() throws Exception {
        Screens.setUpTypeOneUser();
        MainActivity main = (MainActivity) Screens.launch();
        openDrawerItem(main, R.id.drawer_activity);

        main.findViewById(R.id.fragment_my_activity_add_btn).performClick();
        Activity form = Screens.next(main);
        type(form, R.id.activity_activity_entry_edit, "Running");
        // A percentage of 0 is refused with the percentage message, and the form stays open.
        type(form, R.id.activity_activity_entry_perc_value, "0");
        form.findViewById(R.id.custom_actionbar_right_icon).performClick();
        assertShown(form, form.getString(R.string.activity_percentage_validation_message));
        type(form, R.id.activity_activity_entry_perc_value, "25");
        form.findViewById(R.id.custom_actionbar_right_icon).performClick();
        Screens.finishTo(main, form);
        settle();
        assertShown(main, "Running");
        // The percentage is stored as the typed integer.
        assertEquals(25, storedActivity("Running").getPercentage());

        tapRow(main, "Running");
        form = Screens.next(main);
        assertEquals("25", text(form, R.id.activity_activity_entry_perc_value));
        type(form, R.id.activity_activity_entry_perc_value, "30");
        form.findViewById(R.id.custom_actionbar_right_icon).performClick();
        Screens.finishTo(main, form);
        settle();
        assertEquals(30, storedActivity("Running").getPercentage());

        // Deleting from the edit form asks for confirmation; the positive button confirms it, and
        // the form then finishes back to the list.
        tapRow(main, "Running");
        form = Screens.next(main);
        tapText(form, "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Screens.finishTo(main, form);
        settle();
        assertNull(storedActivity("Running"));
        assertNull(Screens.find(main.getWindow().getDecorView(), "Running"));
    }

    @Test
    public void carbohydrateIntakeIsPerWeightForGramsAndMillilitersAndPerUnitOtherwise() {
        // Banana has carbs 15 per weight 70 in unit 1, so a 140 portion gives 15 × 140 / 70 = 30.
        IngredientModel banana = new IngredientModel(1, "Banana", 15, 70, 1);
        banana.setUsualPortion(140);
        // Juice, in unit 4, has carbs 15 per 100 at a 200 portion, which also gives 30.
        IngredientModel juice = new IngredientModel(3, "Juice", 15, 100, 4);
        juice.setUsualPortion(200);
        // Honey has no reference weight (-1); in unit 3 it counts per unit, so 15 × 2 = 30.
        IngredientModel honey = new IngredientModel(6, "Honey", 15, -1, 3);
        honey.setUsualPortion(2);
        IngredientManager foods = new IngredientManager();
        assertEquals(30.0, foods.getFoodCarbohydratesIntake(banana), 1e-9);
        assertEquals(30.0, foods.getFoodCarbohydratesIntake(juice), 1e-9);
        assertEquals(30.0, foods.getFoodCarbohydratesIntake(honey), 1e-9);
        // The sum adds each food's intake: 30 + 30 + 30 = 90.
        assertEquals(90.0, foods.getSumOfIntakeCarbohydrates(Arrays.asList(banana, juice, honey)), 1e-9);
    }

    @Test
    public void foodFormRefusesMissingCarbohydratesOrReferenceWeight() throws Exception {
        // The form is built on its own here, without the main screen, so the user is set through
        // setUserData first.
        new UserManager().setUserData(Screens.setUpTypeOneUser());
        Activity form = Robolectric.buildActivity(NewFoodActivity.class).setup().get();
        type(form, R.id.activity_food_entry_food_name_value, "oats");
        form.findViewById(R.id.custom_actionbar_right_icon).performClick();
        assertShown(form, form.getString(R.string.missing_number_of_carbs_in_given_weight_validation_text));

        type(form, R.id.activity_food_entry_carbohydrates_value, "60");
        // With carbs given but the reference weight emptied, saving is refused.
        type(form, R.id.activity_food_entry_weight_value, "");
        form.findViewById(R.id.custom_actionbar_right_icon).performClick();
        assertFalse(form.isFinishing());

        // Changing the unit to cup still needs the per-unit carb value, so saving stays refused.
        tapText(form, "unit");
        tapText(form, "cup");
        form.findViewById(R.id.custom_actionbar_right_icon).performClick();
        assertFalse(form.isFinishing());

        // Once 45 per unit is typed the save goes through; the stored unit id is 7 and the weight
        // is saved as 1.0.
        type(form, R.id.activity_food_entry_carbohydrates_per_unit_value, "45");
        form.findViewById(R.id.custom_actionbar_right_icon).performClick();
        assertTrue(form.isFinishing());
        assertEquals(7, stored("oats").getIngredientUnitId());
        assertEquals(1.0, stored("oats").getWeight(), 0);
    }

    @Test
    public void ounceUsersSeeAndTypeGramPortionsInOuncesOnly() throws Exception {
        UserModel user = Screens.setUpTypeOneUser();
        new UserManager().setUserData(user);
        WeightUnitManager units = new WeightUnitManager();
        // For a user with the default weight unit, unit 0 values pass through unchanged: 100 stays
        // 100.
        assertEquals(100.0, units.setWeightUnitForSaved(0, 100), 0);

        user.setWeightUnit(WeightUnitType.OUNCE.ordinal());
        new UserManager().setUserData(user);
        // As an ounce user, 100 g of unit 0 shows as 3.5. Typing 3.5 back stores about 99.22 g,
        // within 0.005, so the round trip does not return exactly 100.
        assertEquals(3.5, units.calculateToUserWeightUnit(0, 100), 0);
        assertEquals(99.22, units.setWeightUnitForSaved(0, 3.5), 0.005);
        // Units 3 and 1 are not converted either way, so only unit 0 portions follow the ounce
        // setting.
        assertEquals(200.0, units.calculateToUserWeightUnit(3, 200), 0);
        assertEquals(200.0, units.setWeightUnitForSaved(3, 200), 0);
        assertEquals(2.0, units.setWeightUnitForSaved(1, 2), 0);
    }

    @Test
    public void activityPercentageMustBeFrom1To100() throws Exception {
        new UserManager().setUserData(Screens.setUpTypeOneUser());
        // The empty string, 0 and 101 are each refused: the form stays open and shows the
        // percentage message.
        for (String refused : new String[]{"", "0", "101"}) {
            Activity form = saveActivity("Walk " + refused, refused);
            assertFalse(form.isFinishing());
            assertShown(form, form.getString(R.string.activity_percentage_validation_message));
        }
        // 1 and 100, the ends of the range, are accepted and stored as typed.
        for (String accepted : new String[]{"1", "100"}) {
            assertTrue(saveActivity("Walk " + accepted, accepted).isFinishing());
            assertEquals(Integer.parseInt(accepted), storedActivity("Walk " + accepted).getPercentage());
        }
    }

    @Test
    public void percentageIsHiddenAndStoredAsMinusOneForType2AndNonDiabeticUsers() throws Exception {
        UserModel user = Screens.setUpTypeOneUser();
        // For type 2 and non-diabetic users the form shows no percentage label; saving with only a
        // name succeeds and stores -1.
        for (DiabetesType type : new DiabetesType[]{DiabetesType.TYPE_2, DiabetesType.NONE_DIABETIC}) {
            user.setUserType(type.ordinal());
            new UserManager().setUserData(user);
            Activity form = saveActivity("Swim " + type, null);
            assertNull(Screens.find(form.getWindow().getDecorView(), form.getString(R.string.activity_percentage)));
            assertTrue(form.isFinishing());
            assertEquals(-1, storedActivity("Swim " + type).getPercentage());
        }
    }

    @Test
    public void chosenActivitiesLowerTheDoseByTheirPercentages() {
        IngredientModel banana = new IngredientModel(1, "Banana", 15, 70, 1);
        banana.setUsualPortion(140);
        // Without activities the bolus is the correction (10 − 6) / 2 = 2 plus the banana's 30
        // carbs divided by the meal's 10, which is 3, giving 5.
        MeasurementModel measure = new MeasurementModel();
        measure.setBlodSugarLevel(10.0);
        measure.setTargetGlucoseLevel(6.0);
        measure.setCorrectionFactor(2.0);
        measure.setMeal(new MealModel("Lunch", 10.0));
        measure.setFoods(new ArrayList<>(Arrays.asList(banana)));
        assertEquals(5.0, new MeasureManager().getBolus(measure), 1e-9);

        // The activities' 20 and 30 percent add up to 50, so both parts are halved: correction 1.0
        // plus carbs 1.5 gives 2.5.
        measure.setActivities(Arrays.asList(new ActivityModel("Running", 20), new ActivityModel("Cycling", 30)));
        assertEquals(2.5, new MeasureManager().getBolus(measure), 1e-9);
        assertEquals(1.0, measure.getSuggestedCorrectionBolus(), 1e-9);
        assertEquals(1.5, measure.getSuggestedCarbohydratesBolus(), 1e-9);
    }

    /** Opens the new-activity screen, types the name and, when given, the percentage, and taps the check mark. */
    private static Activity saveActivity(String name, String percentage) {
        Activity form = Robolectric.buildActivity(NewActivityActivity.class).setup().get();
        type(form, R.id.activity_activity_entry_edit, name);
        // A null percentage leaves the field untouched, for users whose form has no percentage
        // field.
        if (percentage != null) {
            type(form, R.id.activity_activity_entry_perc_value, percentage);
        }
        form.findViewById(R.id.custom_actionbar_right_icon).performClick();
        return form;
    }

    private static void openDrawerItem(MainActivity main, int itemId) {
        main.findViewById(itemId).performClick();
        // Idles one second of main-looper time after the click, so the drawer's screen switch and
        // its posted work complete before the caller looks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first activity whose name matches exactly, or null when none does.
     */
    private static ActivityModel storedActivity(String name) {
        for (ActivityModel activity : new ActivityManager().getAll(RuntimeEnvironment.getApplication())) {
            if (activity.getName().equals(name)) {
                return activity;
            }
        }
        return null;
    }

    /** The text is on screen (the app's text views change its letter case). */
    private static void assertShown(Activity activity, String text) {
        // On failure the message lists the visible texts, showing what was on screen instead.
        assertNotNull(text + " in " + Screens.visibleTexts(activity), Screens.find(activity.getWindow().getDecorView(), text));
    }

    /**
     * Exact name match, giving null when the food is not stored; the delete check relies on that
     * null.
     */
    private static IngredientModel stored(String name) {
        for (IngredientModel food : new IngredientManager().getAll(RuntimeEnvironment.getApplication())) {
            if (food.getName().equals(name)) {
                return food;
            }
        }
        return null;
    }

    /** Taps the shown text, as a finger on it does: the click goes to the nearest clickable view holding it. */
    private static void tapText(Activity activity, String text) {
        View view = Screens.find(activity.getWindow().getDecorView(), text);
        // Climbs from the matched text view to its first clickable ancestor; the text must be
        // found and some ancestor must be clickable.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** The view with the given id in the row that shows the text. */
    private static TextView nextTo(Activity activity, String text, int id) {
        View row = Screens.find(activity.getWindow().getDecorView(), text);
        // Climbs until an ancestor contains the id, so the smallest container holding both the
        // text and the wanted view is used as the row.
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return (TextView) row.findViewById(id);
    }

    /** Taps the list row that shows the text; the list reports it as a tap on its item. */
    private static void tapRow(Activity activity, String text) {
        View row = row(activity, text);
        ListView list = (ListView) row.getParent();
        // The position and id come from the list itself, so the item click listener gets the same
        // values as for a real tap.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Holds a finger on the list row that shows the text; the list reports it as a long press on its item. */
    private static void longPressRow(Activity activity, String text) {
        View row = row(activity, text);
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // The long-click listener is called directly with the row's view, position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        settle();
    }

    private static View row(Activity activity, String text) {
        View row = Screens.find(activity.getWindow().getDecorView(), text);
        // Climbs from the text until the parent is the ListView; that direct child is the row.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
