/*
 * Synchronized ingredient record that inherits id, modified and deleted from SyncEntity1 and adds
 * a name, a default quantity, an IngredientUnit1, a glycemic index category and a nested Measure1.
 * Every field is plain storage.
 */
package com.evterio.synchronization.webapi;

import java.math.BigDecimal;

public class Ingredient1 extends SyncEntity1 {

  protected String name;
  /**
   * Nothing in this class ties this value to unit or to measure, and nothing converts between
   * units or derives carbohydrates from it.
   */
  protected BigDecimal defaultQuantity;
  protected IngredientUnit1 unit;
  protected GlycemicIndexType1 glycemicIndex;
  protected Measure1 measure;

  public BigDecimal getDefaultQuantity() {
    return defaultQuantity;
  }

  public void setDefaultQuantity(BigDecimal value) {
    defaultQuantity = value;
  }

  public GlycemicIndexType1 getGlycemicIndex() {
    return glycemicIndex;
  }

  public void setGlycemicIndex(GlycemicIndexType1 value) {
    glycemicIndex = value;
  }

  public String getName() {
    return name;
  }

  public void setName(String value) {
    name = value;
  }

  public Measure1 getMeasure() {
    return measure;
  }

  public void setMeasure(Measure1 value) {
    measure = value;
  }

  public IngredientUnit1 getUnit() {
    return unit;
  }

  public void setUnit(IngredientUnit1 value) {
    unit = value;
  }
}
