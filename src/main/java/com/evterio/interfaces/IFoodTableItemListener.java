/*
 * Callback that reports which IngredientModel row of a table was clicked.
 */
package com.evterio.interfaces;

import com.evterio.ormmodels.IngredientModel;

public interface IFoodTableItemListener {
    void setTableItemClick(IngredientModel data);
}
