package com.evterio.helpermodels;

/**
 * One extra nutrient field of the food form. The field names are the JSON keys of the list saved
 * by AdvancedIngredientManager.
 */
public class AdvancedFood {

	private String name;
	/**
	 * -1 means no value entered yet.
	 */
	private int value;
	/**
	 * Whether the field is shown on the food form.
	 */
	private boolean checked;

	public AdvancedFood(String name, int value, boolean checked) {
		this.name = name;
		this.value = value;
		this.checked = checked;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
