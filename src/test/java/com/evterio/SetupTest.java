/*
 * Drives the first-run setup screens in Robolectric and then checks what setup stored. Step one
 * takes the name and step two the diabetes type; a type 1 choice leads to step three (target
 * glucose, correction factor, carbohydrate factor, insulin duration), and a type 2 choice leads to
 * the success screen. Each step is taken from the activity that started it with Screens.next.
 * finishSetup later hands the results back in reverse order with Screens.finishTo, so every step
 * activity is kept until the end. Buttons are found by their shown text, validation hints are
 * compared without regard to case, and the default-range test calls TargetGlucoseRangeManager
 * directly.
 */
package com.evterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evterio.activities.MainActivity;
import com.evterio.dataaccesslayer.CorrectionFactorMapper;
import com.evterio.enums.DiabetesType;
import com.evterio.fragments.HomeFragment;
import com.evterio.helpermodels.TargetGlucoseRange;
import com.evterio.managers.IngredientManager;
import com.evterio.managers.MealManager;
import com.evterio.managers.TargetGlucoseRangeManager;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.CorrectionFactorModel;
import com.evterio.ormmodels.MealModel;
import com.evterio.ormmodels.UserModel;
import com.evterio.setup.SetupSuccessActivity;
import com.evterio.synchronization.views.WebViewActivity;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** First-run setup (steps one to three or the success screen, then Home) and the terms of use from step one. */
public class SetupTest extends AppTestCase {
    /**
     * The Robolectric application, used to read the same string resources the screens show and to
     * open the app's managers and mappers on the test database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Type 1 path: a blank name, a correction factor that is too large and a duration pick are
     * each checked on screen, then the stored user, factor, meals and food library are checked.
     */
    @Test
    public void typeOneSetupGoesThroughStepThreeToHomeAndNextStartOpensHome() throws Exception {
        Activity stepOne = Screens.launch();
        // Two spaces only, so a blank name must count as empty and step one must stay with the
        // fill-all-fields hint.
        type(stepOne, R.id.activity_step_one_call_name, "  ");
        tap(stepOne, context.getString(R.string.simple_next));
        assertHint(stepOne, R.id.activity_step_one_fill_hint, R.string.fill_all_fields_validation_text);
        Activity stepTwo = toStepTwo(stepOne, "Anna");
        Activity stepThree = toNextStep(stepTwo, R.string.type_one_diabetic);

        pickTarget(stepThree, "6.0");
        // 16 is above the largest accepted correction factor (the refusal test accepts 15 and
        // refuses 15.1), so the next tap must be refused.
        type(stepThree, R.id.activity_step_two_corr_factor_value, "16");
        type(stepThree, R.id.activity_step_two_carbohydrates_factor_value, "10");
        tap(stepThree, context.getString(R.string.simple_next));
        assertHint(stepThree, R.id.activity_step_two_fill_hint, R.string.correction_factor_missing_validation_text);
        assertFalse(stepThree.isFinishing());
        type(stepThree, R.id.activity_step_two_corr_factor_value, "2");
        // Tapping this field opens a separate picker activity whose choice is shown in hours; its
        // confirm icon and finishTo bring the chosen 4 hours back to step three.
        stepThree.findViewById(R.id.activity_step_three_insulin_sensitivity_value).performClick();
        Activity duration = Screens.next(stepThree);
        tap(duration, context.getString(R.string.number_of_hours, 4));
        duration.findViewById(R.id.custom_actionbar_right_icon).performClick();
        Screens.finishTo(stepThree, duration);
        assertShows(stepThree, context.getString(R.string.number_of_hours, 4));

        // finishSetup unwinds step three, step two and step one; the screen step one then starts
        // must be MainActivity showing HomeFragment.
        assertHome(finishSetup(stepOne, stepTwo, stepThree));
        UserModel user = new UserManager().get(context);
        // The name comes back in lower case, so the stored name is the lower-cased typed name.
        assertEquals("anna", user.getFullName());
        assertEquals(DiabetesType.TYPE_1.ordinal(), user.getUserType());
        assertEquals(6.0, user.getTargetGlucoseLevel(), 0.001);
        // Default range for target 6.0: low = 6.0 - 2 = 4.0 and high = 6.0 + 3 = 9.0, since 4.0 is
        // not below the floor of 4.
        assertEquals(4.0, user.getRangeLow(), 0);
        assertEquals(9.0, user.getRangeHigh(), 0);
        assertEquals(4, user.getInsulinDuration());
        assertCorrectionFactor(2.0);
        assertMeals(10.0);
        // Finishing setup leaves six foods in the library.
        assertEquals(6, new IngredientManager().getFoodCount(context));

        // A second launch skips the steps and opens Home, so the finished setup was kept.
        assertHome(Screens.launch());
    }

