/*
 * Robolectric tests that drive the settings screens as a user would, then check both what the
 * screen shows and what the app stored. Each test first stores a type 1 user through Screens, then
 * openSettings launches the app, opens Settings from the drawer and one section, and keeps the
 * launched screen in the main field. Every child screen is built with Screens.next, and its result
 * goes back to its parent through back or confirm. Each test leaves screens in the reverse order
 * it opened them, because a parent only sees a child's result once finishTo has run.
 */
package com.evterio;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evterio.dataaccesslayer.CorrectionFactorMapper;
import com.evterio.enums.DiabetesType;
import com.evterio.enums.GenderType;
import com.evterio.enums.GlucoseUnitType;
import com.evterio.enums.WeightUnitType;
import com.evterio.helpermodels.TargetGlucoseRange;
import com.evterio.helpers.classes.Const;
import com.evterio.managers.GlucoseUnitManager;
import com.evterio.managers.MealManager;
import com.evterio.managers.TargetGlucoseRangeManager;
import com.evterio.managers.UserManager;
import com.evterio.managers.WeightUnitManager;
import com.evterio.ormmodels.CorrectionFactorModel;
import com.evterio.ormmodels.UserModel;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Settings jobs: my profile, my diabetes, about, and the rules they rest on. */
public class SettingsTest extends AppTestCase {
    /**
     * Child indexes inside the settings section list; openSettings clicks the child at this index.
     */
    private static final int MY_PROFILE = 0, MY_DIABETES = 1, ABOUT = 2;
    /** Rows of My profile. */
    private static final int NAME = 0, BIRTH = 1, GENDER = 2, WEIGHT = 3;
    /** Rows of My diabetes for type 1: type, meals, correction factors, target, range, insulin duration. */
    private static final int TYPE = 0, MEALS = 1, FACTORS = 2, TARGET = 3, RANGE = 4, DURATION = 5, UNIT = 2;
    /**
     * Row indexes for tableRow in the diabetes type table.
     */
    private static final int TYPE_1_ROW = 1, TYPE_2_ROW = 2;
    /**
     * Tolerance for comparing stored doubles, so values like 6.2 that are built up in 0.1 steps
     * still compare equal.
     */
    private static final double EPS = 1e-9;
    /**
     * Set by openSettings to the screen that launch returned; the last back of a test hands its
     * result to this screen.
     */
    private Activity main;

    @Test
    public void myProfile() throws Exception {
        Screens.setUpTypeOneUser();
        Activity profile = openSettings(MY_PROFILE);

        // The name is typed in mixed case, but both the screen and the stored user are expected to
        // hold it in lower case.
        click(profile, NAME);
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nameDialog.findViewById(R.id.editTextDialogUserInput)).setText("Maria Novak");
        press(nameDialog, DialogInterface.BUTTON_POSITIVE);

        // A cancelled date dialog, then a date picked in the next one.
        click(profile, BIRTH);
        // Cancelling the first date dialog must leave nothing stored; only the second dialog's
        // date reaches the user.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        click(profile, BIRTH);
        DatePickerDialog dateDialog = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months start at 0, so month 6 is July; the asserts below expect "5 july 1990"
        // on screen and "1990-7-5" in storage, with no zero padding.
        dateDialog.updateDate(1990, 6, 5);
        press(dateDialog, DialogInterface.BUTTON_POSITIVE);

        // One click on each of these rows flips its value; the asserts expect MALE and OUNCE after
        // a single click each.
        click(profile, GENDER);
        click(profile, WEIGHT);

