/*
 * Callback that asks the receiver to delete a given IngredientModel.
 */
package com.evterio.interfaces;

import com.evterio.ormmodels.IngredientModel;

public interface IIngredients {
    void deleteFood(IngredientModel food);
}
