package com.evterio.managers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evterio.dataaccesslayer.MeasureMapper;
import com.evterio.enums.MealType;
import com.evterio.helpermodels.DateTimeModel;
import com.evterio.helpermodels.LogGroupItemModel;
import com.evterio.helpermodels.MeasurementModel;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.helpers.classes.SharedPreferencesLogic;
import com.evterio.helpers.classes.StaticData;
import com.evterio.ormmodels.ActivityModel;
import com.evterio.ormmodels.IngredientModel;
import com.evterio.ormmodels.MeasureModel;
import com.evterio.storageinterfaces.IMeasurementRepository;
import com.evterio.synchronization.mainentrypoint.SyncGeneralManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of interface defining operation on measure in logs and graph
 */
public class MeasureManager implements IMeasurementRepository
{

    private static final int BEFORE = 1;

    private class MeasureComparatorById implements Comparator<MeasureModel>
    {
        @Override
        public int compare(MeasureModel c1, MeasureModel c2)
        {
            int c1Value = c1.getMeasureId();
            int c2Value = c2.getMeasureId();
            // The difference gives the right sign only while it fits in an int, which holds for
            // non-negative ids.
            return c1Value - c2Value;
        }
    }

    private class MeasureComparatorByServerId implements Comparator<MeasureModel>
    {
        @Override
        public int compare(MeasureModel c1, MeasureModel c2)
        {
            // Every item must have a non-null server id, because compareTo on a null reference
            // throws NullPointerException. Items prepared by initSyncProperties have a null id.
            return c1.getServerId().compareTo(c2.getServerId());
        }
    }

    private static final int CONST = 100;
    private static int DECIMAL_PLACES = 2;

    /**
     * The 25 labels line up with the 25 points built in getGroupedMeasureForWholeDay. The empty
     * last label matches the trailing filler point.
     */
    private String[] logGraphYTimeData = {"00:00", "1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00", "8:00", "9:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00", ""};
    private Integer[] logGraphHours = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
    /**
     * Minutes chosen by index: index 3 means 20 minutes. Indices outside 0–5 throw
     * ArrayIndexOutOfBoundsException.
     */
    private int[] whenWillYouEatMinutes = {0, 5, 10, 20, 30, 45};

    /**
     * Get calculated bolus for measure in one place
     *
     * @param measure - measurement data
     * @return - returns calculated bolus value
     */
    public double getBolus(MeasurementModel measure)
    {
        double carbohydratesBolus = 0;
        double currentGlucoseValue = measure.getBlodSugarLevel();
        currentGlucoseValue = new GlucoseUnitManager().getGlucoseValInMmolL(currentGlucoseValue);
        // The correction part is (glucose in mmol/L − target) / correction factor, e.g. (10.0 −
        // 6.0) / 2 = 2.0 units. It turns negative when glucose is below target, which lowers the
        // total bolus.
        double correctionBolus = (currentGlucoseValue - measure.getTargetGlucoseLevel()) / measure.getCorrectionFactor();

        // Each part is rounded to one decimal before the two are added, so the total is the sum of
        // rounded parts, not a rounded sum.
        correctionBolus = new RoundNumberManager().roundToOneDecimal(correctionBolus);

        //carbohydrates calculation for eating before
        if (measure.getFoods().size() != 0)
            carbohydratesBolus += getFoodCorrectionBolus(measure.getFoods(), measure.getMeal().getCarbohydratesFactor());

        carbohydratesBolus = new RoundNumberManager().roundToOneDecimal(carbohydratesBolus);

        //full bolus
        double bolus = correctionBolus + carbohydratesBolus;

        //apply percentage from active activity
        if (measure.getActivities().size() != 0)
        {
            // The activity reduction is applied to the total and to each part separately.
            // getInfluenceOfActivityFactor floors each result at 0, so with activities the stored
            // parts are never negative.
            bolus = getInfluenceOfActivityFactor(measure.getActivities(), bolus);
            correctionBolus = getInfluenceOfActivityFactor(measure.getActivities(), correctionBolus);
            carbohydratesBolus = getInfluenceOfActivityFactor(measure.getActivities(), carbohydratesBolus);
        }

        // Without activities the stored correction part keeps its sign and can be negative. Only
        // the returned total is floored at 0. The "WithoutActiveInsulin" values are set to the
        // same numbers as the plain ones.
        measure.setSuggestedCorrectionBolusWithoutActiveInsulin(correctionBolus);

        measure.setSuggestedCorrectionBolus(correctionBolus);
        measure.setSuggestedCarbohydratesBolus(carbohydratesBolus);

        measure.setSuggestedCarbohydratesBolusWithoutActiveInsulin(carbohydratesBolus);
        //assume that if bolus value is less than 0, it is equals to 0
        if (bolus < 0)
            bolus = 0;

        return bolus;
    }

