/*
 * Maps one measurement entry to the MeasureModel table through OrmLite. The stored columns cover
 * glucose level, insulin dose, start and finish times, meal data, correction factor, suggested and
 * chosen boluses, notes and sync bookkeeping. It also carries in-memory links to a MealModel,
 * activities, ingredients and a list of other MeasureModel objects for a graph, none of which
 * OrmLite saves. Only the no-argument constructor creates that graph list, so addGraphHourItem
 * needs an object built that way or a prior setGraphHourItems call.
 */
package com.evterio.ormmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "MeasureModel")
public class MeasureModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int measureId;

    /**
     * Boxed Double, so the column can hold null, which a primitive column cannot; primitive
     * columns here such as totalCarbohydrates default to 0.
     */
    @DatabaseField
    private Double glucoseLevel;

    @DatabaseField
    private Double insulinDose;

    /**
     * Times are kept as plain strings; this class neither parses nor orders them.
     */
    @DatabaseField
    private String startDateTime;

    @DatabaseField
    private String finishDateTime;

    @DatabaseField
    private int mealType;

    @DatabaseField
    private double totalCarbohydrates;

    /**
     * Stored as a plain int, not an OrmLite foreign field, so myMeal is not loaded from it and
     * must be set with setMyMeal.
     */
    @DatabaseField
    private int mealFkId;

    /**
     * Because it is not transient, Java serialization still writes it along with the rest of the
     * object.
     */
    private MealModel myMeal; // this field has no database mapping

    @DatabaseField
    private int whenIEat;

    @DatabaseField
    private double correctionFactor;

    @DatabaseField
    private boolean correctionBolusReset;

    /**
     * Only these flags survive a save; the activity and food lists themselves are not stored.
     */
    @DatabaseField
    private boolean hasIngredients;

    @DatabaseField
    private boolean hasActivities;

    @DatabaseField
    private String notes;

    private ActivityModel activity; // this field has no database mapping

    private List<ActivityModel> activities;

    /**
     * Kept by reference, so changes the caller makes to the list after setFood show up here.
     */
    private List<IngredientModel> food; // this field has no database mapping
    private boolean hideOnGraph; // this field has no database mapping

    @DatabaseField
    private String date;

    /**
     * Suggested and chosen boluses are separate nullable columns, so a suggested value can be
     * stored without a chosen one and the reverse.
     */
    @DatabaseField
    private Double suggestedCorrectionBolus;

    @DatabaseField
    private Double suggestedCarbohydratesBolus;

    @DatabaseField
    private Double bolusOnBoard;

    @DatabaseField
    private boolean addedForBack;

    @DatabaseField
    private Double chosenCorrectionBolus;

    @DatabaseField
    private Double chosenCarbohydratesBolus;

    /**
     * Stored with the row and changed only through setSyncRequired; no other setter sets it.
     */
    @DatabaseField
    private boolean syncRequired;

    @DatabaseField
    private int userFkId;

    @DatabaseField
    private String modified;

    @DatabaseField
    private String serverId;

    @DatabaseField
    private boolean deleted;
    /**
     * Only the no-argument constructor creates this list; the other two constructors leave it
     * null.
     */
    private List<MeasureModel> graphHourItems; // this field has no database mapping

    /**
     * OrmLite uses this no-argument constructor when loading rows, so loaded objects get an empty
     * graph list.
     */
    public MeasureModel() {
        graphHourItems = new ArrayList<MeasureModel>();
    }

    /**
     * Stores time as startDateTime and widens the int carbohydrates to double; graphHourItems
     * stays null.
     */
    public MeasureModel(Double glucoseLevel, Double insulinDose, String time,
                        int mealType, int totalCarbohydrates) {
        super();
        this.glucoseLevel = glucoseLevel;
        this.insulinDose = insulinDose;
        this.startDateTime = time;
        this.mealType = mealType;
        this.totalCarbohydrates = totalCarbohydrates;

    }

    /**
     * The int correctionFactor widens to double, so a value such as 2.5 must go through
     * setCorrectionFactor. Activities, hideOnGraph and the bolus fields stay at their defaults,
     * and graphHourItems stays null.
     */
    public MeasureModel(Double glucoseLevel, Double insulinDose, String time,
                        int mealType, int totalCarbohydrates,
                        ActivityModel activity, List<IngredientModel> foodModels, String notes,
                        int mealFkId, int whenIEat, int correctionFactor) {
        super();
        this.glucoseLevel = glucoseLevel;
        this.insulinDose = insulinDose;
        this.startDateTime = time;
        this.mealType = mealType;
        this.totalCarbohydrates = totalCarbohydrates;
        this.activity = activity;
        this.food = foodModels;
        this.notes = notes;
        this.mealFkId = mealFkId;
        this.whenIEat = whenIEat;
        this.correctionFactor = correctionFactor;

    }

    public MealModel getMyMeal() {
        return myMeal;
    }

    public void setMyMeal(MealModel myMeal) {
        this.myMeal = myMeal;
    }

    public int getMeasureId() {
        return measureId;
    }

    public void setMeasureId(int measureId) {
        this.measureId = measureId;
    }

    public Double getGlucoseLevel() {
        return glucoseLevel;
    }

    public void setGlucoseLevel(Double glucoseLevel) {
        this.glucoseLevel = glucoseLevel;
    }

    public Double getInsulinDose() {
        return insulinDose;
    }

    public void setInsulinDose(Double insulinDose) {
        this.insulinDose = insulinDose;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String time) {
        this.startDateTime = time;
    }

    public String getFinishDateTime() {
        return finishDateTime;
    }

    public void setFinishDateTime(String finishDateTime) {
        this.finishDateTime = finishDateTime;
    }

    public int getMealType() {
        return mealType;
    }

    public void setMealType(int mealType) {
        this.mealType = mealType;
    }

    public double getTotalCarbohydrates() {
        return totalCarbohydrates;
    }

    public void setTotalCarbohydrates(double totalCarbohydrates) {
        this.totalCarbohydrates = totalCarbohydrates;
    }

    public ActivityModel getActivity() {
        return activity;
    }

    public void setActivity(ActivityModel activity) {
        this.activity = activity;
    }

    public List<IngredientModel> getFood() {
        return food;
    }

    public void setFood(List<IngredientModel> food) {
        this.food = food;
    }

    public int getWhenIEat() {
        return whenIEat;
    }

    public void setWhenIEat(int whenIEat) {
        this.whenIEat = whenIEat;
    }

    public double getCorrectionFactor() {
        return correctionFactor;
    }

    public void setCorrectionFactor(double correctionFactor) {
        this.correctionFactor = correctionFactor;
    }

    public List<ActivityModel> getActivities() {
        return activities;
    }

    public void setActivities(List<ActivityModel> activities) {
        this.activities = activities;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getMealFkId() {
        return mealFkId;
    }

    public void setMealFkId(int mealFkId) {
        this.mealFkId = mealFkId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isHideOnGraph() {
        return hideOnGraph;
    }

    public void setHideOnGraph(boolean hideOnGraph) {
        this.hideOnGraph = hideOnGraph;
    }

    /**
     * Returns the live list, not a copy, so callers that add to it change this object.
     */
    public List<MeasureModel> getGraphHourItems() {
        return graphHourItems;
    }

    public void setGraphHourItems(List<MeasureModel> graphHourItems) {
        this.graphHourItems = graphHourItems;
    }

    /**
     * Throws NullPointerException when graphHourItems is null, as it is after either argument
     * constructor unless setGraphHourItems ran first.
     */
    public void addGraphHourItem(MeasureModel mModel) {
        this.graphHourItems.add(mModel);
    }

    public Double getSuggestedCorrectionBolus() {
        return suggestedCorrectionBolus;
    }

    public void setSuggestedCorrectionBolus(Double suggestedCorrectionBolus) {
        this.suggestedCorrectionBolus = suggestedCorrectionBolus;
    }

    public Double getSuggestedCarbohydratesBolus() {
        return suggestedCarbohydratesBolus;
    }

    public void setSuggestedCarbohydratesBolus(Double suggestedCarbohydratesBolus) {
        this.suggestedCarbohydratesBolus = suggestedCarbohydratesBolus;
    }

    public Double getBolusOnBoard() {
        return bolusOnBoard;
    }

    public void setBolusOnBoard(Double bolusOnBoard) {
        this.bolusOnBoard = bolusOnBoard;
    }

    public boolean isAddedForBack() {
        return addedForBack;
    }

    public void setAddedForBack(boolean addedForBack) {
        this.addedForBack = addedForBack;
    }

    public Double getChosenCorrectionBolus() {
        return chosenCorrectionBolus;
    }

    public void setChosenCorrectionBolus(Double chosenCorrectionBolus) {
        this.chosenCorrectionBolus = chosenCorrectionBolus;
    }

    public Double getChosenCarbohydratesBolus() {
        return chosenCarbohydratesBolus;
    }

    public void setChosenCarbohydratesBolus(Double chosenCarbohydratesBolus) {
        this.chosenCarbohydratesBolus = chosenCarbohydratesBolus;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public boolean isSyncRequired() {
        return syncRequired;
    }

    public void setSyncRequired(boolean syncRequired) {
        this.syncRequired = syncRequired;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isCorrectionBolusReset() {
        return correctionBolusReset;
    }

    public void setCorrectionBolusReset(boolean correctionBolusReset) {
        this.correctionBolusReset = correctionBolusReset;
    }

    public boolean isHasIngredients() {
        return hasIngredients;
    }

    public void setHasIngredients(boolean hasIngredients) {
        this.hasIngredients = hasIngredients;
    }

    public boolean isHasActivities() {
        return hasActivities;
    }

    public void setHasActivities(boolean hasActivities) {
        this.hasActivities = hasActivities;
    }

    public int getUserFkId() {
        return userFkId;
    }

    public void setUserFkId(int userFkId) {
        this.userFkId = userFkId;
    }

}