        assertTrue(Screens.visibleTexts(profile).containsAll(asList("maria novak", "5 july 1990")));
        UserModel user = storedUser();
        assertEquals("maria novak", user.getFullName());
        assertEquals("1990-7-5", user.getDateBirth());
        assertEquals(GenderType.MALE.ordinal(), user.getGender());
        assertEquals(WeightUnitType.OUNCE.ordinal(), user.getWeightUnit());
        back(main, profile);
    }

    @Test
    public void myDiabetes() throws Exception {
        Screens.setUpTypeOneUser();
        Activity diabetes = openSettings(MY_DIABETES);

        Activity meals = open(diabetes, MEALS);
        // Item 0 is the first of the five meals that setup stored, each with carbohydrate factor
        // 10; saving 12 here is checked later through getAllMeals.
        shadowOf((ListView) meals.findViewById(R.id.my_meals_listview)).performItemClick(0);
        Activity meal = Screens.next(meals);
        type(meal, R.id.carbo_factor_value, "12");
        confirm(meals, meal);
        back(diabetes, meals);

        Activity factors = open(diabetes, FACTORS);
        // Found by its visible string, not by id, so a layout change that keeps the text still
        // passes.
        tap(withText(factors, R.string.add_correction_factor));
        Activity factor = Screens.next(factors);
        type(factor, R.id.daily_insulin_dose_value, "3");
        confirm(factors, factor);
        // Item 0 is the factor 2.0 from setup; editing it to 2.5 and adding 3 leaves two factors,
        // read back as 2.5 then 3.0.
        shadowOf((ListView) factors.findViewById(R.id.correction_factors_listview)).performItemClick(0);
        factor = Screens.next(factors);
        type(factor, R.id.daily_insulin_dose_value, "2.5");
        confirm(factors, factor);
        back(diabetes, factors);

        Activity level = open(diabetes, TARGET);
        // Two rows up from 6.0 in 0.1 steps gives 6.2, the target expected below.
        drag(level.findViewById(R.id.numberPicker1), 2);
        confirm(diabetes, level);

        // A hypo above the target is refused; the screen stays open until the range holds the target.
        Activity range = open(diabetes, RANGE);
        // Hypo 7 is above the 6.2 target, so the check icon must leave the screen open and show
        // the warning; the next entry of 4.5 to 10 holds the target and closes it.
        enterRange(range, "7", "9");
        assertWarning(range, range.getString(R.string.hypo_higher_than_target_validation_message));
        enterRange(range, "4.5", "10");
        back(diabetes, range);

        Activity duration = open(diabetes, DURATION);
        // Row index 4 of the duration table stands for 5 hours in the asserts.
        tap(tableRow(duration, R.id.activity_insulin_sensitivity_table, 4));
        confirm(diabetes, duration);

        assertTrue(Screens.visibleTexts(diabetes).containsAll(asList("2 factor(s)", "6.2 mmol/l", "4.5", "10.0", "5 hours")));
        UserModel user = storedUser();
        assertEquals(6.2, user.getTargetGlucoseLevel(), EPS);
        assertEquals(4.5, user.getRangeLow(), EPS);
        assertEquals(10.0, user.getRangeHigh(), EPS);
        assertEquals(5, user.getInsulinDuration());
        assertEquals(12.0, new MealManager().getAllMeals(app()).get(0).getCarbohydratesFactor(), EPS);
        assertEquals(asList(2.5, 3.0), correctionFactors());
        // The next dose reads the user from the app's cache.
        assertEquals(6.2, new UserManager().getTargetGlucoseLevel(), EPS);
        assertEquals(5, new UserManager().getInsulinSensitivity());

        // After type 2 is chosen, the row clicked by UNIT is expected to switch the glucose unit
        // to mg/dL.
        chooseType(diabetes, TYPE_2_ROW);
        click(diabetes, UNIT);
        assertTrue(Screens.visibleTexts(diabetes).contains("type 2 diabetes"));
        user = storedUser();
        assertEquals(DiabetesType.TYPE_2.ordinal(), user.getUserType());
        assertEquals(GlucoseUnitType.MG_DL.ordinal(), user.getGlucoseMeasureUnit());
        back(main, diabetes);
    }

    @Test
    public void about() throws Exception {
        Screens.setUpTypeOneUser();
        Activity about = openSettings(ABOUT);

        assertTrue(Screens.visibleTexts(about).contains("v 1.0 (1) - model 2.0.0"));
        // Each click on the version text shows the number of clicks left, counting down from 5;
        // the sixth click shows a different message.
        for (String left : asList("5", "4", "3", "2", "1")) {
            click(about, R.id.fragment_about_app_version);
            assertEquals(left, ShadowToast.getTextOfLatestToast());
        }
        click(about, R.id.fragment_about_app_version);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Made with"));

        Activity page = open(about, R.id.fragment_about_how_it_works);
        // The how-it-works page must load the document URL built from the constant prefix plus the
        // localized string.
        assertEquals(Const.GOOGLE_DRIVE_PDF_URL + about.getString(R.string.how_it_works_url), loadedUrl(page));
        page = open(about, R.id.fragment_about_inrange_web_site_link);
        assertTrue(loadedUrl(page), URLUtil.isNetworkUrl(loadedUrl(page)));

        Activity friends = open(about, R.id.fragment_about_invite_a_friend);
        assertTrue(Screens.visibleTexts(friends).containsAll(asList("message", "e-mail", "facebook", "twitter")));
        String appLink = "https://play.google.com/store/apps/details?id=com.evterio";
        // Message and e-mail rows open an app chooser; chosen unwraps the intent inside it.
        Intent sms = chosen(friends, 0);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(appLink));
        Intent mail = chosen(friends, 1);
        assertEquals("mailto:", mail.getDataString());
        assertEquals(about.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(appLink));
        // Facebook is not installed, so its web share page opens.
        Intent facebook = started(friends, 2);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertTrue(facebook.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u="));
        Intent tweet = started(friends, 3);
        assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text="));
        // With Twitter installed, the text goes to its app.
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Share");
        IntentFilter sharesText = new IntentFilter(Intent.ACTION_SEND);
        sharesText.addCategory(Intent.CATEGORY_DEFAULT);
        sharesText.addDataType("text/plain");
        // Registering an activity with an ACTION_SEND filter for text/plain makes the fourth row
        // send the text straight to that package rather than to a web page.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(twitter);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(twitter, sharesText);
        tweet = started(friends, 3);
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("com.twitter.android", tweet.getPackage());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains(appLink));

        click(about, R.id.fragment_about_support_link);
        // Support also opens a chooser; its wrapped intent must be a mailto SENDTO carrying an
        // address and the localized subject.
        Intent support = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, support.getAction());
        assertEquals("mailto", support.getScheme());
        assertTrue(support.getData().getSchemeSpecificPart(), support.getData().getSchemeSpecificPart().contains("@"));
        assertEquals(about.getString(R.string.android_support_email_subject), support.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Changing to type 1 without a correction factor asks for the target and a factor first. */
    @Test
    public void typeOneWithoutCorrectionFactorAsksForIt() throws Exception {
        Screens.setUpTypeOneUser();
        // With all factors removed and the user stored as type 2, switching to type 1 cannot
        // finish until a target and a factor are set.
        new CorrectionFactorMapper(app()).deleteAll();
        UserModel typeTwo = storedUser();
        typeTwo.setUserType(DiabetesType.TYPE_2.ordinal());
        new UserManager().update(app(), typeTwo, false);
        Activity diabetes = openSettings(MY_DIABETES);

        Activity type = open(diabetes, TYPE);
        tap(tableRow(type, R.id.activity_last_step_diabetes_type_table, TYPE_1_ROW));
        Activity required = open(type, R.id.custom_actionbar_right_icon);
        // Confirming before any target is set must show the target hint rather than close the
        // screen.
        click(required, R.id.custom_actionbar_right_icon);
        assertEquals("please set target glucose level", text(required, R.id.activity_step_two_fill_hint));
        Activity level = open(required, R.id.activity_step_two_target_glucose_value);
        // Five rows up from 6.0 gives 6.5; the default range for it is then expected as 5.0 to
        // 10.0.
        drag(level.findViewById(R.id.numberPicker1), 5);
        confirm(required, level);
        click(required, R.id.activity_step_two_corr_factor_value);
        // A factor of 0 must be refused with its own hint; only a non-zero factor lets the screen
        // close.
        type(required, R.id.activity_step_two_corr_factor_value, "0");
        click(required, R.id.custom_actionbar_right_icon);
        assertEquals("correction factor can't be 0.0", text(required, R.id.activity_step_two_fill_hint));
        type(required, R.id.activity_step_two_corr_factor_value, "2");
        click(required, R.id.custom_actionbar_right_icon);
        back(type, required);
        back(diabetes, type);

        assertTrue(Screens.visibleTexts(diabetes).containsAll(asList("type 1 diabetes", "1 factor(s)", "6.5 mmol/l", "5.0", "10.0")));
        UserModel user = storedUser();
        assertEquals(DiabetesType.TYPE_1.ordinal(), user.getUserType());
        assertEquals(6.5, user.getTargetGlucoseLevel(), EPS);
        assertEquals(5.0, user.getRangeLow(), EPS);
        assertEquals(10.0, user.getRangeHigh(), EPS);
        assertEquals(asList(2.0), correctionFactors());
    }

    /** The target screen shows and takes mg/dL, but the target is kept in mmol/L. */
    @Test
    public void glucoseUnitConversions() throws Exception {
        Screens.setUpTypeOneUser();
        Activity diabetes = openSettings(MY_DIABETES);

        Activity level = open(diabetes, TARGET);
        // This drags the unit wheel, not the value wheel; one row switches to mg/dL, and the value
        // wheel then shows 6.0 × 18 = 108.
        drag(level.findViewById(R.id.numberPicker), 1);
        assertEquals("108", shownValue(level));
        confirm(diabetes, level);
        // The range 4 to 9 is shown converted as 72 and 162, while the stored target stays 6.0
        // mmol/L.
        assertTrue(Screens.visibleTexts(diabetes).containsAll(asList("108 mg/dl", "72", "162")));
        assertEquals(6.0, storedUser().getTargetGlucoseLevel(), EPS);
        assertEquals(GlucoseUnitType.MG_DL.ordinal(), storedUser().getGlucoseMeasureUnit());

        // The range is entered in mg/dL too, checked against the target in mg/dL, and kept in mmol/L.
        Activity range = open(diabetes, RANGE);
        // Hypo 110 is above the 108 target in mg/dL, so it is refused; 100 and 120 are stored as
        // 5.6 and 6.7, one decimal of value ÷ 18.
        enterRange(range, "110", "162");
        assertWarning(range, range.getString(R.string.hypo_higher_than_target_validation_message));
        enterRange(range, "100", "120");
        back(diabetes, range);
        assertEquals(5.6, storedUser().getRangeLow(), EPS);
        assertEquals(6.7, storedUser().getRangeHigh(), EPS);

        level = open(diabetes, TARGET);
        assertEquals("108", shownValue(level));
        // Dragging the unit wheel back shows the same target as 6.0 mmol/L again.
        drag(level.findViewById(R.id.numberPicker), -1);
        assertEquals("6.0", shownValue(level));
        confirm(diabetes, level);
        assertEquals(6.0, storedUser().getTargetGlucoseLevel(), EPS);
        assertEquals(GlucoseUnitType.MMOL_L.ordinal(), storedUser().getGlucoseMeasureUnit());

        GlucoseUnitManager units = new GlucoseUnitManager();
        // 5.5 × 18 = 99 gives a whole mg/dL, while 100 ÷ 18 ≈ 5.56 comes back as 5.6.
        assertEquals(99, units.convertMmollToMgdl(5.5));
        assertEquals(5.6, units.convertMgdlToMmol(100), EPS);
        assertEquals(5.5, units.getGlucoseValInMmolL(GlucoseUnitType.MG_DL.ordinal(), 99), EPS);
        assertEquals(5.5, units.getGlucoseValInMmolL(GlucoseUnitType.MMOL_L.ordinal(), 5.5), EPS);
    }

    /** min ≤ target ≤ max and min ≠ max; both bounds may equal the target. */
    @Test
    public void targetRangeMustHoldTheTarget() throws Exception {
        Screens.setUpTypeOneUser();
        Activity diabetes = openSettings(MY_DIABETES);
        Activity range = open(diabetes, RANGE);

        // A hyper of 5.9 below the 6.0 target is refused with the hyper message.
        enterRange(range, "4", "5.9");
        assertWarning(range, range.getString(R.string.hyper_lower_than_target_validation_message));
        enterRange(range, "6", "6");
        assertWarning(range, "Hypo and hyper can't be equal.");
        // A hypo equal to the target is accepted as long as the hyper differs.
        enterRange(range, "6", "6.1");
        back(diabetes, range);
        assertEquals(6.0, storedUser().getRangeLow(), EPS);
        assertEquals(6.1, storedUser().getRangeHigh(), EPS);
    }

    /** A new target or type resets the range: target − 2 (at least 4) to target + 3; 4 to 8 for type 2. */
    @Test
    public void defaultRangeFollowsTargetAndType() throws Exception {
        // The expected bounds are whole numbers: for 5.5, target − 2 = 3.5 and target + 3 = 8.5
        // are expected as 4 and 9.
        assertRange(4, 9, new TargetGlucoseRangeManager().getDefault(5.5));
        Screens.setUpTypeOneUser();
        Activity diabetes = openSettings(MY_DIABETES);

        Activity level = open(diabetes, TARGET);
        // Twelve rows up from 6.0 gives 7.2; 5.2 and 10.2 are then expected as 5.0 and 10.0.
        drag(level.findViewById(R.id.numberPicker1), 12);
        confirm(diabetes, level);
        assertTrue(Screens.visibleTexts(diabetes).containsAll(asList("7.2 mmol/l", "5.0", "10.0")));
        assertRange(5, 10, new UserManager().getTargetGlucoseRange());

        // Type 2 takes the fixed 4 to 8 range, and switching back to type 1 restores the range
        // derived from the 7.2 target.
        chooseType(diabetes, TYPE_2_ROW);
        assertRange(4, 8, new UserManager().getTargetGlucoseRange());
        chooseType(diabetes, TYPE_1_ROW);
        assertRange(5, 10, new UserManager().getTargetGlucoseRange());
        assertEquals(5.0, storedUser().getRangeLow(), EPS);
        assertEquals(10.0, storedUser().getRangeHigh(), EPS);
    }

    /** The profile's weight unit switches back and forth, and food amounts follow it at once. */
    @Test
    public void weightUnitOfProfile() throws Exception {
        Screens.setUpTypeOneUser();
        Activity profile = openSettings(MY_PROFILE);

        click(profile, WEIGHT);
        assertEquals("oz", new WeightUnitManager().getWeightUnitShortText());
        // With ounces, 100 g is expected as 3.5; after the second click it comes back as 100
        // again.
        assertEquals(3.5, new WeightUnitManager().calculateToUserWeightUnit(0, 100), EPS);
        click(profile, WEIGHT);
        assertEquals(WeightUnitType.GRAM.ordinal(), storedUser().getWeightUnit());
        assertEquals("g", new WeightUnitManager().getWeightUnitShortText());
        assertEquals(100, new WeightUnitManager().calculateToUserWeightUnit(0, 100), EPS);
    }

    // ------------------------------------------------------------------------------------------- helpers

    /** From the start: drawer, Settings (brought wholly onto the default screen), then the given section row. */
    private Activity openSettings(int row) throws Exception {
        // Each call launches a fresh app, so main always refers to the latest launch.
        main = Screens.launch();
        View settings = main.findViewById(R.id.drawer_settings);
        // Scrolls the drawer so that the whole Settings row lies on screen, then checks that its
        // bottom fits inside the window before clicking it.
        settings.requestRectangleOnScreen(new Rect(0, 0, settings.getWidth(), settings.getHeight()), true);
        int[] at = new int[2];
        settings.getLocationInWindow(at);
        assertTrue(settings.getHeight() > 0 && at[1] + settings.getHeight() <= main.getWindow().getDecorView().getHeight());
        settings.performClick();
        // Runs the main-looper work the drawer click posted within 400 ms before the section row
        // is clicked.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        ((ViewGroup) main.findViewById(R.id.fragment_settings_linear_layout)).getChildAt(row).performClick();
        Activity screen = Screens.next(main);
        settle();
        return screen;
    }

    private static void tap(View view) throws InterruptedException {
        view.performClick();
        settle();
    }

    private static void click(Activity screen, int id) throws InterruptedException {
        tap(screen.findViewById(id));
    }

    private static void press(android.app.Dialog dialog, int button) throws InterruptedException {
        tap(((AlertDialog) dialog).getButton(button));
    }

    /** Clicks the view with the given id and returns the activity it started, built and settled. */
    private static Activity open(Activity from, int id) throws InterruptedException {
        // The click must start an activity, or Screens.next finds no intent to build.
        click(from, id);
        Activity next = Screens.next(from);
        settle();
        return next;
    }

    /** Taps the screen's check icon and hands its result back to the screen that started it. */
    private static void confirm(Activity parent, Activity child) throws InterruptedException {
        click(child, R.id.custom_actionbar_right_icon);
        back(parent, child);
    }

    /** Goes back from child unless it has finished by itself, and hands its result to parent. */
    private static void back(Activity parent, Activity child) throws InterruptedException {
        // A screen that finished through its check icon is already finishing; pressing back on it
        // again is skipped, and its result is handed over either way.
        if (!child.isFinishing()) {
            child.onBackPressed();
        }
        Screens.finishTo(parent, child);
        settle();
    }

    private void chooseType(Activity diabetes, int row) throws InterruptedException {
        Activity type = open(diabetes, TYPE);
        // The type table nests its rows one level down, so tableRow reaches them through the inner
        // table.
        tap(tableRow(type, R.id.activity_last_step_diabetes_type_table, row));
        confirm(diabetes, type);
    }

    private static void enterRange(Activity range, String min, String max) throws InterruptedException {
        type(range, R.id.activity_glucose_range_min_value, min);
        type(range, R.id.activity_glucose_range_max_value, max);
        // The check icon runs the range checks; on failure the screen stays open and shows
        // warning_text_view.
        click(range, R.id.custom_actionbar_right_icon);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The warning the screen shows (its text view writes it in lower case). */
    private static void assertWarning(Activity screen, String expected) {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.warning_text_view).getVisibility());
        // Expected text is lower-cased first, because the warning view shows it in lower case.
        assertEquals(expected.toLowerCase(), text(screen, R.id.warning_text_view));
    }

    private static void assertRange(double min, double max, TargetGlucoseRange range) {
        assertEquals(min, range.getMinRange(), EPS);
        assertEquals(max, range.getMaxRange(), EPS);
    }

    /** The view showing the given text, found as a person finds it on the screen. */
    private static View withText(Activity screen, int textId) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view containing the string, not only exact matches; the
        // first match is taken, and an empty result throws.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** Row i of a table the screen builds as one inner table of rows. */
    private static View tableRow(Activity screen, int tableId, int i) {
        // Child 0 of the table is the inner table, and its child i is the row.
        return ((ViewGroup) ((ViewGroup) screen.findViewById(tableId)).getChildAt(0)).getChildAt(i);
    }

    /** The value in the middle of the glucose level wheel. */
    private static String shownValue(Activity level) {
        NumberPicker picker = (NumberPicker) level.findViewById(R.id.numberPicker1);
        // The displayed values are indexed by the current value, which matches the shown entry
        // only while the wheel's minimum is 0.
        return picker.getDisplayedValues()[picker.getValue()];
    }

    /** Drags a wheel by the given number of rows (up, to higher values, when positive), as a finger does. */
    private static void drag(View wheel, int rows) {
        // One row of travel is a third of the wheel's height, signed so that positive rows move
        // the finger up.
        float x = wheel.getWidth() / 2f, row = Math.signum(rows) * wheel.getHeight() / 3f;
        // The first move starts touch slop + 1 pixels from the down point, so the drag has already
        // begun before any row distance counts; for rows = 2 and height 300 the moves then step
        // 100 px up at 0, 1000 and 2000 ms.
        float y = touch(wheel, 0, MotionEvent.ACTION_DOWN, x, wheel.getHeight() / 2f)
                - Math.signum(rows) * (ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop() + 1);
        // The loop runs from 0 to |rows| inclusive, so the first move only crosses the slop and
        // each later one adds one row.
        for (int i = 0; i <= Math.abs(rows); i++) {
            touch(wheel, 1000 * i, MotionEvent.ACTION_MOVE, x, y - row * i);
        }
        // Held still before lifting, so the wheel does not fling on.
        y = touch(wheel, 1000 * Math.abs(rows) + 5000, MotionEvent.ACTION_MOVE, x, y - row * Math.abs(rows));
        touch(wheel, 1000 * Math.abs(rows) + 5000, MotionEvent.ACTION_UP, x, y);
        // Runs the main-looper work the drag posted, so the wheel's value is settled before it is
        // read.
        ShadowLooper.idleMainLooper();
    }

    private static float touch(View view, long after, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Every event shares the same down time with an event time offset by after, so the picker
        // sees a single gesture with spaced timestamps.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + after, action, x, y, 0));
        // Returns y so a caller can use the last position as its next point.
        return y;
    }

    private static String loadedUrl(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Taps row i of Tell a friend and returns the intent it started. */
    private static Intent started(Activity friends, int i) throws InterruptedException {
        // Rows are children of the layout in order: message, e-mail, then the two web shares.
        tap(((ViewGroup) friends.findViewById(R.id.activity_tell_friends_linear_layout)).getChildAt(i));
        // Returns null if the tap started nothing.
        return shadowOf(friends).getNextStartedActivity();
    }

    /** Taps row i of Tell a friend and returns the intent offered in the app chooser it opened. */
    private static Intent chosen(Activity friends, int i) throws InterruptedException {
        Intent chooser = started(friends, i);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The intent offered in a chooser is carried in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static List<Double> correctionFactors() throws Exception {
        List<Double> values = new ArrayList<>();
        // The list keeps the mapper's order, which the myDiabetes assert expects as 2.5 then 3.0.
        for (CorrectionFactorModel factor : new CorrectionFactorMapper(app()).getAllCorrFactors()) {
            values.add(factor.getCorrectionValue());
        }
        return values;
    }

    private static UserModel storedUser() {
        // Reads the user through the manager with a context each call, so values are current after
        // every screen.
        return new UserManager().get(app());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
