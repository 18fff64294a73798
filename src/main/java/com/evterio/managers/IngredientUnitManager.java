/*
 * Builds, per instance, a fixed list of seven ingredient units with ids 1 to 7 at positions 0 to
 * 6, and resolves grammatical unit names by quantity. Lookups by index are zero-based and lookups
 * by id subtract one. getUnitNameByQuantity uses the same 0 to 6 positions and picks a singular,
 * dual or plural string resource. Display strings come from the application's base context in both
 * constructors.
 */
package com.evterio.managers;

import android.content.Context;

import com.evterio.App;
import com.evterio.R;
import com.evterio.helpermodels.IngredientUnitModel;

import java.util.ArrayList;
import java.util.List;

public class IngredientUnitManager {

    private List<IngredientUnitModel> foodUnits;
    private Context context;

    /**
     * The passed context is stored in the field but setFoodUnits reads strings through
     * App.getInstance().
     */
    public IngredientUnitManager(Context c){
        this.context = c;
        setFoodUnits();
    }

    public IngredientUnitManager(){
        setFoodUnits();
    }

    private void setFoodUnits(){
        // This local context shadows the field, so resources always come from the application
        // instance.
        Context context = App.getInstance().getBaseContext();
        // The list is null on every new instance, so it is built exactly once per instance.
        if(foodUnits == null) {
            foodUnits = new ArrayList<>();
            // The first unit's label comes from WeightUnitManager rather than a string resource.
            String weightUnit = new WeightUnitManager().getWeightUnitText();
            foodUnits.add(new IngredientUnitModel(1, weightUnit, 0, 1));
            foodUnits.add(new IngredientUnitModel(2, context.getString(R.string.piece_unit_long_description), 1, 0));
            foodUnits.add(new IngredientUnitModel(3, context.getString(R.string.spoon_unit_long_description), 1, 0));
            foodUnits.add(new IngredientUnitModel(4, context.getString(R.string.milliliter_unit_long_description), 100, 1));
            foodUnits.add(new IngredientUnitModel(5, context.getString(R.string.glass_unit_long_description), 1, 0));
            foodUnits.add(new IngredientUnitModel(6, context.getString(R.string.can_unit_long_description), 1, 0));
            foodUnits.add(new IngredientUnitModel(7, context.getString(R.string.cup_unit_long_description), 1, 0));
        }
    }

    public List<IngredientUnitModel> getFoodUnits(){
        return foodUnits;
    }

    public IngredientUnitModel getFoodUnitByIndex(int index){
        // Zero-based; an index outside 0..6 throws IndexOutOfBoundsException.
        return foodUnits.get(index);
    }

    public IngredientUnitModel getFoodUnitById(int id){
        // Ids are one-based, so id 4 returns position 3.
        return foodUnits.get(id - 1);
    }

    /**
     * Quantity 1 picks the singular form, 2 the dual form, and anything else the plural form,
     * including 0 and negatives. For example, unitIndex 3 with quantity 5 returns
     * plural_milliliter. A unitIndex outside 0..6 returns null.
     */
    public String getUnitNameByQuantity(int unitIndex, int quantity){
        int unitSg = 1;
        int unitDu = 2;
        Context context = App.getInstance().getBaseContext();
        String unitName = null;
        if(unitIndex == 0){
            if(quantity == unitSg){//singular
                unitName = context.getString(R.string.singular_gram);
            }else if(quantity == unitDu){//dual
                unitName = context.getString(R.string.dual_grams);
            }else{//plural
                unitName = context.getString(R.string.plural_gram);
            }
        }else if(unitIndex == 1){
            if(quantity == unitSg){//singular
                unitName = context.getString(R.string.singular_piece);
            }else if(quantity == unitDu){//dual
                unitName = context.getString(R.string.dual_piece);
            }else{//plural
                unitName = context.getString(R.string.plural_piece);
            }
        }
        else if(unitIndex == 2){
            if(quantity == unitSg){//singular
                unitName = context.getString(R.string.singular_spoon);
            }else if(quantity == unitDu){//dual
                unitName = context.getString(R.string.dual_spoon);
            }else{//plural
                unitName = context.getString(R.string.plural_spoon);
            }
        }
        else if(unitIndex == 3){
            if(quantity == unitSg){//singular
                unitName = context.getString(R.string.singular_milliliter);
            }else if(quantity == unitDu){//dual
                unitName = context.getString(R.string.dual_milliliter);
            }else{//plural
                unitName = context.getString(R.string.plural_milliliter);
            }
        }
        else if(unitIndex == 4){
            if(quantity == unitSg){//singular
                unitName = context.getString(R.string.singular_glass);
            }else if(quantity == unitDu){//dual
                unitName = context.getString(R.string.dual_glass);
            }else{//plural
                unitName = context.getString(R.string.plural_glass);
            }
        }
        else if(unitIndex == 5){
            if(quantity == unitSg){//singular
                unitName = context.getString(R.string.singular_can);
            }else if(quantity == unitDu){//dual
                unitName = context.getString(R.string.dual_can);
            }else{//plural
                unitName = context.getString(R.string.plural_can);
            }
        }
        else if(unitIndex == 6){
            if(quantity == unitSg){//singular
                unitName = context.getString(R.string.singular_cup);
            }else if(quantity == unitDu){//dual
                unitName = context.getString(R.string.dual_cup);
            }else{//plural
                unitName = context.getString(R.string.plural_cup);
            }
        }
        return unitName;
    }
}
