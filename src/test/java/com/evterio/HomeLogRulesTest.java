/*
 * Checks the stored data and the calculations that the Home screen and the logbook depend on. The
 * tests cover reading back a saved user and measurement, grouping measurements by day and by
 * month, the Home statistics pages, and the reset of insulin on board. Each test sets up the type
 * one user through Screens and adds readings with the save helper imported from HomeLogDrawerTest.
 * It then reads the results back through the mappers and managers, using the one Robolectric
 * application context. Tests that compute statistics or reset the bolus first pass the user to
 * StaticData.setUserData. Times are made relative to the current clock, so the tests hold on any
 * day.
 */
package com.evterio;

import static com.evterio.HomeLogDrawerTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evterio.dataaccesslayer.IngredientMapper;
import com.evterio.dataaccesslayer.MeasureMapper;
import com.evterio.dataaccesslayer.UserMapper;
import com.evterio.helpermodels.HomeStatsPagerModel;
import com.evterio.helpermodels.LogGroupItemModel;
import com.evterio.helpers.classes.StaticData;
import com.evterio.helpers.classes.Utils;
import com.evterio.managers.HomeStatisticManager;
import com.evterio.managers.MeasureManager;
import com.evterio.ormmodels.IngredientModel;
import com.evterio.ormmodels.MeasureModel;
import com.evterio.ormmodels.UserModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The rules the Home, logbook and drawer jobs rest on. */
public class HomeLogRulesTest extends AppTestCase {
    /**
     * The Robolectric application context. Every mapper and manager built in these tests shares
     * it, so they all see the same database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userAndMeasurementAreStoredAndReadBack() throws Exception {
        Screens.setUpTypeOneUser();
        // The user stored by setUpTypeOneUser is expected to come back as the logged user, with
        // range limits 4 and 9 mmol/L and an insulin duration of 4 hours.
        UserModel user = new UserMapper(context).getLoggedUser();
        assertEquals("anna", user.getFullName());
        assertEquals(6.0, user.getTargetGlucoseLevel(), 0);
        assertEquals(4.0, user.getRangeLow(), 0);
        assertEquals(9.0, user.getRangeHigh(), 0);
        assertEquals(4, user.getInsulinDuration());
        assertTrue(user.isSetupDone());

        // The save helper takes the glucose level, the finish time and the food portion. A portion
        // of 60 is expected to give 30 g of carbohydrate, which at 10 g per unit is 3.0 U. The
        // correction part is (10.0 - 6.0) / 2.0 = 2.0 U.
        int id = save(10.0, "2026-03-04T12:40:00Z", 60).getMeasureId();
        MeasureModel measure = new MeasureMapper(context).getLogById(id);
        assertEquals(10.0, measure.getGlucoseLevel(), 0);
        // The day is stored apart from the full finish time: the date part alone, and the whole
        // timestamp.
        assertEquals("2026-03-04", measure.getDate());
        assertEquals("2026-03-04T12:40:00Z", measure.getFinishDateTime());
        assertEquals(2.0, measure.getChosenCorrectionBolus(), 0);
        assertEquals(3.0, measure.getChosenCarbohydratesBolus(), 0);
        assertEquals(user.getUserId(), measure.getUserFkId());
        List<IngredientModel> foods = new IngredientMapper(context).getMeasureFoods(id);
        assertEquals(1, foods.size());
        assertEquals(60.0, foods.get(0).getUsualPortion(), 0);
        // The user setup stores no measurement of its own, so the one saved here is the only row.
        assertEquals(1, new MeasureMapper(context).getAllMeasure().size());
    }

    @Test
    public void logIsGroupedByDayThisMonthAndByMonthBefore() {
        String today = date(Calendar.getInstance());
        Calendar previousMonth = Calendar.getInstance();
        // Setting day 1 and then going back one day lands on the last day of the previous month,
        // whatever that month's length.
        previousMonth.set(Calendar.DATE, 1);
        previousMonth.add(Calendar.DATE, -1);
        String lastOfPreviousMonth = date(previousMonth);
        // The same calendar is still in the previous month, so setting day 1 again moves it to
        // that month's first day.
        previousMonth.set(Calendar.DATE, 1);
        String firstOfPreviousMonth = date(previousMonth);
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        String lastYear = date(yearAgo);
        // The five readings are listed out of order, so the groupings below must sort them
        // themselves, newest first.
        List<MeasureModel> measures = new ArrayList<>(Arrays.asList(at(lastYear, "10:00"), at(today, "07:00"),
                at(firstOfPreviousMonth, "09:00"), at(today, "09:00"), at(lastOfPreviousMonth, "08:00")));

        // A copy is passed, so whatever the grouping does to its list, measures still holds the
        // five readings for the day grouping below.
        List<LogGroupItemModel> groups = new MeasureManager().getGroupedMeasureByMonth(new ArrayList<>(measures));
        // Three groups are expected: today's group has no children, the previous month holds two
        // day children, and the month a year back holds one.
        assertEquals(3, groups.size());
        assertGroup(groups.get(0), today, 2, 0);
        assertGroup(groups.get(1), lastOfPreviousMonth, 2, 2);
        assertGroup(groups.get(1).getChild().get(0), lastOfPreviousMonth, 1, 0);
        assertGroup(groups.get(1).getChild().get(1), firstOfPreviousMonth, 1, 0);
        assertGroup(groups.get(2), lastYear, 1, 1);

        // The day grouping ignores months: five readings over four distinct days give four groups,
        // newest day first.
        List<LogGroupItemModel> days = Utils.getGroupedMeasureByDate2(measures);
        assertEquals(4, days.size());
        assertGroup(days.get(0), today, 2, 0);
        // Within a day the later reading comes first. substring(11, 16) cuts "HH:mm" out of the
        // "yyyy-MM-ddTHH:mm:ssZ" start time.
        assertEquals("09:00", days.get(0).getLogItems().get(0).getStartDateTime().substring(11, 16));
        assertGroup(days.get(3), lastYear, 1, 0);
    }

    @Test
    public void homeStatistics() throws Exception {
        StaticData.setUserData(Screens.setUpTypeOneUser());
        // A 10.0 reading carries a 2.0 U correction. resetIOB then marks it reset, which keeps it
        // out of today's units below.
        save(10.0, null, 0);
        new MeasureManager().resetIOB(context);
        save(4.0, null, 0);
        save(12.0, null, 60);
        // Twenty-five hours back falls outside the 24-hour average, while 23 hours back (the next
        // line) falls inside it.
        save(20.0, minutesAgo(25 * 60), 0);
        save(5.0, minutesAgo(23 * 60), 0);

        // Pages are read by position. The average 31 / 4 = 7.75 is expected to show with one
        // decimal as "7.8".
        List<HomeStatsPagerModel> pages = new HomeStatisticManager(context).getData();
        // the 24-hour average leaves out the reading of 25 hours ago: (10 + 4 + 12 + 5) / 4
        assertEquals("7.8", pages.get(2).getFirstItemValue());
        // units taken today: 12.0 mmol/L with 30 g of carbohydrates gives 3.0 + 3.0 U; the reset 2.0 U is left out
        assertEquals("6.0", pages.get(3).getFirstItemValue());
        // The second value on the units page is today's grams of carbohydrate: 30 g from the 60
        // portion saved at 12.0 mmol/L.
        assertEquals("30.0", pages.get(3).getSecondItemValue());

        // in range: both limits of the user's range 4 to 9 mmol/L count
        List<MeasureModel> day = Arrays.asList(glucose(3.9), glucose(4.0), glucose(9.0), glucose(9.1));
        // Two of the four readings, 4.0 and 9.0, sit on the limits and count, giving 2 / 4 = 50.0
        // %.
        assertEquals(50.0, new HomeStatisticManager().calcInRangePrecent(day), 0);
    }

    @Test
    public void resetOfTheActiveBolusCoversTheInsulinDuration() throws Exception {
        // The user is passed to StaticData before saving, as in the statistics test.
        StaticData.setUserData(Screens.setUpTypeOneUser());
        int now = save(10.0, null, 0).getMeasureId();
        // At 3 h 50 min this reading is inside the 4-hour insulin duration. The next one, at 4 h
        // 10 min, is just outside it.
        int within = save(10.0, minutesAgo(3 * 60 + 50), 0).getMeasureId();
        int before = save(10.0, minutesAgo(4 * 60 + 10), 0).getMeasureId();

        // resetIOB is expected to report success and to mark only the readings within the
        // duration.
        assertTrue(new MeasureManager().resetIOB(context));
        MeasureMapper measures = new MeasureMapper(context);
        assertTrue(measures.getLogById(now).isCorrectionBolusReset());
        assertTrue(measures.getLogById(within).isCorrectionBolusReset());
        assertFalse(measures.getLogById(before).isCorrectionBolusReset());
        // Page 0's first value is insulin on board, which drops to zero once every recent bolus is
        // reset.
        assertEquals("0.0", new HomeStatisticManager(context).getData().get(0).getFirstItemValue());
    }

    private static void assertGroup(LogGroupItemModel group, String date, int measures, int days) {
        assertEquals(date, group.getDate());
        assertEquals(measures, group.getLogItems().size());
        // A group with no child list counts as having zero children.
        assertEquals(days, group.getChild() == null ? 0 : group.getChild().size());
    }

    /**
     * Builds an unsaved measurement with only a date and a start time, which is all the groupings
     * above read.
     */
    private static MeasureModel at(String date, String time) {
        MeasureModel measure = new MeasureModel();
        measure.setDate(date);
        measure.setStartDateTime(date + "T" + time + ":00Z");
        return measure;
    }

    private static MeasureModel glucose(double level) {
        MeasureModel measure = new MeasureModel();
        measure.setGlucoseLevel(level);
        return measure;
    }

    /**
     * Formats the local date in the same "yyyy-MM-dd" form the measurements store.
     */
    private static String date(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /** The local time the given number of minutes ago, as the app writes it. */
    private static String minutesAgo(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -minutes);
        // The 'Z' is literal text and not a UTC marker: the clock fields are local time.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(calendar.getTime());
    }
}
