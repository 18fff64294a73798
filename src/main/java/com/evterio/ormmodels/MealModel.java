/*
 * Maps a meal title, its carbohydrates factor and a user id to a row of the MealModel table
 * through OrmLite, with plain accessors.
 */
package com.evterio.ormmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "MealModel")
public class MealModel implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private int mealId;

	@DatabaseField
	private String title;

	@DatabaseField
	private double carbohydratesFactor;

	@DatabaseField
	private int userFkId;

	/**
	 * OrmLite uses this empty no-argument constructor to load rows; every field starts at its
	 * default.
	 */
	public MealModel() {

	}

	/**
	 * The int factor widens to double, so a factor like 1.5 cannot be passed here; use the
	 * (String, double) constructor or setCarbohydratesFactor instead.
	 */
	public MealModel(int mealId, String title, int carbohydratesFactor) {
		super();
		this.mealId = mealId;
		this.title = title;
		this.carbohydratesFactor = carbohydratesFactor;
	}

	public MealModel(String title, double carbohydratesFactor) {
		super();
		this.title = title;
		this.carbohydratesFactor = carbohydratesFactor;
	}

	public int getMealId() {
		return mealId;
	}

	public void setMealId(int mealId) {
		this.mealId = mealId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getCarbohydratesFactor() {
		return carbohydratesFactor;
	}

	public void setCarbohydratesFactor(double carbohydratesFactor) {
		this.carbohydratesFactor = carbohydratesFactor;
	}

	public int getUserFkId() {
		return userFkId;
	}

	public void setUserFkId(int userFkId) {
		this.userFkId = userFkId;
	}

}