    /**
     * Type 2 skips step three: step two opens SetupSuccessActivity, and the user is stored with a
     * 4 to 8 range and setup marked done without any target being picked on screen.
     */
    @Test
    public void typeTwoSetupEndsOnSuccessScreenAndOpensHome() throws Exception {
        Activity stepOne = Screens.launch();
        Activity stepTwo = toStepTwo(stepOne, "Ben");
        Activity success = toNextStep(stepTwo, R.string.type_two_diabetic);
        assertEquals(SetupSuccessActivity.class, success.getClass());
        assertShows(success, context.getString(R.string.start_using_app));

        assertHome(finishSetup(stepOne, stepTwo, success));
        UserModel user = new UserManager().get(context);
        assertEquals("ben", user.getFullName());
        assertEquals(DiabetesType.TYPE_2.ordinal(), user.getUserType());
        assertEquals(4.0, user.getRangeLow(), 0);
        assertEquals(8.0, user.getRangeHigh(), 0);
        assertTrue(user.isSetupDone());
        assertEquals(6, new IngredientManager().getFoodCount(context));
    }

    /**
     * The terms-of-use text on step one opens WebViewActivity titled with the same text, and its
     * WebView must have loaded the URL held in the terms_of_use_url resource.
     */
    @Test
    public void termsOfUseOpenInWebView() {
        Activity stepOne = Screens.launch();
        tap(stepOne, context.getString(R.string.terms_of_use));
        Activity web = Screens.next(stepOne);
        assertEquals(WebViewActivity.class, web.getClass());
        assertShows(web, context.getString(R.string.terms_of_use));
        assertEquals(context.getString(R.string.terms_of_use_url), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * Every wrong value is tried on the same screen. Next with no target asks for the target
     * first. The correction factor is refused when empty, 0 or 15.1, and the carbohydrate factor
     * when empty, 0 or 20.1. Neither refusal finishes the screen or marks setup done.
     */
    @Test
    public void stepThreeRefusesMissingTargetAndMissingZeroOrTooLargeFactors() throws Exception {
        Activity stepOne = Screens.launch();
        Activity stepThree = toNextStep(toStepTwo(stepOne, "Anna"), R.string.type_one_diabetic);
        String next = context.getString(R.string.simple_next);
        tap(stepThree, next);
        assertHint(stepThree, R.id.activity_step_two_fill_hint, R.string.target_glucose_level_question);
        pickTarget(stepThree, "6.0");

        type(stepThree, R.id.activity_step_two_carbohydrates_factor_value, "10");
        for (String wrong : new String[] {"", "0", "15.1"}) {
            type(stepThree, R.id.activity_step_two_corr_factor_value, wrong);
            tap(stepThree, next);
            assertHint(stepThree, R.id.activity_step_two_fill_hint, R.string.correction_factor_missing_validation_text);
        }
        // 15 is the largest accepted correction factor, so in the next loop only the carbohydrate
        // factor is wrong.
        type(stepThree, R.id.activity_step_two_corr_factor_value, "15");
        for (String wrong : new String[] {"", "0", "20.1"}) {
            type(stepThree, R.id.activity_step_two_carbohydrates_factor_value, wrong);
            tap(stepThree, next);
            assertHint(stepThree, R.id.activity_step_two_fill_hint, R.string.missing_insulin_to_carbohydrate_ratio_validation_text);
        }
        assertFalse(stepThree.isFinishing());
        assertFalse(new UserManager().get(context).isSetupDone());

        // 20 is the largest accepted carbohydrate factor, so next now finishes step three and
        // stores both factors.
        type(stepThree, R.id.activity_step_two_carbohydrates_factor_value, "20");
        tap(stepThree, next);
        assertTrue(stepThree.isFinishing());
        assertCorrectionFactor(15.0);
        assertMeals(20.0);
    }

    @Test
    public void defaultRangeIsTargetMinusTwoToPlusThreeWithLowAtLeastFour() {
        // Target 5.0 gives 5 - 2 = 3, which is raised to the floor of 4, and 5 + 3 = 8. Target 6.5
        // gives 4.5 and 9.5, and these must come out as the whole numbers 5 and 10.
        assertRange(4, 8, new TargetGlucoseRangeManager().getDefault(5.0));
        assertRange(5, 10, new TargetGlucoseRangeManager().getDefault(6.5));
    }

    /**
     * Types the name, taps next and returns the step-two activity that step one started.
     */
    private Activity toStepTwo(Activity stepOne, String name) {
        type(stepOne, R.id.activity_step_one_call_name, name);
        tap(stepOne, context.getString(R.string.simple_next));
        return Screens.next(stepOne);
    }

    /**
     * Taps the option showing the given string resource, then next, and returns what step two
     * starts: step three or the success screen.
     */
    private Activity toNextStep(Activity stepTwo, int diabetesType) {
        tap(stepTwo, context.getString(diabetesType));
        tap(stepTwo, context.getString(R.string.simple_next));
        return Screens.next(stepTwo);
    }

    /** Opens the target glucose picker from step three, turns the wheel to the value and confirms. */
    private void pickTarget(Activity stepThree, String value) {
        stepThree.findViewById(R.id.activity_step_two_target_glucose_value).performClick();
        Activity picker = Screens.next(stepThree);
        NumberPicker wheel = (NumberPicker) picker.findViewById(R.id.numberPicker1);
        // The wheel position is found by its shown label, so the value must match a label exactly,
        // such as "6.0" rather than "6".
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(value));
        picker.findViewById(R.id.custom_actionbar_right_icon).performClick();
        // finishTo hands the picker's result to step three, which then shows the chosen target.
        Screens.finishTo(stepThree, picker);
    }

    /** Taps the last step's next button and hands each step's result back to the one before, then returns the screen opened. */
    private Activity finishSetup(Activity stepOne, Activity stepTwo, Activity last) {
        tap(last, context.getString(R.string.simple_next));
        // Home is then looked up as the activity started by step one, so the unwinding must reach
        // step one first.
        Screens.finishTo(stepTwo, last);
        Screens.finishTo(stepOne, stepTwo);
        return Screens.next(stepOne);
    }

    /**
     * Checks both the activity class and the fragment placed in frame_container.
     */
    private static void assertHome(Activity shown) {
        assertEquals(MainActivity.class, shown.getClass());
        assertEquals(HomeFragment.class, ((FragmentActivity) shown).getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());
    }

    /**
     * Exactly one correction factor row must exist, and its value must equal the expected one with
     * no tolerance.
     */
    private void assertCorrectionFactor(double expected) throws Exception {
        List<CorrectionFactorModel> factors = new CorrectionFactorMapper(context).getAllCorrFactors();
        assertEquals(1, factors.size());
        assertEquals(expected, factors.get(0).getCorrectionValue(), 0);
    }

    /** The meals are stored on a background thread: waits for them as a person would, then checks all five. */
    private void assertMeals(double carbohydratesFactor) throws Exception {
        List<MealModel> meals = new MealManager().getAllMeals(context);
        // Polls at most 50 times, 100 ms apart (about five seconds), and stops as soon as five
        // meals are there.
        for (int i = 0; i < 50 && meals.size() < 5; i++) {
            Thread.sleep(100);
            meals = new MealManager().getAllMeals(context);
        }
        assertEquals(5, meals.size());
        // The first meal is breakfast, and each of the five carries the carbohydrate factor
        // entered at step three.
        assertEquals(context.getString(R.string.breakfast), meals.get(0).getTitle());
        for (MealModel meal : meals) {
            assertEquals(carbohydratesFactor, meal.getCarbohydratesFactor(), 0);
        }
    }

    private static void assertRange(int low, int high, TargetGlucoseRange range) {
        assertEquals(low, range.getMinRange(), 0);
        assertEquals(high, range.getMaxRange(), 0);
    }

    /** Taps a field (as a person does before typing) and types the text into it. */
    private static void type(Activity activity, int id, String text) {
        TextView field = (TextView) activity.findViewById(id);
        field.performClick();
        field.setText(text);
    }

    /** Taps the shown text (the app shows some in lower or upper case), i.e. the nearest clickable view holding it. */
    private static void tap(Activity activity, String text) {
        View view = Screens.find(activity.getWindow().getDecorView(), text);
        // Walks up from the view holding the text to the first clickable ancestor, because the
        // text often sits in a label inside a clickable row; a clickable text view is tapped
        // itself.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The view with the given id is shown and reads the message (the app changes its case). */
    private void assertHint(Activity activity, int id, int message) {
        TextView view = (TextView) activity.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        // Both sides are lower-cased, so only the words must match and not their case.
        assertEquals(context.getString(message).toLowerCase(), view.getText().toString().toLowerCase());
    }

    private static void assertShows(Activity activity, String text) {
        // The text is also the failure message, so a failed check names the missing text.
        assertTrue(text, Screens.find(activity.getWindow().getDecorView(), text) != null);
    }
}