    /**
     * Calculate percentage influence of activity on bolus
     *
     * @param activities - list of activity assigned to measure
     * @param bolus      - calculate bolus original value
     * @return - returns calculated bolus
     */
    public double getInfluenceOfActivityFactor(List<ActivityModel> activities, double bolus) {
        double activityFactor = 0;
        new NumberDecimalPlacesManager().getMeasureDecimalPlaces();

        for (int i = 0; i < activities.size(); i++)
        {
            // Every percentage is taken from the same starting bolus, so reductions add up rather
            // than compound. For example, 20% and 30% on 4.0 remove 0.8 + 1.2, leaving 2.0.
            // Percentages that add up to 100 or more give 0.
            activityFactor += (activities.get(i).getPercentage() * bolus) / 100;
        }

        bolus = bolus - activityFactor;

        if (bolus < 0)
            bolus = 0;

        return bolus;
    }

    /**
     * Calculate whole bolus for ingredients in one place
     *
     * @param foodItems       - list of ingredients added to measurement which is calculated
     * @param mealCarboFactor - carbohydrates factor added to meal
     * @return - returns double value as bolus for eating before measurement
     */
    private double getFoodCorrectionBolus(List<IngredientModel> foodItems, double mealCarboFactor)
    {

        double foodCorrectionBolus = 0;

        for (int i = 0; i < foodItems.size(); i++)
        {
            IngredientModel food = foodItems.get(i);
            double intakeCarbohydrates = new IngredientManager().getFoodCarbohydratesIntake(food);
            // Each ingredient adds its carbohydrate intake divided by the meal factor, e.g. 60 /
            // 10 = 6.0 units. The division is on doubles, so a factor of 0 gives Infinity instead
            // of throwing.
            foodCorrectionBolus += intakeCarbohydrates / mealCarboFactor;
        }

        return foodCorrectionBolus;
    }

    /**
     * Create model for saving to database
     *
     * @param measure - measurement from wizard
     * @return - returns MeasureModel data which will be saved in Log table
     */
    public MeasureModel prepareMeasureDataToAdd(MeasurementModel measure)
    {
        MeasureModel log = new MeasureModel();
        double measureGlucoseValue = measure.getBlodSugarLevel();
        // Glucose is always stored in mmol/L, whatever unit the wizard used.
        double glucoseValueInMmolL = new GlucoseUnitManager().getGlucoseValInMmolL(measureGlucoseValue);

        log.setGlucoseLevel(glucoseValueInMmolL);
        log.setInsulinDose(measure.getInsulinDose());
        log.setSuggestedCorrectionBolus(measure.getSuggestedCorrectionBolus());
        log.setSuggestedCarbohydratesBolus(measure.getSuggestedCarbohydratesBolus());
        // The chosen boluses start equal to the suggested ones.
        log.setChosenCorrectionBolus(measure.getSuggestedCorrectionBolus());
        log.setChosenCarbohydratesBolus(measure.getSuggestedCarbohydratesBolus());
        log.setBolusOnBoard(measure.getActiveCorrectionBolus());

        setDateAndTime(measure, log);

        log.setCorrectionFactor(measure.getCorrectionFactor());
        //set meal type
        log.setMealType(measure.getMealType());

        int mealType = measure.getMealType();
        //if meal type is set for Before measure, set data about foods and their carbohydrates
        if (mealType == BEFORE)
        {

            log.setWhenIEat(getWhenWillYouEatMinutes(measure.getWhenWillYouEatIndex()));
            log.setTotalCarbohydrates(measure.getSumOfCarbs());

            log.setMealFkId(measure.getMeal().getMealId());
            log.setFood(measure.getFoods());
            log.setHasIngredients(true);
        }

        return log;
    }

