/*
 * Checks the calculations behind the measurement wizard. These are the bolus split into correction
 * and carbohydrate parts, the cut for activities, mg/dL input, the glucose range allowed in each
 * unit, insulin on board from earlier boluses, and the picker's refusal of a future moment. The
 * @Before method stores a type one user and passes it to StaticData. Tests change that same
 * object's glucose unit in place, and reading copies its target. reading, food and finished build
 * unsaved models in memory, so only the picker test touches screens.
 */
package com.evterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.evterio.helpermodels.IOBModel;
import com.evterio.helpermodels.MeasurementModel;
import com.evterio.helpers.classes.StaticData;
import com.evterio.managers.GlucoseUnitManager;
import com.evterio.managers.InsulinObBoardManager;
import com.evterio.managers.MeasureManager;
import com.evterio.ormmodels.ActivityModel;
import com.evterio.ormmodels.IngredientModel;
import com.evterio.ormmodels.MealModel;
import com.evterio.ormmodels.MeasureModel;
import com.evterio.ormmodels.UserModel;
import com.evterio.wizard.DateTimePickerWizardActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The rules the measurement wizard rests on: the dose, insulin on board, the glucose range, the past time. */
public class InsulinDoseRulesTest extends AppTestCase {
    /**
     * The unit codes given to IngredientModel: 1 when a portion is weighed in grams, 3 when it is
     * counted in pieces.
     */
    private static final int GRAMS = 1, PIECES = 3;
    /**
     * Kept so that reading can copy the target and tests can switch the user's unit in place.
     */
    private UserModel user;

    @Before
    public void typeOneUser() throws Exception {
        user = Screens.setUpTypeOneUser(); // target 6.0 mmol/L, correction factor 2.0, meals at 10 g per unit
        StaticData.setUserData(user);
    }

    @Test
    public void doseIsCorrectionPlusCarbohydratesOfWeighedAndCountedFoods() {
        // The correction part is (10.0 - 6.0) / 2.0 = 2.0 U. The two foods add 60 g, and 60 / 10 =
        // 6.0 U, so the total is 8.0 U.
        MeasurementModel measure = reading(10.0); // (10.0 - 6.0) / 2.0 = 2.0
        measure.getFoods().add(food(15, 70, GRAMS, 140)); // 140 g at 15 g per 70 g: 30 g
        // A weight of -1 marks a counted food, and the portion is then the number of pieces.
        measure.getFoods().add(food(15, -1, PIECES, 2)); // 2 pieces at 15 g each: 30 g
        assertEquals(8.0, new MeasureManager().getBolus(measure), 1e-9);
        assertEquals(2.0, measure.getSuggestedCorrectionBolus(), 1e-9);
        assertEquals(6.0, measure.getSuggestedCarbohydratesBolus(), 1e-9);
    }

    @Test
    public void activitiesLowerEachPartAndTheDoseNeverGoesBelowZero() {
        MeasurementModel measure = reading(10.0);
        measure.getFoods().add(food(15, 70, GRAMS, 140));
        measure.getActivities().add(new ActivityModel("walk", 20));
        measure.getActivities().add(new ActivityModel("swim", 30)); // 50 % off 2.0 + 3.0
        // The 50 % cut is applied to each part on its own: 2.0 becomes 1.0 and 3.0 becomes 1.5, a
        // total of 2.5.
        assertEquals(2.5, new MeasureManager().getBolus(measure), 1e-9);
        assertEquals(1.0, measure.getSuggestedCorrectionBolus(), 1e-9);
        assertEquals(1.5, measure.getSuggestedCarbohydratesBolus(), 1e-9);

        measure.getActivities().add(new ActivityModel("run", 60)); // 110 %
        // With 110 % in activities both the total and the correction part are expected to be held
        // at zero, not turned negative.
        assertEquals(0.0, new MeasureManager().getBolus(measure), 0);
        assertEquals(0.0, measure.getSuggestedCorrectionBolus(), 0);

        MeasurementModel low = reading(4.0); // below target, nothing to eat
        assertEquals(0.0, new MeasureManager().getBolus(low), 0);
        // The suggested correction keeps its sign, (4.0 - 6.0) / 2.0 = -1.0, while the total dose
        // is held at zero.
        assertEquals(-1.0, low.getSuggestedCorrectionBolus(), 1e-9);
    }

    @Test
    public void mgdlReadingIsTakenInMmolPerLitre() {
        // Unit code 1 switches the shared user to mg/dL.
        user.setGlucoseMeasureUnit(1);
        // With no food the dose is the correction alone: (10.0 - 6.0) / 2.0 = 2.0.
        assertEquals(2.0, new MeasureManager().getBolus(reading(180)), 1e-9); // 180 mg/dL = 10.0 mmol/L
    }

    @Test
    public void glucoseRangeIsCheckedInTheUsersUnit() throws Exception {
        // Both limits are accepted, and values 0.1 outside them must be rejected with this exact
        // message.
        assertRange(2.0, 32.0, 1.9, 32.1, "Glucose level should be between 2.0 and 32.0 mmol/L");
        user.setGlucoseMeasureUnit(1);
        // The mg/dL limits are the mmol/L limits times 18: 2.0 gives 36 and 32.0 gives 576,
        // checked one unit outside.
        assertRange(36, 576, 35, 577, "Glucose level should be between 36 and 576 mg/dL");
    }

