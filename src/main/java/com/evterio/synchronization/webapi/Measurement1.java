/*
 * Synchronized glucose measurement that extends SyncEntity1 with the reading, its context and
 * bolus figures in suggested, active and chosen variants that sit side by side. It refers to a
 * GlucoseMeter1, a Meal1 and a CorrectionFactor1 and holds lists of MeasurementIngredient1 and
 * Activity1. Nothing here computes one figure from another.
 */
package com.evterio.synchronization.webapi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Measurement1 extends SyncEntity1 {

  /**
   * Both timestamps are kept as strings exactly as set; this class does no parsing or format
   * checking.
   */
  protected String date;
  protected String finished;
  protected BigDecimal glucoseLevel;
  protected GlucoseMeter1 glucoseMeter;
  protected MeasurementType1 measurementType;
  /**
   * Primitive int, so a value that was never set reads as 0 and cannot be told apart from an
   * explicit zero.
   */
  protected int minutesBeforeEating;
  protected String note;
  protected Meal1 meal;
  /**
   * These bounds are stored per measurement, apart from User1's rangeLow and rangeHigh; nothing
   * here copies them or checks glucoseLevel against them.
   */
  protected BigDecimal rangeLow;
  protected BigDecimal rangeHigh;
  protected BigDecimal suggestedCorrectionBolus;
  protected BigDecimal activeCorrectionBolus;
  protected BigDecimal suggestedCarbohydratesBolus;
  protected BigDecimal chosenCorrectionBolus;
  protected BigDecimal chosenCarbohydratesBolus;
  protected CorrectionFactor1 correctionFactor;
  /**
   * Defaults to false; this class has no logic linking it to the bolus fields.
   */
  protected boolean correctionBolusReset;
  protected List<MeasurementIngredient1> ingredients;
  protected List<Activity1> activities;

  public BigDecimal getChosenCorrectionBolus() {
    return chosenCorrectionBolus;
  }

  public void setChosenCorrectionBolus(BigDecimal value) {
    chosenCorrectionBolus = value;
  }

  public BigDecimal getChosenCarbohydratesBolus() {
    return chosenCarbohydratesBolus;
  }

  public void setChosenCarbohydratesBolus(BigDecimal value) {
    chosenCarbohydratesBolus = value;
  }

  public BigDecimal getSuggestedCorrectionBolus() {
    return suggestedCorrectionBolus;
  }

  public void setSuggestedCorrectionBolus(BigDecimal value) {
    suggestedCorrectionBolus = value;
  }

  public BigDecimal getSuggestedCarbohydratesBolus() {
    return suggestedCarbohydratesBolus;
  }

  public void setSuggestedCarbohydratesBolus(BigDecimal value) {
    suggestedCarbohydratesBolus = value;
  }

  public BigDecimal getActiveCorrectionBolus() {
    return activeCorrectionBolus;
  }

  public void setActiveCorrectionBolus(BigDecimal value) {
    activeCorrectionBolus = value;
  }

  public BigDecimal getGlucoseLevel() {
    return glucoseLevel;
  }

  public void setGlucoseLevel(BigDecimal value) {
    glucoseLevel = value;
  }

  public CorrectionFactor1 getCorrectionFactor() {
    return correctionFactor;
  }

  public void setCorrectionFactor(CorrectionFactor1 value) {
    correctionFactor = value;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String value) {
    date = value;
  }

  public String getFinished() {
    return finished;
  }

  public void setFinished(String value) {
    finished = value;
  }

  public Meal1 getMeal() {
    return meal;
  }

  public void setMeal(Meal1 value) {
    meal = value;
  }

  public String getNote() {
    return note;
  }

  public void setNote(String value) {
    note = value;
  }

  public MeasurementType1 getMeasurementType() {
    return measurementType;
  }

  public void setMeasurementType(MeasurementType1 value) {
    measurementType = value;
  }

  public int getMinutesBeforeEating() {
    return minutesBeforeEating;
  }

  public void setMinutesBeforeEating(int value) {
    minutesBeforeEating = value;
  }

  public BigDecimal getRangeLow() {
    return rangeLow;
  }

  public void setRangeLow(BigDecimal value) {
    rangeLow = value;
  }

  public BigDecimal getRangeHigh() {
    return rangeHigh;
  }

  public void setRangeHigh(BigDecimal value) {
    rangeHigh = value;
  }

  public GlucoseMeter1 getGlucoseMeter() {
    return glucoseMeter;
  }

  public void setGlucoseMeter(GlucoseMeter1 value) {
    glucoseMeter = value;
  }

  public boolean isCorrectionBolusReset() {
    return correctionBolusReset;
  }

  public void setCorrectionBolusReset(boolean value) {
    correctionBolusReset = value;
  }

  /**
   * Stores a new empty ArrayList when the field is null, so callers always get a live, mutable
   * list; adding to it changes this measurement directly.
   */
  public List<MeasurementIngredient1> getIngredients() {
    if (ingredients == null) {
      ingredients = new ArrayList<MeasurementIngredient1>();
    }
    return ingredients;
  }

    /**
     * Replaces the reference without copying; passing null makes the next getIngredients call
     * start a fresh empty list.
     */
    public void setIngredients(List<MeasurementIngredient1> ingredients) {
        this.ingredients = ingredients;
    }

    /**
     * Same lazy creation as getIngredients: the empty list stored on the first call is the one
     * later calls return.
     */
    public List<Activity1> getActivities() {
    if (activities == null) {
      activities = new ArrayList<Activity1>();
    }
    return activities;
  }

    public void setActivities(List<Activity1> activities) {
        this.activities = activities;
    }
}