    public void setDateAndTime(MeasurementModel measure, MeasureModel log) {
        boolean isAddedForPast = measure.isAddedForPast();
        if (!isAddedForPast)
        {
            // For a live entry the start comes from the wizard and the finish is the moment of
            // saving.
            log.setStartDateTime(measure.getStartMeasureDateTime());
            log.setFinishDateTime(new ISO8601DateTimeLogic().getNowDateTime());
            log.setDate(new ISO8601DateTimeLogic().getCurrentDate());
        }
        else
        {
            String historyDateNdTime = measure.getPastDateTime();

            // For a past entry, start and finish are both the given value. The date is the text
            // before the first "T", so the value must contain a "T".
            String[] dateAndTime = historyDateNdTime.split("T");

            log.setStartDateTime(historyDateNdTime);
            log.setFinishDateTime(historyDateNdTime);
            log.setDate(dateAndTime[0]);

            log.setAddedForBack(true);
        }

        Log.i("Start date time", log.getStartDateTime());
        Log.i("Finish date time", log.getFinishDateTime());
    }

    /**
     * Set default values to measure sync properties
     *
     * @param item - measure item to init sync properties
     */
    public void initSyncProperties(MeasureModel item)
    {
        if (item != null)
        {
            // Clearing the server id makes the next sync treat the item as new. A null item is
            // ignored.
            item.setServerId(null);
            item.setModified(new ISO8601DateTimeLogic().getUTCDateTime());
            item.setSyncRequired(true);
        }
    }

    /**
     * Refresh sync state when item is updated
     *
     * @param item - updated item
     */
    public void updateSyncProperties(MeasureModel item)
    {
        if (item != null)
        {
            item.setModified(new ISO8601DateTimeLogic().getUTCDateTime());
            item.setSyncRequired(true);
        }
    }

    /**
     * Refresh state of sync when item is marked to delete. Only mark to delete not real removing item
     *
     * @param item - marked to delete item
     */
    public void deleteSyncProperties(MeasureModel item)
    {
        if (item != null)
        {
            item.setModified(new ISO8601DateTimeLogic().getUTCDateTime());
            item.setSyncRequired(true);
            // Soft delete: the row stays and is only flagged, so sync can pass the deletion on.
            item.setDeleted(true);
        }
    }

    /**
     * Sort and organize list of measure items to ASC by server id. It's faster for sync process to find quickly items in collection
     *
     * @param items - list od items which will be sorted by serverID
     */
    public void sortItemsAscByServerId(List<MeasureModel> items)
    {
        Collections.sort(items, new MeasureComparatorByServerId());
    }

