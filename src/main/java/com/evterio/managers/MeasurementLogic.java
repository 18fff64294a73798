/*
 * Resets a MeasurementModel that is passed in and held, by calling its setters and clearing its
 * lists in place. Callers that keep the same model object see every reset. One method resets
 * everything, and two others reset only the food-related parts.
 */
package com.evterio.managers;

import com.evterio.helpermodels.MeasurementModel;

public class MeasurementLogic {

	MeasurementModel measurement;

	public MeasurementLogic(MeasurementModel m) {
		measurement = m;
	}

	/**
	 * The blood sugar level goes back to 5.5, meal type to 1, ids and correction factor to -1,
	 * counts and indexes to 0, texts to empty and nullable fields to null. The four lists are
	 * emptied in place rather than replaced.
	 */
	public void resetData() {

		measurement.setMeasurementId(-1);
		measurement.setBlodSugarLevel(5.5);
		measurement.setMealType(1);
		measurement.setMealTypeText("");
		measurement.setCorrectionFactor(-1);
		measurement.setMeal(null);
		measurement.setSumOfCarbs(0);
		measurement.getFoods().clear();
		measurement.getActivities().clear();
		measurement.getSelectedActivitiesIds().clear();
		measurement.getSelectedFoodsDrinksIds().clear();
		measurement.setWhenWillYouEatIndex(0);
		measurement.setInsulinDose(0);
		measurement.setNotes("");
		measurement.setAddedForPast(false);
		measurement.setActiveCorrectionBolus(0);
		measurement.setPastDateTime(null);
		measurement.setProcessValid(false);
		measurement.setCorrectionFactorIndex(0);
		measurement.setWhichMealIsThisIndex(0);

	}

	/**
	 * Only meal, carbohydrate sum, foods, selected food ids and the eating-time index are reset;
	 * activities, dose and notes are kept.
	 */
	public void resetFoodData() {
		measurement.setMeal(null);
		measurement.setSumOfCarbs(0);
		measurement.getFoods().clear();
		measurement.getSelectedFoodsDrinksIds().clear();
		measurement.getSelectedFoodsDrinksIds().clear();
		measurement.setWhenWillYouEatIndex(0);

	}

	/**
	 * Same as resetFoodData except that the chosen meal is kept.
	 */
	public void resetIngredientData() {
		measurement.setSumOfCarbs(0);
		measurement.getFoods().clear();
		measurement.getSelectedFoodsDrinksIds().clear();
		measurement.setWhenWillYouEatIndex(0);
	}
}
