/*
 * Describes one ingredient unit: an id, a name and a plural name, type and input-type codes, an
 * integer default and a count of decimal places. Each constructor fills a different subset of
 * these fields, and any field it skips keeps 0 or null.
 */
package com.evterio.helpermodels;

import java.io.Serializable;

public class IngredientUnitModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private int ingredientUnitId;
	private String name;
	private int type;
	private int inputType;
	private int defaultVal;
	private int numberOfDecimalPlaces;
	
	private String pluralName;
	
	public IngredientUnitModel(){
		
	}
	
	/**
	 * Sets type and inputType but leaves numberOfDecimalPlaces at 0.
	 */
	public IngredientUnitModel(int ingredientUnitId, String name,int type,int inputType,int defaultVal){
		this.ingredientUnitId = ingredientUnitId;
		this.name = name;
		this.type = type;
		this.inputType = inputType;
		this.defaultVal = defaultVal;
	}
	
	/**
	 * Sets only id, name and default, so type, inputType and numberOfDecimalPlaces stay 0.
	 */
	public IngredientUnitModel(int id, String name, int defaultVal) {
		this.ingredientUnitId = id;
		this.name = name;
		this.defaultVal = defaultVal;
	}
	
	/**
	 * Only this constructor sets numberOfDecimalPlaces, which has a getter but no setter. type and
	 * inputType stay 0.
	 */
	public IngredientUnitModel(int id, String name, int defaultVal,int numberOfDecimalPlaces) {
		this.ingredientUnitId = id;
		this.name = name;
		this.defaultVal = defaultVal;
		this.numberOfDecimalPlaces = numberOfDecimalPlaces;
	}

	public int getIngredientUnitId() {
		return ingredientUnitId;
	}
	public void setIngredientUnitId(int ingredientUnitId) {
		this.ingredientUnitId = ingredientUnitId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getInputType() {
		return inputType;
	}
	public void setInputType(int inputType) {
		this.inputType = inputType;
	}
	public int getDefaultVal() {
		return defaultVal;
	}
	public void setDefaultVal(int defaultVal) {
		this.defaultVal = defaultVal;
	}

	public int getNumberOfDecimalPlaces() {
		return numberOfDecimalPlaces;
	}
}
