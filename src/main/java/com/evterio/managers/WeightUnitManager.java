package com.evterio.managers;

import android.content.Context;

import com.evterio.App;
import com.evterio.R;
import com.evterio.enums.WeightUnitType;
import com.evterio.helpermodels.IngredientUnitModel;
import com.evterio.helpers.classes.StaticData;

public class WeightUnitManager {
	/**
	 * Grams in one avoirdupois ounce.
	 */
	private final double OUNCHE_GRAM_FACTOR = 28.3495231;

	private double toGram(double oz) {
		return oz * OUNCHE_GRAM_FACTOR;
	}

	private double toOz(double gram) {
		return gram / OUNCHE_GRAM_FACTOR;
	}

	/**
	 * Get weight unit set for user
	 */
	public int getWeightUnit() {
		// Maps the stored index through the enum and back, so it returns the same number. An index
		// outside the enum throws.
		return WeightUnitType.values()[(StaticData.getUserData().getWeightUnit())].ordinal();
	}

	/**
	 * convert user entered weight according weight unit selected
	 *
	 * @param ingredientUnitIndex
	 * @param weightValue
	 */
	public double calculateToUserWeightUnit(int ingredientUnitIndex, double weightValue) {
		// Only grams (index 0) are converted, and only for ounce users: 100 g gives 3.527 oz,
		// rounded to 3.5.
		double result = weightValue;
		if (ingredientUnitIndex == 0 // grams
				&& getWeightUnit() == WeightUnitType.OUNCE.ordinal()) {
			result = new RoundNumberManager().round(toOz(weightValue));
		}
		return result;
	}

	public double setWeightUnitForSaved(int ingredientUnitIndex, double weightValue) {
		// Converts an ounce value back to grams with no rounding: 3.5 oz gives 99.22 g. Only grams
		// (0) are converted, as in calculateToUserWeightUnit; liquid (3) stays in ml.
		double result = weightValue;
		if (ingredientUnitIndex == 0 // grams
				&& getWeightUnit() == WeightUnitType.OUNCE.ordinal()) {
			result = toGram(weightValue);
		}
		return result;
	}

	/**
	 * Set up decimal places number according entered weight unit
	 */
	public int numberOfDecimalsByWeightUnit() {
		// Ounces show one decimal; grams show none.
		int numOfDecimals = 0;
		if (getWeightUnit() == WeightUnitType.OUNCE.ordinal())
			numOfDecimals = 1;
		return numOfDecimals;
	}

	/**
	 * Resolve where unit text should be set
	 * @return weight unit text to be displayed
	 */
	public String getWeightUnitText() {
		int weightIndex = StaticData.getUserData().getWeightUnit();
		// Any index other than GRAM gives the ounce text.
		return weightIndex == WeightUnitType.GRAM.ordinal() ? App.getInstance().getApplicationContext().getString(R.string.gram_unit) : App.getInstance()
				.getApplicationContext().getString(R.string.ounce_unit);
	}

	/**
	 * @return short text of weigh unit (g / oz)
	 */
	public String getWeightUnitShortText() {
		String weightUnitValue = WeightUnitType.values()[(StaticData.getUserData().getWeightUnit())].toString();
		return weightUnitValue;
	}

	/**
	 * Get unit short text value according ingredient unit index
	 * @param context
	 * @param ingredientIndex - index of food unit
	 * @return String value for unit
	 */
	public String getIngredientUnitByIndex(Context context, int ingredientIndex) {
		String unit = "";
		// Index 0 follows the user's weight unit; index 3 is always ml. Other indexes are looked
		// up by position in the food unit list, in lower case.
		if (ingredientIndex == 0) { // grams
			unit = getWeightUnitShortText();
		} else if (ingredientIndex == 3) { // Liquid
			unit = "ml";
		} else {
			IngredientUnitManager fUnitMgr = new IngredientUnitManager(context);
			unit = ((IngredientUnitModel) fUnitMgr.getFoodUnits().get(ingredientIndex)).getName().toLowerCase();
		}
		return unit;
	}
}
