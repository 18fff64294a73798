/*
 * Estimates insulin still acting from today's and yesterday's merged measurements. Entries without
 * a correction-bolus reset, whose hour value is below insulinSensitivity, are kept. Each kept
 * bolus is weighted by a remaining percentage, found by matching the entry's minute value to the
 * nearest entry of a per-duration minute table. Correction and carbohydrate sums are rounded and
 * returned with the minutes left until the latest bolus of each kind expires. insulinSensitivity
 * is both the hour limit and the index into minutesArray.
 */
package com.evterio.managers;

import com.evterio.helpermodels.IOBModel;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.ormmodels.MeasureModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InsulinObBoardManager {

    /**
     * Twenty-one percentages falling by 5 from 100 to 0; each minute table below has the same
     * length, so a table index maps directly to a percentage.
     */
    private int[] hourProcent = {100, 95, 90, 85, 80, 75, 70, 65, 60, 55, 50, 45, 40, 35, 30, 25, 20, 15, 10, 5, 0};
    private int[] twoHourMin = {0, 15, 20, 25, 30, 35, 40, 45, 49, 53, 56, 60, 65, 70, 75, 83, 90, 98, 105, 120, 0};
    private int[] threeHourMin = {0, 12, 24, 36, 48, 60, 66, 72, 78, 84, 90, 96, 102, 108, 116, 120, 135, 150, 165, 180, 0};
    private int[] fourHourMin = {0, 45, 49, 54, 58, 62, 67, 71, 75, 88, 100, 113, 125, 138, 150, 165, 180, 195, 210, 240, 0};
    private int[] fiveHourMin = {0, 15, 30, 45, 60, 75, 90, 105, 120, 132, 143, 154, 165, 177, 187, 198, 210, 240, 262, 300, 0};
    private int[] sixHourMin = {0, 30, 60, 75, 90, 105, 120, 131, 143, 154, 165, 180, 195, 210, 225, 240, 255, 285, 315, 360, 0};
    private int[] sevenHourMin = {0, 37, 75, 90, 112, 125, 138, 152, 165, 180, 195, 210, 225, 240, 262, 281, 300, 330, 375, 420, 0};
    private int[] eightHourMin = {0, 60, 90, 105, 127, 142, 157, 180, 195, 210, 225, 240, 262, 277, 300, 322, 345, 382, 420, 480, 0};

    /**
     * Indexed by insulinSensitivity; indexes 0 and 1 hold null, so only values 2 to 8 give a
     * usable table.
     */
    private int[][] minutesArray = {null, null, twoHourMin, threeHourMin, fourHourMin, fiveHourMin, sixHourMin, sevenHourMin, eightHourMin};

    private List<MeasureModel> todayItems;
    private List<MeasureModel> yesterdayItems;
    private int insulinSensitivity;

    public InsulinObBoardManager(List<MeasureModel> todayItems, List<MeasureModel> yesterdayItems, int insulinSensitivity){
        this.todayItems = todayItems;
        this.yesterdayItems = yesterdayItems;
        this.insulinSensitivity = insulinSensitivity;
    }

    public IOBModel calcInsulinOnBoard() throws Exception{
        double correctionIOB = 0, carbohydratesIOB = 0;
        String lastCorrectionBolusDateTime = null, lastCarbohydratesBolusDateTime = null;
        IOBModel iobModel = new IOBModel();
        List<MeasureModel> itemsIntoHour = new ArrayList<>();
        // The merged order decides which qualifying bolus counts as "last" below.
        List<MeasureModel> measureItems = new MeasureManager().getMergedMeasurementItems(todayItems, yesterdayItems);

        for(int i = 0; i < measureItems.size(); i++) {
            // Entries flagged as reset are skipped entirely, so they contribute neither insulin
            // nor a last-bolus time.
            boolean isCorrectionBolusReset = measureItems.get(i).isCorrectionBolusReset();
            if (!isCorrectionBolusReset) {
                String logTime = measureItems.get(i).getFinishDateTime();
                int hour = new ISO8601DateTimeLogic().getHours(logTime);
                if (hour < insulinSensitivity) {
                    itemsIntoHour.add(measureItems.get(i));
                    double chosenCorrectionBolus = measureItems.get(i).getChosenCorrectionBolus();
                    double chosenCarbohydratesBolus = measureItems.get(i).getChosenCarbohydratesBolus();
                    // A later qualifying entry with a positive bolus overwrites the earlier time,
                    // leaving the last one in merged order.
                    if(chosenCorrectionBolus > 0){
                        lastCorrectionBolusDateTime = logTime;
                    }
                    if(chosenCarbohydratesBolus > 0){
                        lastCarbohydratesBolusDateTime = logTime;
                    }
                }
            }
        }
        for(int i = 0; i < itemsIntoHour.size(); i++){
            String logTime = itemsIntoHour.get(i).getFinishDateTime();
            int minutes = new ISO8601DateTimeLogic().getMinutes(logTime);
            int nearlyMinIndex = getNearlyMinIndex(minutes);
            int hourProcentVal = hourProcent[nearlyMinIndex];

            double correctionBolus = itemsIntoHour.get(i).getChosenCorrectionBolus();
            // Negative boluses are clamped to 0 so they cannot reduce the total.
            if(correctionBolus < 0){
                correctionBolus = 0;
            }
            // Example: a 2.0 correction bolus at a table index whose percentage is 80 adds 0.8 *
            // 2.0 = 1.6 to correctionIOB.
            double insulinProcentage = (hourProcentVal / 100.0) * correctionBolus;
            correctionIOB = correctionIOB + insulinProcentage;

            double carboBolus = itemsIntoHour.get(i).getChosenCarbohydratesBolus();
            if(carboBolus < 0){
                carboBolus = 0;
            }
            insulinProcentage = (hourProcentVal / 100.0) * carboBolus;
            carbohydratesIOB = carbohydratesIOB + insulinProcentage;
        }
        iobModel.setCorrectionIOB(new RoundNumberManager().round(correctionIOB));
        iobModel.setCarbohydratesIOB(new RoundNumberManager().round(carbohydratesIOB));
        iobModel.setLastCorrectionBolusDateTime(getTimeRemainingByDateTime(lastCorrectionBolusDateTime));
        iobModel.setLastCarbohydratesBolusDateTime(getTimeRemainingByDateTime(lastCarbohydratesBolusDateTime));
        return iobModel;
    }

    /**
     * Adds insulinSensitivity hours to the parsed time and returns whole minutes until then,
     * truncated. For example, a bolus at 10:00 with sensitivity 3, checked at 12:15, gives "45". A
     * null time or a moment already passed gives "0".
     */
    private String getTimeRemainingByDateTime(String lastMeasureTime){
        int min = 0;
        if(lastMeasureTime != null) {
            SimpleDateFormat format = new SimpleDateFormat(new ISO8601DateTimeLogic().getISODateTimeFormat());
            Date past = null;
            try {
                past = format.parse(lastMeasureTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(past);
            calendar.add(Calendar.HOUR, insulinSensitivity);
            Date now = new Date();
            // toMillis on a millisecond unit is an identity conversion; the value is the raw
            // difference.
            long milliseconds = TimeUnit.MILLISECONDS.toMillis(calendar.getTime().getTime() - now.getTime());
            if(milliseconds > 0){
                min = (int)(milliseconds / (60 * 1000));
            }
        }
        return String.valueOf(min);
    }

    /**
     * Finds the table entry closest to min; strict less-than keeps the earlier index on ties.
     * Example with sensitivity 4 and min 60: 58 (index 4) and 62 (index 5) both differ by 2, so
     * index 4 is returned, giving 80 percent.
     */
    private int getNearlyMinIndex(int min){
        int minDiff = Integer.MAX_VALUE;
        int indexOfMin = 0;
        int minArray[] = minutesArray[insulinSensitivity];
        for(int i = 0; i < minArray.length; i++){
            int currentMin = minArray[i];
            int currentDiff = Math.abs(min - currentMin);
            if(currentDiff < minDiff){
                minDiff = currentDiff;
                indexOfMin = i;
            }
        }
        return indexOfMin;
    }
}
