/*
 * Callbacks to accept, unselect, check or delete an IngredientModel food intake, and to show an
 * input warning.
 */
package com.evterio.interfaces;

import com.evterio.ormmodels.IngredientModel;

public interface IFoodIntake {
    void acceptFoodIntake(IngredientModel foodIntake);

    void unSelectFood(IngredientModel foodIntake);

    void checkFoodIntake(IngredientModel foodIntake);

    void showInputWarning(String message);

    void deleteFood(IngredientModel food);
}
