/*
 * Meal definition with a name, a BigDecimal carbohydrates factor and an int sort key; User1 holds
 * a list of these and Measurement1 references one.
 */
package com.evterio.synchronization.webapi;

import java.math.BigDecimal;

public class Meal1 {

  /**
   * Primitive int, so an unset sort reads as 0 rather than null.
   */
  protected int sort;
  protected String name;
  protected BigDecimal carbohydratesFactor;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    name = value;
  }

  public BigDecimal getCarbohydratesFactor() {
    return carbohydratesFactor;
  }

  public void setCarbohydratesFactor(BigDecimal value) {
    carbohydratesFactor = value;
  }

  public int getSort() {
    return sort;
  }

  public void setSort(int value) {
    sort = value;
  }
}
