/*
 * Reads CorrectionFactorModel records through CorrectionFactorMapper to report how many exist,
 * list them, and copy the first into a MeasurementModel. SQL errors are printed and swallowed,
 * leaving a count of 0 or a null list. Sorting and binary search compare correction values only
 * after truncating them to int.
 */
package com.evterio.managers;

import android.content.Context;

import com.evterio.R;
import com.evterio.dataaccesslayer.CorrectionFactorMapper;
import com.evterio.helpermodels.MeasurementModel;
import com.evterio.ormmodels.CorrectionFactorModel;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CorrectionFactorManager {

    public void sortItemsAscByValue(List<CorrectionFactorModel> items) {
        Collections.sort(items, new CorrectionFactorAscComparatorByValue());
    }

    public int getItemIndex(double value, List<CorrectionFactorModel> items) {
        CorrectionFactorModel searchedItem = new CorrectionFactorModel();
        searchedItem.setCorrectionValue(value);
        // Requires items sorted by sortItemsAscByValue. Because values are truncated, a search for
        // 2.7 matches an entry of 2.2, since both become 2.
        int index = Collections.binarySearch(items, searchedItem,
                new CorrectionFactorAscComparatorByValue());
        return index;
    }

    /**
     * A count of 0, including the result of a failed query, gives the not_set string. Any other
     * count is passed as the format argument of number_of_ratios; for example, 3 is formatted into
     * the text.
     */
    public String getCountAsString(Context context) {
        long correctionFactorCount = 0;
        try {
            correctionFactorCount = new CorrectionFactorMapper(context).getCorFactorCount();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        String correctionFactorResult;
        if (correctionFactorCount == 0)
            correctionFactorResult = context.getString(R.string.not_set);
        else if (correctionFactorCount == 1)
            correctionFactorResult = context.getString(R.string.number_of_ratios,
                    correctionFactorCount);
        else
            correctionFactorResult = context.getString(R.string.number_of_ratios,
                    correctionFactorCount);
        return correctionFactorResult;
    }

    public boolean hasMoreThanOne(Context context) {
        boolean hasMore = false;
        long correctionFactorCount = 0;
        try {
            correctionFactorCount = new CorrectionFactorMapper(context).getCorFactorCount();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // True only for two or more factors; one factor or a failed count gives false.
        if (correctionFactorCount > 1)
            hasMore = true;

        return hasMore;
    }

    public void setOneCorrectionFactor(Context context, MeasurementModel measurement) {
        // Precondition: at least one factor must be stored, because the value at index 0 is read
        // and that index, 0, is saved alongside it.
        List<CorrectionFactorModel> correctionFactors = getCorrectionFactors(context);
        measurement.setCorrectionFactor(correctionFactors.get(0).getCorrectionValue());
        measurement.setCorrectionFactorIndex(0);
    }

    public List<CorrectionFactorModel> getCorrectionFactors(Context context) {
        List<CorrectionFactorModel> correctionFactors = null;
        try {
            correctionFactors = new CorrectionFactorMapper(context).getAllCorrFactors();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return correctionFactors;
    }

    private class CorrectionFactorAscComparatorByValue implements Comparator<CorrectionFactorModel> {
        @Override
        public int compare(CorrectionFactorModel c1, CorrectionFactorModel c2) {
            // The cast drops the fraction, so 1.2 and 1.8 compare equal; factors are ordered by
            // their integer part only.
            int c1Value = (int) c1.getCorrectionValue();
            int c2Value = (int) c2.getCorrectionValue();
            return c1Value - c2Value;
        }
    }
}
