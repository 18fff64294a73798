/*
 * Converts, formats and range-checks blood glucose values for the user's chosen unit. The chosen
 * unit is the index stored in StaticData's user data. That index selects a GlucoseUnitModel from
 * the list built in the constructor (0 mmol/L, 1 mg/dL) and a title from getGlucoseUnits, so both
 * lists must keep the same order. Conversions use fixed factors, and RoundNumberManager does the
 * formatting.
 */
package com.evterio.managers;

import android.content.Context;

import com.evterio.enums.GlucoseUnitType;
import com.evterio.helpermodels.GlucoseUnitModel;
import com.evterio.helpers.classes.StaticData;

import java.util.ArrayList;
import java.util.List;

public class GlucoseUnitManager {
    private List<GlucoseUnitModel> units;
    /**
     * Index of mg/dL in units and in getGlucoseUnits.
     */
    private final static int MGDL = 1;
    public GlucoseUnitManager(){
        // Always true here because the field has no initializer, so every instance builds its own
        // list.
        if(units == null){
            units = new ArrayList<GlucoseUnitModel>();
            units.add(new GlucoseUnitModel("mmol/L", 32,2,0.1,1,5.5,35));// default glucose value 5.5
            units.add(new GlucoseUnitModel("mg/dL", 576,36,1,0, 100,100)); //default glucose value 100.0
        }
    }

    /**
     * Scales linearly so the unit's default glucose maps to the seek bar default; twice the
     * default gives twice that position, truncated toward zero.
     */
    public Integer getSeekBarValue(double glucoseVal){
        GlucoseUnitModel unit = getCurrentGlucoseUnit();
        double defValue = unit.getDefaultValue();
        int seekBarDefVal = unit.getSeekBarDefaultValue();
        int seekBarVal = (int) ((seekBarDefVal*glucoseVal)/defValue);
        return seekBarVal;
    }
    public int getUnitPosition(){
        int index = StaticData.getUserData().getGlucoseMeasureUnit();
        return index;
    }
    private GlucoseUnitModel getUnitByIndex(int index){
        return units.get(index);
    }
    public GlucoseUnitModel getCurrentGlucoseUnit(){
        int unitPosition = getUnitPosition();
        GlucoseUnitModel currUnit = getUnitByIndex(unitPosition);
        return currUnit;
    }
    public String getFormatGlucose(double sugarValue){
        GlucoseUnitModel currUnit = getCurrentGlucoseUnit();
        String formatGlucoseValue = new RoundNumberManager().format(sugarValue,currUnit.getNumOfDecimalDot());
        return formatGlucoseValue;
    }
    public int convertMmollToMgdl(double mmolL){
        // Example: 5.5 mmol/L times 18.018 is 99.099, which rounds to 99.
        double result = mmolL*18.018;
        return (int) Math.round(result);
    }
    public double convertMgdlToMmol(double mgDl){
        double result = mgDl*0.055555555555556;
        // The formatted string may use a comma as decimal separator, so commas become dots before
        // Double.valueOf parses it; 100 mg/dL is about 5.5556 before rounding.
        return Double.valueOf(new RoundNumberManager().format(result).replace(",","."));
    }

    /**
     * When the stored unit index is 1, the value goes through convertMmollToMgdl, rounded to a
     * whole number, before formatting with that unit's decimals; otherwise it is formatted
     * unchanged.
     */
    public String setGlucoseVal(double glucoseVal){
        boolean isMmolL = getUnitPosition()==MGDL;
        double resultGlucoseVal = glucoseVal;
        if(isMmolL)
            resultGlucoseVal = convertMmollToMgdl(glucoseVal);
        return getFormatGlucose(resultGlucoseVal);
    }
    public int getGlucoseIntValue(double glucoseVal){
        boolean isMmolL = getUnitPosition()==MGDL;
        double resultGlucoseVal = glucoseVal;
        if(isMmolL)
            resultGlucoseVal = convertMmollToMgdl(glucoseVal);
        return (int) resultGlucoseVal;
    }
    public double getGlucoseValInMmolL(double glucoseVal){
        boolean isMmolL = getUnitPosition()==MGDL;
        double resultGlucoseVal = glucoseVal;
        if(isMmolL)
            resultGlucoseVal = convertMgdlToMmol(glucoseVal);
        return resultGlucoseVal;
    }
    /**
     * Converts with convertMgdlToMmol only when the given unit equals the MG_DL ordinal; any other
     * unit passes through unchanged.
     */
    public double getGlucoseValInMmolL(int glucoseMeasureUnit, double glucoseVal){
        boolean isMmolL = glucoseMeasureUnit == GlucoseUnitType.MG_DL.ordinal();
        double resultGlucoseVal = glucoseVal;
        if(isMmolL)
            resultGlucoseVal = convertMgdlToMmol(glucoseVal);
        return resultGlucoseVal;
    }
    public String getGlucoseUnit(Context context){
        int glucoseMeasureUnit = StaticData.getUserData().getGlucoseMeasureUnit();
        String glucoseUnit =  getGlucoseUnits()[glucoseMeasureUnit];
        return glucoseUnit;
    }
    /**
     * Treats the input as mmol/L and converts it to whole mg/dL unless the user's unit is MMOL_L;
     * for example, 5.5 becomes 99.0.
     */
    public Double getCorrectGlucoseValueByUnit(double glucoseValue){
        boolean isMmolL = getUnitPosition() == GlucoseUnitType.MMOL_L.ordinal();
        double correctValue = glucoseValue;
        if(!isMmolL)
            correctValue = convertMmollToMgdl(glucoseValue);
        return correctValue;
    }
    public Double getCorrectGlucoseValueByUnit(int measureGlucoseUnit,double glucoseValue){
        boolean isMmolL = measureGlucoseUnit == GlucoseUnitType.MMOL_L.ordinal();
        double correctValue = glucoseValue;
        if(!isMmolL)
            correctValue = convertMmollToMgdl(glucoseValue);
        return correctValue;
    }
    public Integer getUnitDecimals(){
        int numOfDecimals = 0;
        boolean isMmolL = getUnitPosition()== GlucoseUnitType.MMOL_L.ordinal();
        if(isMmolL)
            numOfDecimals =1;
        return numOfDecimals;
    }
    /**
     * Returns normally when the value lies within the unit's inclusive min and max. Otherwise it
     * throws an Exception whose message gives both limits, formatted with the unit's decimals,
     * followed by the unit title.
     */
    public void isValidRangeGlucoseValue(double glucoseValue)throws Exception{
        int glucoseUnit = getUnitPosition();
        double maxGlucoseValue = units.get(glucoseUnit).getMaxValue();
        double minGlucoseValue = units.get(glucoseUnit).getMinValue();
        if(glucoseValue>maxGlucoseValue||glucoseValue<minGlucoseValue){
            String glucoseLevelUnit = units.get(glucoseUnit).getTitle();
            int numOfDecimals = units.get(glucoseUnit).getNumOfDecimalDot();
            String maxGlucoseLevel = new RoundNumberManager().format(maxGlucoseValue,numOfDecimals);
            String minGlucoseLevel = new RoundNumberManager().format(minGlucoseValue,numOfDecimals);
            throw new Exception("Glucose level should be between "+minGlucoseLevel+" and "+maxGlucoseLevel+" "+glucoseLevelUnit);
        }
    }
    public static String[] getGlucoseUnits(){
        return new String[]{"mmol/L","mg/dL"};
    }
}