    @Test
    public void insulinOnBoardCountsRecentBolusesThatWereNotReset() throws Exception {
        // This bolus is recent, but being marked reset it is expected to add nothing to either
        // part.
        MeasureModel reset = finished(30, 3.0, 3.0);
        reset.setCorrectionBolusReset(true);
        List<MeasureModel> today = Arrays.asList(
                finished(90, 2.0, 4.0), // 55 % still active at 90 minutes of 4 hours
                reset,
                finished(300, 5.0, 5.0), // 5 hours ago: worn off
                finished(60, -1.0, -1.0)); // a negative bolus counts as none
        List<MeasureModel> yesterday = Collections.singletonList(finished(200, 2.0, 0)); // 15 % at 200 minutes
        // The last argument is the insulin duration in hours. Yesterday's list is counted too, so
        // a bolus from before midnight still adds. Correction: 2.0 × 0.55 + 2.0 × 0.15 = 1.1 + 0.3
        // = 1.4. Carbohydrate: 4.0 × 0.55 = 2.2, with nothing from yesterday.
        IOBModel onBoard = new InsulinObBoardManager(today, yesterday, 4).calcInsulinOnBoard();
        assertEquals(1.4, onBoard.getCorrectionIOB(), 1e-9);
        assertEquals(2.2, onBoard.getCarbohydratesIOB(), 1e-9);

        List<MeasureModel> halfHourAgo = Collections.singletonList(finished(30, 2.0, 0));
        // A longer duration leaves more active at the same age: 2.0 × 0.9 = 1.8 after 30 minutes
        // of 5 hours.
        assertEquals(1.8, new InsulinObBoardManager(halfHourAgo, new ArrayList<MeasureModel>(), 5)
                .calcInsulinOnBoard().getCorrectionIOB(), 1e-9); // 90 % at 30 minutes of 5 hours
    }

    @Test
    public void pastReadingNeedsADateAndATimeInThePast() {
        Activity picker = Robolectric.setupActivity(DateTimePickerWizardActivity.class);
        picker.findViewById(R.id.activity_date_nd_time_date).performClick();
        Calendar tomorrow = Calendar.getInstance();
        // One day ahead of today, so the date alone is already in the future.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        choose(ShadowAlertDialog.getLatestAlertDialog());
        // With only a date chosen, the picker asks for the time before it judges anything.
        MeasurementWizardTest.next(picker);
        assertTrue(MeasurementWizardTest.shows(picker, picker.getString(R.string.set_time)));

        picker.findViewById(R.id.activity_date_nd_time_time).performClick();
        ((TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateTime(0, 0);
        choose(ShadowAlertDialog.getLatestAlertDialog());
        MeasurementWizardTest.next(picker);
        // The future moment is refused: the picker asks for the date again, and the next line
        // checks that no further screen started.
        assertTrue(MeasurementWizardTest.shows(picker, picker.getString(R.string.set_date)));
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    /**
     * A reading with the user's target, a correction factor of 2.0 and a meal at 10 g of
     * carbohydrate per unit.
     */
    private MeasurementModel reading(double glucose) {
        MeasurementModel measure = new MeasurementModel();
        measure.setBlodSugarLevel(glucose);
        measure.setTargetGlucoseLevel(user.getTargetGlucoseLevel());
        measure.setCorrectionFactor(2.0);
        measure.setMeal(new MealModel("lunch", 10));
        return measure;
    }

    /**
     * Builds a food with id 0. Depending on unit, the portion is in grams or in pieces.
     */
    private static IngredientModel food(int carbohydrates, int weight, int unit, double portion) {
        IngredientModel food = new IngredientModel(0, "food", carbohydrates, weight, unit);
        food.setUsualPortion(portion);
        return food;
    }

    /**
     * Both limits must pass without an exception. fail throws an AssertionError, which is an Error
     * and so escapes the catch of Exception and fails the test.
     */
    private static void assertRange(double min, double max, double below, double above, String message) throws Exception {
        GlucoseUnitManager units = new GlucoseUnitManager();
        units.isValidRangeGlucoseValue(min);
        units.isValidRangeGlucoseValue(max);
        for (double outside : new double[]{below, above}) {
            try {
                units.isValidRangeGlucoseValue(outside);
                fail(outside + " accepted");
            } catch (Exception e) {
                assertEquals(message, e.getMessage());
            }
        }
    }

    /** An earlier measurement finished the given minutes ago with these boluses taken. */
    private static MeasureModel finished(int minutesAgo, double correction, double carbohydrates) {
        MeasureModel measure = new MeasureModel();
        // Uses the same local-time format with a literal 'Z' as the other helpers. The L keeps the
        // millisecond product in long arithmetic.
        measure.setFinishDateTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
                .format(new Date(System.currentTimeMillis() - minutesAgo * 60000L)));
        measure.setChosenCorrectionBolus(correction);
        measure.setChosenCarbohydratesBolus(carbohydrates);
        return measure;
    }

    private static void choose(android.app.AlertDialog dialog) {
        // Clicks OK, then runs the main looper so the dialog's callback has updated the picker
        // before the next step.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
