/*
 * User profile record that extends SyncEntity1 with identity, locale and diabetes settings plus
 * four lists: authentications, devices, meals and correction factors. Scalar fields are plain
 * storage with no validation, and dateBirth and timeZoneId stay strings as set. Each list getter
 * creates an empty ArrayList when its field is null, and each setter stores the given reference
 * directly, so after a null set the next get returns a fresh empty list.
 */
package com.evterio.synchronization.webapi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class User1 extends SyncEntity1 {

  protected String shortName;
  protected String fullName;
  protected String email;
  protected String languageCode;
  protected String regionCode;
  protected String timeZoneId;
  protected Gender1 gender;
  protected String dateBirth;
  protected UserType1 userType;
  /**
   * The same UnitSystem1 enum serves weightUnit and glucoseMeasureUnit, so each is set
   * independently of the other.
   */
  protected UnitSystem1 weightUnit;
  protected UnitSystem1 glucoseMeasureUnit;
  /**
   * Boxed Integer, so an unset duration stays null, unlike dailyInsulinDose below, a primitive int
   * that reads 0 until set.
   */
  protected Integer insulinDuration;
  protected BigDecimal targetGlucoseLevel;
  protected int dailyInsulinDose;
  /**
   * User-level range bounds; Measurement1 carries its own rangeLow and rangeHigh, and nothing here
   * copies one into the other.
   */
  protected BigDecimal rangeHigh;
  protected BigDecimal rangeLow;
  protected List<AuthenticationInfo1> authentications;
  /**
   * Typed as Device1, so the list can also hold GlucoseMeter1 instances; callers need a type check
   * to reach getInputType.
   */
  protected List<Device1> devices;
  protected List<Meal1> meals;
  protected List<CorrectionFactor1> correctionFactors;

  public String getShortName() {
    return shortName;
  }

  public void setShortName(String value) {
    shortName = value;
  }

  public String getFullName() {
    return fullName;
  }

  public void setFullName(String value) {
    fullName = value;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String value) {
    email = value;
  }

  public String getLanguageCode() {
    return languageCode;
  }

  public void setLanguageCode(String value) {
    languageCode = value;
  }

  public String getRegionCode() {
    return regionCode;
  }

  public void setRegionCode(String value) {
    regionCode = value;
  }

  public String getTimeZoneId() {
    return timeZoneId;
  }

  public void setTimeZoneId(String value) {
    timeZoneId = value;
  }

  public Gender1 getGender() {
    return gender;
  }

  public void setGender(Gender1 value) {
    gender = value;
  }

  public String getDateBirth() {
    return dateBirth;
  }

  public void setDateBirth(String value) {
    dateBirth = value;
  }

  public UserType1 getUserType() {
    return userType;
  }

  public void setUserType(UserType1 value) {
    userType = value;
  }

  public UnitSystem1 getWeightUnit() {
    return weightUnit;
  }

  public void setWeightUnit(UnitSystem1 value) {
    weightUnit = value;
  }

  public UnitSystem1 getGlucoseMeasureUnit() {
    return glucoseMeasureUnit;
  }

  public void setGlucoseMeasureUnit(UnitSystem1 value) {
    glucoseMeasureUnit = value;
  }

  public Integer getInsulinDuration() {
    return insulinDuration;
  }

  public void setInsulinDuration(Integer value) {
    insulinDuration = value;
  }

  public BigDecimal getTargetGlucoseLevel() {
    return targetGlucoseLevel;
  }

  public void setTargetGlucoseLevel(BigDecimal value) {
    targetGlucoseLevel = value;
  }

  public int getDailyInsulinDose() {
    return dailyInsulinDose;
  }

  public void setDailyInsulinDose(int value) {
    dailyInsulinDose = value;
  }

  public BigDecimal getRangeHigh() {
    return rangeHigh;
  }

  public void setRangeHigh(BigDecimal value) {
    rangeHigh = value;
  }

  public BigDecimal getRangeLow() {
    return rangeLow;
  }

  public void setRangeLow(BigDecimal value) {
    rangeLow = value;
  }

  /**
   * Creates the list on the first call; the returned list is live, so adding to it changes this
   * user without a setter.
   */
  public List<AuthenticationInfo1> getAuthentications() {
    if (authentications == null) {
      authentications = new ArrayList<AuthenticationInfo1>();
    }
    return authentications;
  }

    /**
     * Stores the reference as given with no copy, so later changes to the caller's list show up
     * here.
     */
    public void setAuthentications(List<AuthenticationInfo1> authentications) {
        this.authentications = authentications;
    }

    public List<Device1> getDevices() {
    if (devices == null) {
      devices = new ArrayList<Device1>();
    }
    return devices;
  }

    public void setDevices(List<Device1> devices) {
        this.devices = devices;
    }

    public List<Meal1> getMeals() {
    if (meals == null) {
      meals = new ArrayList<Meal1>();
    }
    return meals;
  }

    public void setMeals(List<Meal1> meals) {
        this.meals = meals;
    }

    public List<CorrectionFactor1> getCorrectionFactors() {
    if (correctionFactors == null) {
      correctionFactors = new ArrayList<CorrectionFactor1>();
    }
    return correctionFactors;
  }

    public void setCorrectionFactors(List<CorrectionFactor1> correctionFactors) {
        this.correctionFactors = correctionFactors;
    }
}
