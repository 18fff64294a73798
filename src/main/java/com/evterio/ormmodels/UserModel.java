/*
 * Maps one user's profile, diabetes settings, login token and sync state to an ORMLite table, one
 * column per annotated field. The class has no logic of its own, only fields and accessors, and
 * the database layer reads and writes whole rows. userId has no setter, so only that layer assigns
 * it, on insert. Being Serializable, a whole row can be passed between components as one object.
 * Unit and type settings are plain ints, so their meaning depends on the order of the enum
 * constants they were taken from.
 */
package com.evterio.ormmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * User row. Only the row flagged isLoggedIn is used by the app. The int fields hold enum ordinals:
 * gender (GenderType), userType (DiabetesType), glucoseMeasureUnit (GlucoseUnitType) and
 * weightUnit (WeightUnitType). insulinDuration is in hours, 0 meaning none.
 */
@DatabaseTable(tableName = "UserModel")
public class UserModel implements Serializable {

	/**
	 * Kept fixed so that serialized rows stay readable for as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Set by the database when the row is created; a row not yet inserted still holds Java's
	 * default of 0.
	 */
	@DatabaseField(generatedId = true)
	private int userId;

	@DatabaseField
	private String fullName;

	@DatabaseField
	private String shortName;

	@DatabaseField
	private String email;

	/**
	 * Either "yyyy-M-d" as entered in the profile or the ISO 8601 text received from the server.
	 */
	@DatabaseField
	private String dateBirth;

	/**
	 * Holds an enum ordinal, so reordering or inserting constants in that enum changes what every
	 * stored row means.
	 */
	@DatabaseField
	private int gender;

	@DatabaseField
	private int userType;

	@DatabaseField
	private int glucoseMeasureUnit;

	@DatabaseField
	private int weightUnit;

	@DatabaseField
	private int insulinDuration;

	/**
	 * Glucose values are stored in mmol/L whatever unit is shown.
	 */
	@DatabaseField
	private double targetGlucoseLevel;

	@DatabaseField
	private double rangeHigh;

	@DatabaseField
	private double rangeLow;

	/**
	 * The column names of these flags keep the "is" prefix, since queries use "isLoggedIn".
	 */
	@DatabaseField
	private boolean isLoggedIn;

	@DatabaseField
	private boolean isSetupDone;

	@DatabaseField
	private boolean isSyncOn;

	@DatabaseField
	private String authToken;

	@DatabaseField
	private String serverId;

	@DatabaseField
	private String modified;

	@DatabaseField
	private boolean syncRequired;

	/**
	 * The database layer builds loaded rows through this constructor.
	 */
	public UserModel() {

	}

	public int getUserId() {
		return userId;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Comes back in whichever of the two formats it was saved in, so callers must accept both.
	 */
	public String getDateBirth() {
		return dateBirth;
	}

	public void setDateBirth(String dateBirth) {
		this.dateBirth = dateBirth;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getGlucoseMeasureUnit() {
		return glucoseMeasureUnit;
	}

	public void setGlucoseMeasureUnit(int glucoseMeasureUnit) {
		this.glucoseMeasureUnit = glucoseMeasureUnit;
	}

	public int getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(int weightUnit) {
		this.weightUnit = weightUnit;
	}

	public int getInsulinDuration() {
		return insulinDuration;
	}

	public void setInsulinDuration(int insulinDuration) {
		this.insulinDuration = insulinDuration;
	}

	/**
	 * Returned in mmol/L; converting to the user's chosen display unit is left to the caller.
	 */
	public double getTargetGlucoseLevel() {
		return targetGlucoseLevel;
	}

	public void setTargetGlucoseLevel(double targetGlucoseLevel) {
		this.targetGlucoseLevel = targetGlucoseLevel;
	}

	public double getRangeHigh() {
		return rangeHigh;
	}

	public void setRangeHigh(double rangeHigh) {
		this.rangeHigh = rangeHigh;
	}

	public double getRangeLow() {
		return rangeLow;
	}

	public void setRangeLow(double rangeLow) {
		this.rangeLow = rangeLow;
	}

	/**
	 * The flag has no getter; code that needs the logged-in user finds it by querying the column
	 * instead.
	 */
	public void setIsLoggedIn(boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}

	public boolean isSetupDone() {
		return isSetupDone;
	}

	public void setIsSetupDone(boolean isSetupDone) {
		this.isSetupDone = isSetupDone;
	}

	public boolean isSyncOn() {
		return isSyncOn;
	}

	public void setIsSyncOn(boolean isSyncOn) {
		this.isSyncOn = isSyncOn;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public boolean isSyncRequired() {
		return syncRequired;
	}

	public void setSyncRequired(boolean syncRequired) {
		this.syncRequired = syncRequired;
	}

}
