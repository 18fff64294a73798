/*
 * Declares the ingredient store contract: lookup by integer id, a full listing, and an update and
 * a delete that each take a syncRequired flag, with add inherited from IRepository.
 */
package com.evterio.storageinterfaces;

import android.content.Context;

import com.evterio.ormmodels.IngredientModel;

import java.util.List;

public interface IIngredientRepository extends IRepository<IngredientModel> {

    public IngredientModel get(Context context, int ingredientId);
    public List<IngredientModel> getAll(Context context);
    public void update(Context context, IngredientModel ingredient, boolean syncRequired);
    public void delete(Context context, IngredientModel ingredient, boolean syncRequired);

}
