/*
 * Wraps a list of Ingredient1 that is created empty on first access, so getIngredient never
 * returns null.
 */
package com.evterio.synchronization.webapi;

import java.util.ArrayList;
import java.util.List;

public class IngredientList1 {

  protected List<Ingredient1> ingredient;

  public List<Ingredient1> getIngredient() {
    // No setter exists, so callers fill the wrapper by adding to the list this returns.
    if (ingredient == null) {
      ingredient = new ArrayList<Ingredient1>();
    }
    return ingredient;
  }

}
