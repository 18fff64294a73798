/*
 * Maps one correction value and a user id to a row of the CorrectionFactorModel table through
 * OrmLite, with plain getters and setters.
 */
package com.evterio.ormmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "CorrectionFactorModel")
public class CorrectionFactorModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns this key when the row is created, and OrmLite writes it back into the
	 * object; until then it is 0.
	 */
	@DatabaseField(generatedId = true)
	private int correctionFactorId;

	@DatabaseField
	private int userFkId;

	@DatabaseField
	private double correctionValue;

	/**
	 * OrmLite uses this no-argument constructor to build loaded rows; it presets correctionValue
	 * to -1, while the other constructor stores the value it is given.
	 */
	public CorrectionFactorModel() {
		correctionValue = -1;
	}

	public CorrectionFactorModel(double correctionValue) {
		super();
		this.correctionValue = correctionValue;
	}

	public double getCorrectionValue() {
		return correctionValue;
	}

	public void setCorrectionValue(double correctionValue) {
		this.correctionValue = correctionValue;
	}

	public int getCorrectionFactorId() {
		return correctionFactorId;
	}

	public void setCorrectionFactorId(int correctionFactorId) {
		this.correctionFactorId = correctionFactorId;
	}

	public int getUserFkId() {
		return userFkId;
	}

	public void setUserFkId(int userFkId) {
		this.userFkId = userFkId;
	}

}
