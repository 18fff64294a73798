/*
 * Maps one ingredient to a row of the IngredientModel table through OrmLite. The stored columns
 * are name, amounts, glycemic index, measure links, usual portion, type, unit id and sync
 * bookkeeping. The attached IngredientUnitModel and the checked flag live only in memory. The many
 * constructors each fill a different subset of fields and leave the rest at Java defaults, and the
 * accessors are plain field reads and writes.
 */
package com.evterio.ormmodels;

import com.evterio.helpermodels.IngredientUnitModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "IngredientModel")
public class IngredientModel implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The database assigns this key on insert; it stays 0 until then unless a constructor sets it.
     */
    @DatabaseField(generatedId = true)
    private int ingredientId;
    @DatabaseField
    private String name;
    @DatabaseField
    private double weight;
    @DatabaseField
    private double carbohydrates;
    @DatabaseField
    private String glycemicIndex;
    @DatabaseField
    private int measureFlag;
    @DatabaseField
    private int measureFkId;
    @DatabaseField
    private double usualPortion;
    @DatabaseField
    private int type;
    @DatabaseField
    private boolean syncRequired;
    @DatabaseField
    private int userFkId;
    /**
     * Kept as free-form text; nothing in this class parses or checks it.
     */
    @DatabaseField
    private String modified;
    @DatabaseField
    private String serverId;
    /**
     * A stored flag only: setting it does not remove the row from the table.
     */
    @DatabaseField
    private boolean deleted;
    /**
     * Stored as a plain int column, not an OrmLite foreign field, so foodUnit is not filled from
     * it when the row is loaded.
     */
    @DatabaseField
    private int ingredientUnitId;
    private IngredientUnitModel foodUnit;
    /**
     * Like foodUnit, kept only in memory; isChecked() and setChecked(...) read and write it.
     */
    private boolean isChecked;

    /**
     * Presets usualPortion to -1, whereas every other constructor except the one taking
     * usualPortion leaves it at 0.
     */
    public IngredientModel() {
        usualPortion = -1;
    }

    /**
     * The int weight and carbohydrates arguments widen to double, so fractional values such as
     * 12.5 can only be set through setWeight and setCarbohydrates.
     */
    public IngredientModel(int ingredientId, String name, int weight, int carbohydrates,
                           String glycemicIndex) {
        super();
        this.ingredientId = ingredientId;
        this.name = name;
        this.weight = weight;
        this.carbohydrates = carbohydrates;
        this.glycemicIndex = glycemicIndex;
    }

    public IngredientModel(int ingredientId, String name, int weight, int carbohydrates) {
        super();
        this.ingredientId = ingredientId;
        this.name = name;
        this.weight = weight;
        this.carbohydrates = carbohydrates;
    }

    public IngredientModel(int weight, int carbohydrates) {
        super();
        this.weight = weight;
        this.carbohydrates = carbohydrates;
    }

    public IngredientModel(String name, int weight, int carbohydrates, int usualPortion) {
        super();
        this.name = name;
        this.weight = weight;
        this.carbohydrates = carbohydrates;
        this.usualPortion = usualPortion;
    }

    public int getIngredientId() {
        return ingredientId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setIngredientId(int ingredientId) {
        this.ingredientId = ingredientId;
    }

    public IngredientModel(String name, int weight, int carbohydrates) {
        super();
        this.name = name;
        this.weight = weight;
        this.carbohydrates = carbohydrates;
    }

    /**
     * Carbohydrates comes before weight here, the reverse of the other constructors, so (1, name,
     * 30, 100, 2) stores carbohydrates 30 and weight 100.
     */
    public IngredientModel(int ingredientId, String name, int carbohydrates, int weight,
                           int ingredientUnitId) {
        super();
        this.ingredientId = ingredientId;
        this.name = name;
        this.weight = weight;
        this.carbohydrates = carbohydrates;
        this.ingredientUnitId = ingredientUnitId;
    }

    public IngredientModel(String name, int weight, int carbohydrates, String glycemicIndex) {
        super();
        this.name = name;
        this.weight = weight;
        this.carbohydrates = carbohydrates;
        this.glycemicIndex = glycemicIndex;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getCarbohydrates() {
        return carbohydrates;
    }

    public void setCarbohydrates(double carbohydrates) {
        this.carbohydrates = carbohydrates;
    }

    public IngredientModel(String name) {
        super();
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets only the id and name; usualPortion stays 0 here, not -1.
     */
    public IngredientModel(int foodID, String name) {
        this.ingredientId = foodID;
        this.name = name;
    }

    public int getMeasureFlag() {
        return measureFlag;
    }

    public void setMeasureFlag(int measureFlag) {
        this.measureFlag = measureFlag;
    }

    public int getMeasureFkId() {
        return measureFkId;
    }

    public void setMeasureFkId(int measureFkId) {
        this.measureFkId = measureFkId;
    }

    public double getUsualPortion() {
        return usualPortion;
    }

    public void setUsualPortion(double usualPortion) {
        this.usualPortion = usualPortion;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIngredientUnitId() {
        return ingredientUnitId;
    }

    public void setIngredientUnitId(int ingredientUnitId) {
        this.ingredientUnitId = ingredientUnitId;
    }

    public IngredientUnitModel getFoodUnit() {
        return foodUnit;
    }

    public void setFoodUnit(IngredientUnitModel foodUnit) {
        this.foodUnit = foodUnit;
    }

    /**
     * Prints only the name, for example FoodModel [name=Rice]; ids and amounts are left out.
     */
    @Override
    public String toString() {
        return "FoodModel [name=" + name + "]";
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Stored with the row; nothing in this class sets it when other fields change, so callers must
     * set it themselves.
     */
    public boolean isSyncRequired() {
        return syncRequired;
    }

    public void setSyncRequired(boolean syncRequired) {
        this.syncRequired = syncRequired;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public int getUserFkId() {
        return userFkId;
    }

    public void setUserFkId(int userFkId) {
        this.userFkId = userFkId;
    }

}
