/*
 * Holds diabetes settings as plain fields with getters and setters and no checks: an id, a type
 * code, an insulin sensitivity, and a target given both as a range and as a single
 * BloodSugarLevel.
 */
package com.evterio.helpermodels;

public class DiabetesModel {
	private int idDiabetes;
	private int type;
	private int insulinSensitivity;
	/**
	 * Both target fields start null because the class has only the implicit constructor. Their
	 * getters return null until the setters run, so readers must check before using them.
	 */
	private TargetGlucoseRange targetGlucoseRange;
	private BloodSugarLevel targetGlucoseLevel;

	public BloodSugarLevel getTargetGlucoseLevel() {
		return targetGlucoseLevel;
	}

	public void setTargetGlucoseLevel(BloodSugarLevel targetGlucoseLevel) {
		this.targetGlucoseLevel = targetGlucoseLevel;
	}

	public int getIdDiabetes() {
		return idDiabetes;
	}

	public void setIdDiabetes(int idDiabetes) {
		this.idDiabetes = idDiabetes;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getInsulinSensitivity() {
		return insulinSensitivity;
	}

	public void setInsulinSensitivity(int insulinSensitivity) {
		this.insulinSensitivity = insulinSensitivity;
	}

	public TargetGlucoseRange getTargetGlucoseRange() {
		return targetGlucoseRange;
	}

	public void setTargetGlucoseRange(TargetGlucoseRange targetGlucoseRange) {
		this.targetGlucoseRange = targetGlucoseRange;
	}
}
