/*
 * Collects the state of one glucose measurement as it is entered: the reading, meal choice and
 * foods, activities, insulin dose, carbohydrate sum, notes, timing, and suggested boluses stored
 * both with and without active insulin. No method computes anything, and the getters hand back the
 * stored lists themselves, so changes made through them change the model. The constructor gives
 * each list and the activity an empty instance and sets starting values, so readers need no null
 * checks until a setter replaces one of them.
 */
package com.evterio.helpermodels;

import com.evterio.ormmodels.ActivityModel;
import com.evterio.ormmodels.IngredientModel;
import com.evterio.ormmodels.MealModel;

import java.util.ArrayList;
import java.util.List;

public class MeasurementModel {
	private int measurementId;
	/**
	 * Marks an entry made for an earlier time. pastDateTime holds that time as a string and starts
	 * null; nothing here links the two, so callers set both.
	 */
	private boolean isAddedForPast;

	/**
	 * Starts at 5.5 from the constructor, and no unit is stored with it.
	 */
	private double blodSugarLevel;
	private double correctionFactor;
	private String pastDateTime;

	private MealModel meal;
	private int mealType;
	/**
	 * foods holds ingredient objects while selectedFoodsDrinksIds holds plain Integer ids; the
	 * class does not keep the two lists in step.
	 */
	private List<IngredientModel> foods;
	private ArrayList<Integer> selectedFoodsDrinksIds;

	/**
	 * Ids, a single activity and a list of activities are set independently, as with foods.
	 */
	private ArrayList<Integer> selectedActivitiesIds;
	private ActivityModel activity;
	private List<ActivityModel> activities;

	/**
	 * A double kept apart from the four suggested-bolus fields; no method here fills it from them.
	 */
	private double insulinDose;
	private double sumOfCarbs;
	private String notes;
	private double activeCorrectionBolus;
	private double targetGlucoseLevel;
	
	/**
	 * The suggested boluses and their variants without active insulin are four separate doubles,
	 * all 0 until set. Nothing here derives one from another.
	 */
	private double suggestedCarbohydratesBolus;
	private double suggestedCorrectionBolus;
	
	/**
	 * An int stored next to the double correctionFactor; neither setter updates the other field.
	 */
	private int correctionFactorIndex;
	private double suggestedCarbohydratesBolusWithoutActiveInsulin;
	private double suggestedCorrectionBolusWithoutActiveInsulin;

	/**
	 * Null until set, even though the int mealType starts at 1, because the text is not derived
	 * from the code.
	 */
	private String mealTypeText;
	private String startMeasureDateTime;
	/**
	 * Starts false until setProcessValid is called.
	 */
	private boolean isProcessValid;

	private int whichMealIsThisIndex;
	private int whenWillYouEatIndex;

	/**
	 * Each check finds its field null at this point because no field has an initializer, so every
	 * list and the activity get a fresh empty object.
	 */
	public MeasurementModel() {
		if (foods == null)
			foods = new ArrayList<IngredientModel>();
		if (selectedFoodsDrinksIds == null)
			selectedFoodsDrinksIds = new ArrayList<Integer>();

		if (activity == null)
			activity = new ActivityModel();
		if (selectedActivitiesIds == null)
			selectedActivitiesIds = new ArrayList<Integer>();
		if (activities == null)
			activities = new ArrayList<ActivityModel>();

		// The meal type and the 5.5 reading are the starting choices. Both selection indices start
		// at 0.
		mealType = 1;
		blodSugarLevel = 5.5;
		pastDateTime = null;

		whichMealIsThisIndex = 0;
		whenWillYouEatIndex = 0;
	}

	public int getMeasurementId() {
		return measurementId;
	}

	public void setMeasurementId(int measurementId) {
		this.measurementId = measurementId;
	}

	public double getBlodSugarLevel() {
		return blodSugarLevel;
	}

	public void setBlodSugarLevel(double blodSugarLevel) {
		this.blodSugarLevel = blodSugarLevel;
	}

	public int getMealType() {
		return mealType;
	}

	public void setMealType(int mealType) {
		this.mealType = mealType;
	}

	public double getCorrectionFactor() {
		return correctionFactor;
	}

	public void setCorrectionFactor(double correctionFactor) {
		this.correctionFactor = correctionFactor;

	}

	public MealModel getMeal() {
		return meal;
	}

