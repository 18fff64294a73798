/*
 * Builds the pages of the home statistics pager from today's and yesterday's stored measurements.
 * The Context constructor runs setData once. It computes the in-range percentage, the last-24-hour
 * average glucose, the insulin units and carbohydrates taken today and, optionally,
 * insulin-on-board figures, then formats them into HomeStatsPagerModel pages. getData and
 * getItemByIndex only read that list. Each data query catches its own failure, prints the stack
 * trace and falls back to a zero or empty value, so a database error shows zeros instead of
 * stopping the build.
 */
package com.evterio.managers;

import android.content.Context;

import com.evterio.R;
import com.evterio.dataaccesslayer.MeasureMapper;
import com.evterio.helpermodels.DateTimeModel;
import com.evterio.helpermodels.HomeStatsPagerModel;
import com.evterio.helpermodels.IOBModel;
import com.evterio.helpermodels.TargetGlucoseRange;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.helpers.classes.StaticData;
import com.evterio.ormmodels.MeasureModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HomeStatisticManager {
    private List<HomeStatsPagerModel> items;
    private Context context;
    /**
     * setData reads context, so context must be assigned before the call.
     */
    public HomeStatisticManager(Context c){
        context = c;
        setData();
    }
    /**
     * Leaves items null, because setData only runs from the Context constructor.
     */
    public HomeStatisticManager(){}
    private void setData(){
        if(items == null){
            items = new ArrayList<HomeStatsPagerModel>();
            boolean showIOBSection = new UserManager().isInsulinSensitivityTracked();
            new DiabetesTypeManager().isType1OrPregnancyDiabetes();
            // The IOB pages, added when insulin sensitivity is tracked, go in first so they lead
            // the pager.
            if(showIOBSection){
                addIOBSection();
            }
            //add first section
            int numberOfGlucoseValueDecimals = new GlucoseUnitManager().getUnitDecimals();
            String inRangeStatus = new RoundNumberManager().format(getInRangeStatus(),0);
            String avgBloodGlucose = new RoundNumberManager().format(get24AvgBloodGlucose(),numberOfGlucoseValueDecimals);
            String unitsTakenToday = new RoundNumberManager().format(getUnitsTakenToday().doubleValue(),1);
            String carbohydratesTakenToday =  new RoundNumberManager().format(getCarbohydratesTakenToday().doubleValue(),1);
            String glucoseUnit =  new GlucoseUnitManager().getGlucoseUnit(context);
            // Type 2 and non-diabetic users get three single-value pages, and everyone else gets
            // two pages pairing two values each. For example, a tracked type 1 user ends with four
            // pages: two IOB pages, then the two paired ones.
            boolean isNonDiabetesType = new DiabetesTypeManager().isType2OrNoneDiabetic();
            if(isNonDiabetesType){
                // The three trailing empty strings leave the page's second value slot blank.
                items.add(new HomeStatsPagerModel(context.getString(R.string.all_day_average_blood_glucose),
                                                 avgBloodGlucose, glucoseUnit, "", "","" ));
                items.add(new HomeStatsPagerModel(context.getString(R.string.inrange_status),
                                                 inRangeStatus, context.getString(R.string.percentage_sign), "", "","" ));

                items.add(new HomeStatsPagerModel(context.getString(R.string.carbohydrates_taken_today),
                                                 carbohydratesTakenToday, context.getString(R.string.carbohydrates_weight_unit_text), "", "","" ));
            }else{
                items.add(new HomeStatsPagerModel(context.getString(R.string.all_day_average_blood_glucose),
                                                 avgBloodGlucose,
                                                 glucoseUnit,
                                                 context.getString(R.string.inrange_status),
                                                 inRangeStatus,
                                                 context.getString(R.string.percentage_sign)
                ));

                items.add(new HomeStatsPagerModel(context.getString(R.string.units_taken_today),
                                                 unitsTakenToday,
                                                 context.getString(R.string.insulin_unit_abbreviation),
                                                 context.getString(R.string.carbohydrates_taken_today),
                                                 carbohydratesTakenToday,
                                                 context.getString(R.string.carbohydrates_weight_unit_text)
                ));
            }
        }
    }
    private void addIOBSection(){
        // If the IOB calculation fails, getBolusOnBoard returns a new IOBModel, so these fields
        // show that model's defaults.
        IOBModel iobModel = getBolusOnBoard();
        String bolusOnBoard = new RoundNumberManager().format(iobModel.getCorrectionIOB());
        String carbohydratesIOB =  new RoundNumberManager().format(iobModel.getCarbohydratesIOB());
        String correctionIOBTimeRemaining = iobModel.getLastCorrectionBolusDateTime();
        String carbohydratesIOBTimeRemaining = iobModel.getLastCarbohydratesBolusDateTime();
        items.add(new HomeStatsPagerModel(
                context.getString(R.string.correction_iob_home_screen),bolusOnBoard,context.getString(R.string.insulin_unit_abbreviation),
                context.getString(R.string.iob_time_remaining),correctionIOBTimeRemaining,""
        ));
        items.add(new HomeStatsPagerModel(
                context.getString(R.string.carbohydrates_iob),carbohydratesIOB, context.getString(R.string.insulin_unit_abbreviation),
                context.getString(R.string.iob_time_remaining),carbohydratesIOBTimeRemaining,""
        ));
    }
    /**
     * Returns the list itself, so a caller's changes show up in later getItemByIndex calls.
     */
    public List<HomeStatsPagerModel> getData(){
        return items;
    }
    public HomeStatsPagerModel getItemByIndex(int index){
        return items.get(index);
    }
    private double getInRangeStatus(){
        List<MeasureModel> todayItems = null;
        double inRangeStatus = 0;
        String currentDate = new ISO8601DateTimeLogic().getCurrentDate();
        try {
            todayItems = new MeasureMapper(context).getMeasureByDate(currentDate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Skipping the calculation for an empty or failed query avoids the 0/0 in
        // calcInRangePrecent that would give NaN.
        if(todayItems != null && todayItems.size() != 0){
            inRangeStatus = calcInRangePrecent(todayItems);
        }
        return inRangeStatus;
    }
    private double get24AvgBloodGlucose(){
        // Both lists start empty, so if a query throws, the average still runs on whatever was
        // fetched.
        List<MeasureModel> todayItems = new ArrayList<MeasureModel>();
        String currentDate = new ISO8601DateTimeLogic().getCurrentDate();
        List<MeasureModel> yesterDayItems = new ArrayList<MeasureModel>();
        String yesterdayDate = new ISO8601DateTimeLogic().getYesterdayDate();
        double avgBloodGlucose = 0;
        try {
            todayItems = new MeasureMapper(context).getMeasureByDate(currentDate);
            yesterDayItems = new MeasureMapper(context).getMeasureByDate(yesterdayDate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // With no measurements the sum is divided by zero and the result is NaN, which leaves the
        // average at 0.
        double avgBloodGlucoseTmp = calcIn24AvgGlucose(todayItems,yesterDayItems);
        if(!Double.isNaN(avgBloodGlucoseTmp))
            avgBloodGlucose = new GlucoseUnitManager().getCorrectGlucoseValueByUnit(avgBloodGlucoseTmp);
        return avgBloodGlucose;
    }
    private IOBModel getBolusOnBoard(){
        IOBModel iobModel = new IOBModel();
        try {
            // Passes the user's insulin duration as the calculator's third argument. Any
            // exception, not only an SQL error, falls back to the empty model.
            List<MeasureModel> todayItems = new MeasureMapper(context).getTodayMeasure();
            List<MeasureModel>  yesterdayItems = new MeasureManager().getYesterdayItems(context);
            int insulinSensitivity = StaticData.getUserData().getInsulinDuration();
            InsulinObBoardManager insulinObBoardManager = new InsulinObBoardManager(todayItems,yesterdayItems,insulinSensitivity);
            iobModel = insulinObBoardManager.calcInsulinOnBoard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iobModel;
    }
    private Double getUnitsTakenToday(){
        Double unitsTakenVal = 0.0;
        try {
            String unitsTaken = new MeasureMapper(context).getUnitsTakenToday();
            // A null result leaves the total at 0.0.
            if(unitsTaken != null)
                unitsTakenVal = Double.valueOf(unitsTaken);
        } catch (SQLException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return unitsTakenVal;
    }
    private Double getCarbohydratesTakenToday(){
        double carbohydratesTakenVal = 0.0;
        try {
            IngredientManager ingManager = new IngredientManager();
            carbohydratesTakenVal = ingManager.getTodayCarbohydratesTaken(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return carbohydratesTakenVal;
    }
    /**
     * Counts measurements whose glucose level lies within the user's target range, both limits
     * included, and returns their share as a percentage. Example: 3 of 4 in range gives 100*3/4 =
     * 75.0. An empty list gives NaN, so callers check the size first.
     */
    public double calcInRangePrecent(List<MeasureModel> items){
        TargetGlucoseRange glucoseRange = new UserManager().getTargetGlucoseRange();
        double inRangeMeasurement = 0;
        for(int j=0; j<items.size(); ++j){
            MeasureModel measure = items.get(j);
            boolean isInrange = measure.getGlucoseLevel() >= glucoseRange.getMinRange()
                                &&
                    measure.getGlucoseLevel() <= glucoseRange.getMaxRange();
            if(isInrange)
                ++inRangeMeasurement;
        }
        double inRangePrecent = (100*inRangeMeasurement)/items.size();
        return inRangePrecent;
    }
    /**
     * Sums all of today's levels plus yesterday's levels whose hour is after the current hour,
     * i.e. those of the last 24 hours, then divides by the number summed.
     */
    private double calcIn24AvgGlucose(List<MeasureModel> todayItems,List<MeasureModel> yesterdayItems){
        // Reads the current hour once, so every one of yesterday's entries is compared against the
        // same cutoff.
        DateTimeModel dateTimeModel = new ISO8601DateTimeLogic().getNowDateTimeAsObject();
        int currentHour = dateTimeModel.getHour();
        double inRangeSum = 0;
        // only measurements that were summed are counted
        int itemsSize = todayItems.size();
        for(int j=0; j<todayItems.size(); ++j){
            MeasureModel currentLog = todayItems.get(j);
            inRangeSum += currentLog.getGlucoseLevel();
        }
        for(int j=0; j<yesterdayItems.size(); ++j){
            MeasureModel currentLog = yesterdayItems.get(j);
            // Filters yesterday's entries by the hour of their start date-time only; minutes are
            // ignored, so an entry in the current hour is excluded whole.
            DateTimeModel yesterdayDateTime = new ISO8601DateTimeLogic().getDateTimeFromString(currentLog.getStartDateTime());
            int itemHourVal = yesterdayDateTime.getHour();
            // Example: at hour 14, an entry at 15 counts and entries at 9 and 14 do not.
            if(itemHourVal>currentHour) {
                inRangeSum += yesterdayItems.get(j).getGlucoseLevel();
                ++itemsSize;
            }
        }
        // Example: today's readings of 5 and 7 plus one qualifying reading of 6 from yesterday
        // give 18 / 3 = 6.0.
        double in24AvgGlucose = inRangeSum/itemsSize;
        return in24AvgGlucose;
    }

}
