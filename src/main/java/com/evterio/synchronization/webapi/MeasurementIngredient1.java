/*
 * Links one Ingredient1 to the quantity of it used; this quantity is separate from the
 * ingredient's own defaultQuantity, and nothing compares the two.
 */
package com.evterio.synchronization.webapi;

import java.math.BigDecimal;

public class MeasurementIngredient1 {

  protected Ingredient1 ingredient;
  protected BigDecimal quantity;

  public BigDecimal getQuantity() {
    return quantity;
  }

  public void setQuantity(BigDecimal value) {
    quantity = value;
  }

  public Ingredient1 getIngredient() {
    return ingredient;
  }

  public void setIngredient(Ingredient1 value) {
    ingredient = value;
  }
}