	public void setMeal(MealModel meal) {
		this.meal = meal;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this model.
	 */
	public List<IngredientModel> getFoods() {
		return foods;
	}

	/**
	 * Stores the list as given. Passing null replaces the constructor's empty list, and getFoods
	 * then returns null.
	 */
	public void setFoods(List<IngredientModel> foods) {
		this.foods = foods;
	}

	public ArrayList<Integer> getSelectedFoodsDrinksIds() {
		return selectedFoodsDrinksIds;
	}

	/**
	 * Takes an ArrayList rather than any List, to match the field type.
	 */
	public void setSelectedFoodsDrinksIds(ArrayList<Integer> selectedFoodsDrinksIds) {
		this.selectedFoodsDrinksIds = selectedFoodsDrinksIds;
	}

	public ActivityModel getActivity() {
		return activity;
	}

	public void setActivity(ActivityModel activity) {
		this.activity = activity;
	}

	public List<ActivityModel> getActivities() {
		return activities;
	}

	public void setActivities(List<ActivityModel> activities) {
		this.activities = activities;
	}

	public ArrayList<Integer> getSelectedActivitiesIds() {
		return selectedActivitiesIds;
	}

	public void setSelectedActivitiesIds(ArrayList<Integer> selectedActivitiesIds) {
		this.selectedActivitiesIds = selectedActivitiesIds;
	}

	public double getInsulinDose() {
		return insulinDose;
	}

	public void setInsulinDose(double insulinDose) {
		this.insulinDose = insulinDose;
	}

	public String getMealTypeText() {
		return mealTypeText;
	}

	public void setMealTypeText(String mealTypeText) {
		this.mealTypeText = mealTypeText;
	}

	public double getSumOfCarbs() {
		return sumOfCarbs;
	}

	public void setSumOfCarbs(double sumOfCarbs) {
		this.sumOfCarbs = sumOfCarbs;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public double getActiveCorrectionBolus() {
		return activeCorrectionBolus;
	}

	public void setActiveCorrectionBolus(double activeCorrectionBolus) {
		this.activeCorrectionBolus = activeCorrectionBolus;
	}

	public String getPastDateTime() {
		return pastDateTime;
	}

	public void setPastDateTime(String pastDateTime) {
		this.pastDateTime = pastDateTime;
	}

	public boolean isAddedForPast() {
		return isAddedForPast;
	}

	public void setAddedForPast(boolean isAddedForPast) {
		this.isAddedForPast = isAddedForPast;
	}

	/**
	 * A bare double, unlike the BloodSugarLevel target in DiabetesModel, so no unit travels with
	 * it.
	 */
	public double getTargetGlucoseLevel() {
		return targetGlucoseLevel;
	}

	public void setTargetGlucoseLevel(double targetGlucoseLevel) {
		this.targetGlucoseLevel = targetGlucoseLevel;
	}

	public String getStartMeasureDateTime() {
		return startMeasureDateTime;
	}

	public void setStartMeasureDateTime(String startMeasureDateTime) {
		this.startMeasureDateTime = startMeasureDateTime;
	}

	public boolean isProcessValid() {
		return isProcessValid;
	}

	public void setProcessValid(boolean isProcessValid) {
		this.isProcessValid = isProcessValid;
	}

	public int getWhichMealIsThisIndex() {
		return whichMealIsThisIndex;
	}

	public void setWhichMealIsThisIndex(int whichMealIsThisIndex) {
		this.whichMealIsThisIndex = whichMealIsThisIndex;
	}

	public int getWhenWillYouEatIndex() {
		return whenWillYouEatIndex;
	}

	public void setWhenWillYouEatIndex(int whenWillYouEatIndex) {
		this.whenWillYouEatIndex = whenWillYouEatIndex;
	}

	public int getCorrectionFactorIndex() {
		return correctionFactorIndex;
	}

	public void setCorrectionFactorIndex(int correctionFactorIndex) {
		this.correctionFactorIndex = correctionFactorIndex;
	}

	public double getSuggestedCarbohydratesBolus() {
		return suggestedCarbohydratesBolus;
	}

	public void setSuggestedCarbohydratesBolus(double suggestedCarbohydratesBolus) {
		this.suggestedCarbohydratesBolus = suggestedCarbohydratesBolus;
	}

	public double getSuggestedCorrectionBolus() {
		return suggestedCorrectionBolus;
	}

	public void setSuggestedCorrectionBolus(double suggestedCorrectionBolus) {
		this.suggestedCorrectionBolus = suggestedCorrectionBolus;
	}

	public double getSuggestedCarbohydratesBolusWithoutActiveInsulin() {
		return suggestedCarbohydratesBolusWithoutActiveInsulin;
	}

	public void setSuggestedCarbohydratesBolusWithoutActiveInsulin(
			double suggestedCarbohydratesBolusWithoutActiveInsulin) {
		this.suggestedCarbohydratesBolusWithoutActiveInsulin = suggestedCarbohydratesBolusWithoutActiveInsulin;
	}

	public double getSuggestedCorrectionBolusWithoutActiveInsulin() {
		return suggestedCorrectionBolusWithoutActiveInsulin;
	}

	public void setSuggestedCorrectionBolusWithoutActiveInsulin(
			double suggestedCorrectionBolusWithoutActiveInsulin) {
		this.suggestedCorrectionBolusWithoutActiveInsulin = suggestedCorrectionBolusWithoutActiveInsulin;
	}
}