    /**
     * Get all measure items
     *
     * @param context - current context
     * @return - list om measure items
     */
    @Override
    public List<MeasureModel> getAll(Context context)
    {
        // Returns null, not an empty list, when context is null or the query fails.
        List<MeasureModel> items = null;
        if (context != null)
        {
            try
            {
                items = new MeasureMapper(context).getAllMeasure();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }

        return items;
    }

    /**
     * Add new measurement with data from Wizard
     *
     * @param context  - current context
     * @param object   - measure model wit data to save in log
     * @param syncData - flag which describes if sync will be launched during add
     * @return - returns ID of added measurement
     */
    @Override
    public int add(Context context, MeasureModel object, boolean syncData)
    {
        // Stays −1 if the insert fails. Sync is still started in that case.
        int measureId = -1;
        try
        {
            measureId = new MeasureMapper(context).addMeasure(object);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        startSynchronization(context, syncData);

        return measureId;
    }

    /**
     * Update measurement in measure log
     *
     * @param context  - current context
     * @param object   - updated measure model
     * @param syncData - flag which describes if sync will be launched during update
     */
    @Override
    public void update(Context context, MeasureModel object, boolean syncData)
    {
        // Sync fields are set before the write, so the stored row is already flagged for sync.
        updateSyncProperties(object);
        try
        {
            new MeasureMapper(context).updateMeasure(object);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        startSynchronization(context, syncData);
    }

    /**
     * Mark as deleted measurement in measure log
     *
     * @param context  - current context
     * @param object   - deleted measure model
     * @param syncData - flag which describes if sync will be launched during delete
     */
    @Override
    public void delete(Context context, MeasureModel object, boolean syncData)
    {
        deleteSyncProperties(object);
        try
        {
            // Deletion is written as an update because the row is only flagged as deleted.
            new MeasureMapper(context).updateMeasure(object);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        startSynchronization(context, syncData);
    }

    /**
     * Get count of measurement items in database
     *
     * @param context - current context
     * @return - returns count of items in measurement logs
     */
    public long getCount(Context context)
    {
        long count = 0;

        try
        {
            count = new MeasureMapper(context).getMeasureCount();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Update and add activity to measurement. Action called on edit measurement view
     *
     * @param c            - current context
     * @param measureModel - updated measure model
     */
    public void updateAndAddActivity(Context c, MeasureModel measureModel)
    {
        try
        {
            new MeasureMapper(c).updateMeasureAndAddActivity(measureModel);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        startSynchronization(c, true);
    }

    /**
     * Add activity to existing measurement
     *
     * @param c            - current context
     * @param measureModel - edited measure model
     */
    public void addAndAddActivity(Context c, MeasureModel measureModel)
    {
        // Sync fields are reset here because the item is stored as a new row.
        initSyncProperties(measureModel);

        try
        {
            new MeasureMapper(c).addMeasure(measureModel);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        startSynchronization(c, true);
    }

    /**
     * Marks correction boluses of today's and yesterday's measurements, which are in range of insulin duration, as reset
     */
    public boolean resetIOB(Context context)
    {

        boolean isSuccess = false;
        List<MeasureModel> todayItems = getTodayItems(context);
        List<MeasureModel> yesterdayItems = getYesterdayItems(context);

        // Despite its name, this variable holds the insulin duration in hours.
        int insulinSensitivity = StaticData.getUserData().getInsulinDuration();
        List<MeasureModel> measureItems = getMergedMeasurementItems(todayItems, yesterdayItems);

        List<MeasureModel> measurementWithResetBolus = new ArrayList<>();

        for (int i = 0; i < measureItems.size(); i++)
        {
            String logTime = measureItems.get(i).getFinishDateTime();
            int hour = new ISO8601DateTimeLogic().getHours(logTime);

            // getHours gives the whole hours elapsed since the finish time. With a duration of 4,
            // entries finished less than 4 hours ago are marked.
            if (hour < insulinSensitivity)
            {
                measureItems.get(i).setCorrectionBolusReset(true);
                measurementWithResetBolus.add(measureItems.get(i));
            }
        }

        try
        {
            new MeasureMapper(context).resetIOB(measurementWithResetBolus);
            // Reports success even when no entry qualified and the list passed is empty.
            isSuccess = true;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Merge yesterday and today measurements in one list.
     *
     * @param todayItems     - list of items which are created today
     * @param yesterdayItems - list of items which are created yesterday
     * @return - returns list with merged items
     */
    public List<MeasureModel> getMergedMeasurementItems(List<MeasureModel> todayItems, List<MeasureModel> yesterdayItems)
    {
        // Yesterday's items come first, then today's, each in the order the mapper returned them.
        List<MeasureModel> measureItems = new ArrayList<>();

        for (int i = 0; i < yesterdayItems.size(); i++)
            measureItems.add(yesterdayItems.get(i));

        for (int i = 0; i < todayItems.size(); i++)
            measureItems.add(todayItems.get(i));

        return measureItems;
    }

    /**
     * Sort and organize list of measure items to ASC by id. It's faster for sync process search items in collection
     *
     * @param items - list of items which will be sorted by id
     */
    public void sortItemsAscById(List<MeasureModel> items)
    {
        Collections.sort(items, new MeasureComparatorById());
    }

    /**
     * Get position index of item which have serverId set to value passed by serverId parameter
     *
     * @param serverId - value of required server id
     * @param items    - sorted (required) in bject which contains all items
     * @return - returns position of object to replace, negative value if object with searched serverId doesn't exists
     */
    public int getItemIndex(String serverId, List<MeasureModel> items)
    {

        MeasureModel searchedItem = new MeasureModel();
        searchedItem.setServerId(serverId);

        // Only valid if items were sorted with sortItemsAscByServerId beforehand. When nothing
        // matches, the result is −(insertion point) − 1, e.g. −3 when the key would go at position
        // 2.
        int index = Collections.binarySearch(items, searchedItem, new MeasureComparatorByServerId());

        return index;
    }

    /**
     * Save timestamp for last inserted/updated item in syncing tables. Required to get data changed from server to client
     *
     * @param context - current context
     */
    public void saveTimeStamp(Context context)
    {
        String currentDateTime = new ISO8601DateTimeLogic().getUTCDateTime();
        // The key "measureTS" must match the one read in getLastTimeStamp.
        new SharedPreferencesLogic().writeToSharedPrefsString(context, "measureTS", currentDateTime);
    }

    /**
     * Get last time stamp for measure table which was saved to shared preferences
     *
     * @param context - current context
     * @return - returns last saved time stamp for measure table
     */
    public String getLastTimeStamp(Context context)
    {
        // Null when no timestamp has been saved yet.
        return new SharedPreferencesLogic().getSharedPrefString(context, "measureTS",
                null);
    }

    /**
     * Start sync process when flag is set
     *
     * @param context  - current context
     * @param syncData - flag which determines whether the sync process will be started or not
     */
    private void startSynchronization(Context context, boolean syncData)
    {
        if (syncData)
        {
            SyncGeneralManager syncManager = new SyncGeneralManager(context);

            syncManager.startSynchronization();
        }
    }

    /**
     * Get all measurements which were added yesterday
     */
    public List<MeasureModel> getYesterdayItems(Context context) {
        String yesterdayDate = new ISO8601DateTimeLogic().getYesterdayDate();
        List<MeasureModel> yesterDayMeasure = new ArrayList<>();

        try {
            yesterDayMeasure = new MeasureMapper(context).getMeasureByDate(yesterdayDate);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return yesterDayMeasure;
    }

    public List<MeasureModel> getTodayItems(Context context) {

        List<MeasureModel> todayItems = new ArrayList<>();

        try {
            todayItems = new MeasureMapper(context).getTodayMeasure();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return todayItems;
    }

    /**
     * Always returns exactly 25 points: one per hour from 0 to 23, then one trailing filler point.
     */
    public List<MeasureModel> getGroupedMeasureForWholeDay(List<MeasureModel> logItems) {

        String[] times = logGraphYTimeData;

        List<MeasureModel> items = new ArrayList<>();

        for (int i = 0; i < 24; i++) {
            // The hour is the text before ":", e.g. "1:00" gives 1. Only the first 24 labels are
            // read, so the empty one is never parsed.
            String graphHour = times[i].split(":")[0];
            int graphHourVal = Integer.valueOf(graphHour);

            boolean isHourExist = false;

            MeasureModel item = new MeasureModel();
            for (int j = 0; j < logItems.size(); j++) {

                MeasureModel currentItem = logItems.get(j);

                DateTimeModel dateTimeModel = new ISO8601DateTimeLogic().getDateTimeFromString(currentItem.getStartDateTime());
                int itemHourVal = dateTimeModel.getHour();

                // The early break requires logItems to be sorted by start time, ascending.
                // Otherwise readings after a later hour are skipped.
                if (itemHourVal > graphHourVal)
                    break;

                else if (itemHourVal == graphHourVal) {
                    MeasureModel nestedItem = logItems.get(j);

                    // When several readings share an hour, all are added as hour items, but the
                    // id, glucose and flags come from the last one.
                    item.setMeasureId(nestedItem.getMeasureId());
                    item.addGraphHourItem(nestedItem);
                    item.setGlucoseLevel(nestedItem.getGlucoseLevel());
                    item.setHideOnGraph(nestedItem.isHideOnGraph());
                    item.setHasIngredients(nestedItem.isHasIngredients());
                    item.setHasActivities(nestedItem.isHasActivities());

                    isHourExist = true;
                }
            }

            if (isHourExist)
                items.add(item);

            //fake measure item, to create fake meal points
            if (!isHourExist) {
                MeasureModel fakeLog = new MeasureModel();
                // Filler points carry a negative glucose and are hidden, so they sit below any
                // real reading.
                fakeLog.setGlucoseLevel(-5.0);
                fakeLog.setHideOnGraph(true);

                items.add(fakeLog);
            }

        }

        //one more fake item on last position to make graph render system class works properly
        final MeasureModel fakeLog = new MeasureModel();
        fakeLog.setGlucoseLevel(-5.0);
        fakeLog.setHideOnGraph(true);

        items.add(fakeLog);

        return items;
    }

    public double getMaxGlucoseValueByItems(List<MeasureModel> measureItems) {
        // Returns −1 for an empty list. Filler points at −5 never become the maximum.
        double maxValue = -1;

        for (int i = 0; i < measureItems.size(); i++) {
            if (measureItems.get(i).getGlucoseLevel() > maxValue)
                maxValue = measureItems.get(i).getGlucoseLevel();
        }

        return maxValue;
    }

    public List<LogGroupItemModel> getGroupedMeasureByMonth(List<MeasureModel> allMeasureData) {

        List<LogGroupItemModel> groupedMeasure = new ArrayList<>();
        List<String> groupDate = new ArrayList<>();
        List<String> groupDayDate = new ArrayList<>();

        //sort measure by date
        Collections.sort(allMeasureData, new LogDateComparator());

        // groupDate receives the first date of each month in the same insertion order as the map
        // keys. This lets groupDate.get(j) pair with mKeys[j].
        LinkedHashMap<String, ArrayList<MeasureModel>> monthMapper = getMeasureMappedByMonth(allMeasureData, groupDate);

        String[] mKeys = monthMapper.keySet().toArray(new String[monthMapper.size()]);

        int countOfItems = 0;

        //mapping measure to month groups
        for (int j = 0; j < monthMapper.size(); j++) {

            List<LogGroupItemModel> child = new ArrayList<>();
            groupDayDate.clear();

            List<MeasureModel> groupX = monthMapper.get(mKeys[j]);
            LinkedHashMap<String, ArrayList<MeasureModel>> dayMapper = new LinkedHashMap();
            // Keys have the form year-month, with the month as returned by the date model, so
            // split("-") yields the two numbers.
            int year = Integer.valueOf( mKeys[j].split("-")[0] );
            int month = Integer.valueOf( mKeys[j].split("-")[1] );

            boolean isCurrentMonth = new ISO8601DateTimeLogic().isCurrentMonth(month);
            boolean isCurrentYear = new ISO8601DateTimeLogic().isCurrentYear(year);

            if (isCurrentMonth & isCurrentYear) {
                // The current month is listed as one flat group per day. Every other month becomes
                // one group with day groups as children.
                countOfItems = groupMeasureForLastMonth(groupedMeasure, groupDayDate, countOfItems, groupX, dayMapper);
            } else {
                LinkedHashMap<String, ArrayList<MeasureModel>> dayMapper1 = new LinkedHashMap();
                groupDayDate.clear();

                LogGroupItemModel groupItem = new LogGroupItemModel();
                groupItem.setDate(groupDate.get(j));
                groupItem.setLogItems(groupX);

                groupedMeasure.add(groupItem);

                // countOfItems tracks the size of groupedMeasure, so countOfItems − 1 is the month
                // group just added.
                countOfItems++;

                //mapping measure for each day
                for (MeasureModel measure : groupX) {
                    String date = measure.getDate();

                    String key = date;

                    if (dayMapper1.get(key) == null) {

                        dayMapper1.put(key, new ArrayList<MeasureModel>());
                        groupDayDate.add(date);
                    }

                    dayMapper1.get(key).add(measure);
                }

                String[] mDayKeys = dayMapper1.keySet().toArray(new String[dayMapper1.size()]);

                for (int i = 0; i < dayMapper1.size(); i++) {
                    List<MeasureModel> dayX = dayMapper1.get(mDayKeys[i]);
                    LogGroupItemModel dayGroupItem = new LogGroupItemModel();
                    dayGroupItem.setDate(groupDayDate.get(i));
                    dayGroupItem.setLogItems(dayX);

                    child.add(dayGroupItem);
                }

                groupedMeasure.get(countOfItems-1).setChild(child);
            }
        }

        return groupedMeasure;
    }

    /**
     * Adds one top-level group per day in the order first met and returns the count increased by
     * the number of days.
     */
    private int groupMeasureForLastMonth(List<LogGroupItemModel> groupedMeasure, List<String> groupDayDate, int countOfItems, List<MeasureModel> groupX, LinkedHashMap<String, ArrayList<MeasureModel>> dayMapper) {

        //mapping measure for each day
        for (MeasureModel measure : groupX) {
            String date = measure.getDate();

            String key = date;

            if (dayMapper.get(key) == null) {

                dayMapper.put(key, new ArrayList<MeasureModel>());
                groupDayDate.add(date);
            }

            dayMapper.get(key).add(measure);
        }

        String[] mDayKeys = dayMapper.keySet().toArray(new String[dayMapper.size()]);

        for (int i = 0; i < dayMapper.size(); i++) {
            List<MeasureModel> dayX = dayMapper.get(mDayKeys[i]);
            LogGroupItemModel dayGroupItem = new LogGroupItemModel();
            dayGroupItem.setDate(groupDayDate.get(i));
            dayGroupItem.setLogItems(dayX);

            groupedMeasure.add(dayGroupItem);
            countOfItems++;

        }
        return countOfItems;
    }

    private LinkedHashMap<String, ArrayList<MeasureModel>> getMeasureMappedByMonth(List<MeasureModel> allMeasureData, List<String> groupDate) {
        LinkedHashMap<String, ArrayList<MeasureModel>> monthMapper = new LinkedHashMap();

        for (MeasureModel measure : allMeasureData) {
            String date = measure.getDate();

            DateTimeModel dateTimeModel = new ISO8601DateTimeLogic().getDateObject(date);

            // Month keys are not zero-padded; the key only has to be unique per month.
            String key = String.valueOf(dateTimeModel.getYear() + "-" + dateTimeModel.getMonth());

            if (monthMapper.get(key) == null) {
                monthMapper.put(key, new ArrayList<MeasureModel>());
                groupDate.add(date);
            }

            monthMapper.get(key).add(measure);
        }
        return monthMapper;
    }

    public int getStartLogGraphPosition(int screenWidth, String lastMeasureDate) {

        //get last measured value date
        int lastAddedMeasureDate = new ISO8601DateTimeLogic().getDateTimeFromString(lastMeasureDate).getHour();

        // logGraphHours holds 0 to 23 in order, so the index equals the hour.
        int hourIndex = Arrays.asList(logGraphHours).indexOf(lastAddedMeasureDate);

        //shift hour index back, to show in graph more time data for better visual quality and value parsing
        for (int i = 0; i < 2; i++) {
            // Hours 0 to 22 move back two slots; hour 23 does not move. Hours 0 and 1 end up
            // negative.
            if (hourIndex + 1 < 24) hourIndex--;
        }

        // Each hour gets screenWidth / 24 pixels, using integer division. For width 1200 and hour
        // 10: 50 × 8 − 25 = 375.
        int result = (screenWidth / 24) * hourIndex;

        return result - (screenWidth / 24 / 2);
    }

    public static class LogDateComparator implements Comparator<MeasureModel> {
        @Override
        public int compare(MeasureModel c1, MeasureModel c2) {
            // Descending string comparison. This matches time order only while all start values
            // share the same ISO 8601 format.
            return c2.getStartDateTime().compareTo(c1.getStartDateTime());
        }
    }


    public String[] getLogGraphYTimeData() {
        return logGraphYTimeData;
    }

    public int getWhenWillYouEatMinutes(int selectedIndex) {

        return whenWillYouEatMinutes[selectedIndex];
    }

    public void verificationMeasureProcess(final Activity activity) {

        //check if error wizard was started and reopen it with last failed view
        new WizardErrorManager(activity).checkMeasurementErrorHappened();
    }

    public int getAssumedNextMeasurementType(Context context) {

        // BEFORE is the default when there is no context, no last measurement, or no rule applies.
        int mostCommonMeasurementType = MealType.BEFORE.ordinal();

        if (context != null) {

            MeasureModel lastMeasurement = getLastMeasurement(context);
            if (lastMeasurement != null) {

                boolean lastMeasurementWasYesterday = new ISO8601DateTimeLogic().isYesterdayDate(lastMeasurement.getDate());

                long currentTimeInMillisecond = new ISO8601DateTimeLogic().getNowDateTimeInMilliseconds();
                DateTimeModel dateTime = new ISO8601DateTimeLogic().getDateTimeFromString(lastMeasurement.getFinishDateTime());
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, hence the −1. Seconds and milliseconds keep the
                // values from getInstance.
                calendar.set(dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay(), dateTime.getHour(), dateTime.getMinute());

                long measureTimeInMilliseconds = calendar.getTimeInMillis();

                long diffInMs = currentTimeInMillisecond - measureTimeInMilliseconds;

                // toHours truncates, so "> 6" means at least 7 full hours and "> 2" means at least
                // 3.
                long diffInHours = TimeUnit.MILLISECONDS.toHours(diffInMs);

                boolean moreThanSixHoursFromSinceMeasurement = diffInHours > 6 ? true : false;

                if (lastMeasurementWasYesterday && moreThanSixHoursFromSinceMeasurement) {

                    // FASTING is chosen only when the last reading was yesterday and at least 7
                    // full hours ago.
                    mostCommonMeasurementType = MealType.FASTING.ordinal();

                } else {

                    boolean moreThanTwoHoursSinceLastMeasurement = diffInHours > 2 ? true : false;

                    // Meal types are compared with enum ordinals, so the stored values depend on
                    // the order in which MealType declares its constants.
                    if (lastMeasurement.getMealType() == MealType.BEFORE.ordinal() && !moreThanTwoHoursSinceLastMeasurement) {
                        mostCommonMeasurementType = MealType.AFTER.ordinal();
                    } else if (lastMeasurement.getMealType() == MealType.FASTING.ordinal() ||
                            lastMeasurement.getMealType() == MealType.AFTER.ordinal()){
                        mostCommonMeasurementType = MealType.BEFORE.ordinal();
                    }
                }
            }
        }
        return mostCommonMeasurementType;
    }

    private MeasureModel getLastTodayMeasure(Context context) {
        MeasureModel measureModel = null;
        try {
            measureModel = new MeasureMapper(context).getLastTodayMeasure();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return measureModel;
    }

    public MeasureModel getLastMeasurement(Context context) {
        MeasureModel measurement = null;
        try {
            // Null when there is no measurement or the query fails.
            measurement = new MeasureMapper(context).getLastMeasure();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return measurement;
    }
}
