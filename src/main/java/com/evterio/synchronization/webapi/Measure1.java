/*
 * Pairs a quantity with a carbohydrates amount, both BigDecimal and null until set; Ingredient1
 * holds one of these as its measure.
 */
package com.evterio.synchronization.webapi;

import java.math.BigDecimal;

public class Measure1 {

  protected BigDecimal quantity;
  protected BigDecimal carbohydrates;

  public BigDecimal getQuantity() {
    return quantity;
  }

  public void setQuantity(BigDecimal value) {
    quantity = value;
  }

  public BigDecimal getCarbohydrates() {
    return carbohydrates;
  }

  public void setCarbohydrates(BigDecimal value) {
    carbohydrates = value;
  }
}
