/*
 * Lets the user create a new ingredient, or edit one passed in the launching intent under "food",
 * and saves it through IngredientManager before returning a result to the caller. The steps in
 * onCreate depend on their order: first the toolbar, then view lookup, then the intent extras,
 * then the unit labels and the unit chooser, because the extras set the unit index and edit flag
 * that later steps read. The unit index drives most behaviour: it picks the entry in
 * ingredientUnits and the label in unitItems, and it decides whether carbohydrates are entered per
 * weight (grams, milliliters) or per single unit. The check icon or the keyboard's Done key
 * validates the form, builds an IngredientModel and adds or updates it, while the delete link
 * removes an edited ingredient after confirmation.
 */
package com.evterio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.helpermodels.AdvancedFood;
import com.evterio.helpermodels.IngredientUnitModel;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.EditTextManager;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.KeyboardManager;
import com.evterio.helpers.viewcomponents.AdvancedFoodTable;
import com.evterio.helpers.viewcomponents.MyEditText;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.helpers.viewcomponents.MyUnitTextView;
import com.evterio.helpers.viewcomponents.WarningTextManager;
import com.evterio.helpers.viewcomponents.WhenWillYouEatTable;
import com.evterio.interfaces.ICustomDialogListener;
import com.evterio.managers.AdvancedIngredientManager;
import com.evterio.managers.IngredientManager;
import com.evterio.managers.IngredientUnitManager;
import com.evterio.managers.NumberDecimalPlacesManager;
import com.evterio.managers.WeightUnitManager;
import com.evterio.ormmodels.IngredientModel;

import java.util.List;

/**
 * The ICustomDialogListener callback setOnDialogItemListener receives the position of the unit
 * picked in the chooser table.
 */
public class NewFoodActivity extends ActionBarActivity implements
        ICustomDialogListener {

    private Activity activity;
    private List<IngredientUnitModel> ingredientUnits;
    private MyTextView tvUnitValue;
    private MyUnitTextView tvUsualPortionUnit;
    private MyTextView tvCarboPerUnitText;
    private MyEditText editCarboHydratesPerUnit, editCarboHydratesPerWeight, editUsualPortion, editFoodName, editWeight;
    private TableLayout advancedFoodEntryTable;
    private IngredientModel ingredientItem;


    /**
     * Request code for AdvancedFoodActivity; onActivityResult reacts only to this code.
     */
    private static final int REQUEST_CODE_SET_ADVANCED_FIELDS = 1001;

    private List<AdvancedFood> advancedFoodEntry;
    /**
     * Zero-based position of the chosen unit, used both in ingredientUnits and in unitItems; a
     * stored unit id is this plus one, so id 1 maps to index 0, grams.
     */
    private int ingredientUnitIndex = 0;

    /**
     * True for index 0 (grams) or 3 (milliliters); it decides which carbohydrate field is
     * validated, read and filled, and whether the weight field is used at all.
     */
    private boolean isGramsOrMilliliterUnitSelected = true;
    /**
     * Set only when the intent carries "food"; switches saving from add to update and changes the
     * tracked screen name.
     */
    private boolean isEditable = false;
    /**
     * Passed to IngredientManager add and update; defaults to true and is read from the intent
     * only when there is no "food" extra.
     */
    private boolean syncData = true;
    private MyUnitTextView tvWeightUnit, tvGOHPerUnit;
    private MyTextView tvDeleteIngredients;
    private TableLayout unitTable;
    private LinearLayout unitTableLayout;
    private RelativeLayout unitRowLayout;
    /**
     * Toggled by showUnitChooseTable; it starts false, so the first toggle opens the chooser
     * table.
     */
    private boolean isVisibleUnitLayout;
    private String[] unitItems;
    private MyTextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_entry);
        activity = this;

        setCustomActionBar();
        init();
        // Runs after init because it fills views found there, and before the unit steps below
        // because it sets ingredientUnitIndex, which they read.
        getBundleData();
        // A new food gets the default unit's fields, such as the reference weight 100 for grams.
        if (ingredientItem == null)
            showHideCarboLayout();
        setIngredientUnit();
        // Built last so the table marks the unit loaded from the intent, or index 0 for a new
        // food.
        generateUnitChooseTable();
    }

    private void setCustomActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView leftIcon = (ImageView) toolbar
                .findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.close);

        ImageView rightIcon = (ImageView) toolbar
                .findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setImageResource(R.drawable.check);

        tvTitle = (MyTextView) toolbar
                .findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.new_ingredient));

        setLeftIconListener(leftIcon);
        setRightIconListener(rightIcon);
    }

    private void setLeftIconListener(ImageView leftIcon) {
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setRightIconListener(ImageView rightIcon) {
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewFood();
            }
        });
    }

    private void init() {
        new DisplayChecker().setScreenOrientation(this);

        // Unit models in the order the chooser index refers to; getChosenUnit and getInputFoodData
        // index into this list directly, so the index must stay inside its size.
        ingredientUnits = new IngredientUnitManager(getBaseContext()).getFoodUnits();
        tvUnitValue = (MyTextView) findViewById(R.id.activity_food_entry_unit_value);
        tvUsualPortionUnit = (MyUnitTextView) findViewById(R.id.activity_food_entry_usual_portion_unit);
        tvCarboPerUnitText = (MyTextView) findViewById(R.id.activity_food_entry_carbohydrates_per_unit_text);

        editCarboHydratesPerUnit = (MyEditText) findViewById(R.id.activity_food_entry_carbohydrates_per_unit_value);
        editUsualPortion = (MyEditText) findViewById(R.id.activity_food_entry_usual_portion_value);
        editFoodName = (MyEditText) findViewById(R.id.activity_food_entry_food_name_value);
        editCarboHydratesPerWeight = (MyEditText) findViewById(R.id.activity_food_entry_carbohydrates_value);
        editWeight = (MyEditText) findViewById(R.id.activity_food_entry_weight_value);

        advancedFoodEntryTable = (TableLayout) findViewById(R.id.activity_advanced_food_entry_table);
        unitTable = (TableLayout) findViewById(R.id.activity_food_entry_unit_table);
        unitTableLayout = (LinearLayout) findViewById(R.id.activity_food_entry_units_table_layout);
        unitRowLayout = (RelativeLayout) findViewById(R.id.activity_food_entry_unit_layout);
        tvWeightUnit = (MyUnitTextView) findViewById(R.id.activity_food_entry_carbo_weight_unit);
        tvGOHPerUnit = (MyUnitTextView) findViewById(R.id.activity_food_entry_carbo_per_weight_unit);

        // This order must match the index cases in showHideCarboLayout: 0 gram, 1 piece, 2 spoon,
        // 3 milliliter, 4 glass, 5 can, 6 cup. Entry 0 is later replaced by the account's weight
        // unit text.
        unitItems = new String[]{
                getString(R.string.gram_unit),
                getString(R.string.piece_unit_long_description),
                getString(R.string.spoon_unit_long_description),
                getString(R.string.milliliter_unit_long_description),
                getString(R.string.glass_unit_long_description),
                getString(R.string.can_unit_long_description),
                getString(R.string.cup_unit_long_description)
        };

        tvDeleteIngredients = (MyTextView) findViewById(R.id.activity_food_entry_delete);

        // set number decimal places
        InputFilter[] filters = new NumberDecimalPlacesManager().getFilters(4, 1);
        editCarboHydratesPerWeight.setFilters(filters);

        InputFilter[] filters2 = new NumberDecimalPlacesManager().getFilters(4, 2);
        editCarboHydratesPerUnit.setFilters(filters2);

        setKeyboardDoneKeyListener();
        setUsualPortionInit();
    }

    private void setUsualPortionInit() {
        editUsualPortion.setSecondFont(true);
        editUsualPortion.setCursorVisible(true);
        editUsualPortion.setText("0");

        // The portion starts at "0" and is limited to five characters, for example "123.4".
        int maxLength = 5;
        InputFilter[] fArray = {new InputFilter.LengthFilter(maxLength)};
        editUsualPortion.setFilters(fArray);
        editUsualPortion.setCursorVisible(true);
    }

    /*
    get weight unit of account settings of a user
     */
    private String getWeightUnitText() {
        return new WeightUnitManager().getWeightUnitText();
    }

    /**
     * Replaces the first chooser label with the account's weight unit and refreshes the shown
     * unit; when that text is null, all labels keep their defaults.
     */
    private void setIngredientUnit() {
        String foodWeightUnit = getWeightUnitText();
        if (foodWeightUnit != null) {
            unitItems[0] = foodWeightUnit;
            tvUnitValue.setText(getChosenUnit());

            setUsualPortionUnitText();
        }
    }

    private void setUsualPortionUnitText() {
        String ingredientUnit = new WeightUnitManager().getIngredientUnitByIndex(getBaseContext(), ingredientUnitIndex);
        tvUsualPortionUnit.setText(ingredientUnit);
        tvWeightUnit.setText(ingredientUnit);

        // Both unit labels come from the unit at ingredientUnitIndex, but the weight label shows
        // "g" instead when that unit text is "oz".
        if (ingredientUnit.equals("oz"))
            tvWeightUnit.setText("g");
        else
            tvWeightUnit.setText(ingredientUnit);
    }

    // if edit need to get data from ingredient item
    private void getBundleData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("food")) {
                isEditable = true;
                ingredientItem = (IngredientModel) extras.getSerializable("food");

                setIngredientDataOnView();
            } else if (extras.containsKey("syncData")) {
                syncData = extras.getBoolean("syncData");
            }
        }
    }

    private void setIngredientDataOnView() {
        if (ingredientItem != null) {
            tvTitle.setText(getString(R.string.ingredient));

            editFoodName.setText(ingredientItem.getName());
            editFoodName.requestFocus();
            new EditTextManager().setCursorAfterText(editFoodName);
            // Stored unit ids start at 1 while indexes start at 0, so id 4 becomes index 3,
            // milliliters.
            ingredientUnitIndex = ingredientItem.getIngredientUnitId() - 1;
            // Must run before the fields are filled: it clears the weight field and sets
            // isGramsOrMilliliterUnitSelected, which picks the carbohydrate field filled below.
            showHideCarboLayout();
            tvUnitValue.setText(getChosenUnit());

            double usualPortion = ingredientItem.getUsualPortion();
            // The stored portion is converted into the user's weight unit before it is shown.
            usualPortion = new WeightUnitManager().calculateToUserWeightUnit(ingredientUnitIndex, usualPortion);

            String carbohydratesText = String.valueOf(ingredientItem.getCarbohydrates());
            String weightText = String.valueOf(ingredientItem.getWeight());

            // fill carbohydrate fields for the chosen unit type
            if (isGramsOrMilliliterUnitSelected) {
                editCarboHydratesPerWeight.setText(carbohydratesText);
                editWeight.setText(weightText);
            } else {
                editCarboHydratesPerUnit.setText(carbohydratesText);
            }

            // -1 is the "no portion" marker, matching getUsualPortion; in that case the field
            // keeps the "0" set in init.
            if (usualPortion != -1) {
                String usualPortionText = String.valueOf(usualPortion);
                editUsualPortion.setText(usualPortionText);
            }

            // Only an ingredient loaded for editing can be deleted, so the delete link appears
            // only here.
            tvDeleteIngredients.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Throws with a localized message that addNewFood shows. It checks only for empty text: the
     * name is always required, grams and milliliters also need both carbohydrates and weight, and
     * other units need only carbohydrates per unit.
     */
    private void checkData() throws Exception {
        String name = editFoodName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            throw new Exception(getString(R.string.missing_food_name_validation_text));
        } else if (isGramsOrMilliliterUnitSelected) {
            String weight = editWeight.getText().toString();
            String carbohydratesPerWeight = editCarboHydratesPerWeight.getText().toString();

            if (TextUtils.isEmpty(carbohydratesPerWeight))
                throw new Exception(getString(R.string.missing_number_of_carbs_in_given_weight_validation_text));
            else if (TextUtils.isEmpty(weight)) {
                throw new Exception(getString(R.string.missing_number_of_carbs_in_given_weight_validation_text));
            }
        } else {
            String carbohydratesPerUnit = editCarboHydratesPerUnit.getText().toString();
            if (TextUtils.isEmpty(carbohydratesPerUnit))
                throw new Exception(getString(R.string.missing_number_of_carbs_in_given_weight_validation_text));
        }
    }


    /**
     * Builds the model to save from the form. Text that passes checkData but cannot be parsed
     * throws NumberFormatException here, and addNewFood catches and shows it like a validation
     * error.
     */
    private IngredientModel getInputFoodData() {
        String name = editFoodName.getText().toString();
        double carbohydrates;
        if (isGramsOrMilliliterUnitSelected) {
            carbohydrates = Double.valueOf(editCarboHydratesPerWeight.getText().toString());
        } else {
            carbohydrates = Double.valueOf(editCarboHydratesPerUnit.getText().toString());
        }
        IngredientUnitModel foodUnit = ingredientUnits.get(this.ingredientUnitIndex);
        double usualPortion = getUsualPortion();

        // Shadows the field with the index derived from the unit id; it is used to convert the
        // portion back into the stored unit.
        int ingredientUnitIndex = foodUnit.getIngredientUnitId() - 1;
        usualPortion = new WeightUnitManager().setWeightUnitForSaved(ingredientUnitIndex, usualPortion);


        IngredientModel food = new IngredientModel();
        food.setName(name);
        food.setCarbohydrates(carbohydrates);
        food.setUsualPortion(usualPortion);
        // Per-unit foods always get weight 1.0, so 15 g carbohydrates per piece is saved as
        // carbohydrates 15 for weight 1.
        food.setWeight(getWeight());
        food.setIngredientUnitId(foodUnit.getIngredientUnitId());

        return food;
    }

    /**
     * Returns -1 when the portion field is empty, the same marker that setIngredientDataOnView
     * skips on load.
     */
    private double getUsualPortion() {
        String usualPortionText = editUsualPortion.getText().toString();
        double usualPortionNum = -1;
        if (!usualPortionText.equals("")) {
            usualPortionNum = Double.valueOf(editUsualPortion.getText().toString());
        }

        return usualPortionNum;
    }

    private double getWeight() {
        double foodWeight = 1.0;
        if (isGramsOrMilliliterUnitSelected) {
            foodWeight = Double.valueOf(editWeight.getText().toString());
        }

        return foodWeight;
    }

    private void addOrUpdateFood() {
        int foodId = -1;

        IngredientModel food = getInputFoodData();
        food.setMeasureFlag(0);

        if (isEditable) {
            // Copying the local and server ids makes the update target the same stored ingredient.
            food.setIngredientId(ingredientItem.getIngredientId());
            food.setServerId(ingredientItem.getServerId());

            updateFoodItem(food);
        } else {
            foodId = new IngredientManager().add(getApplicationContext(), food, syncData);
        }

        Intent resultIntent = new Intent();
        // Only an add yields a real id; after an edit the result carries foodId -1, and both cases
        // return RESULT_OK.
        resultIntent.putExtra("foodId", foodId);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void updateFoodItem(IngredientModel food) {
        boolean areChanged = areChangedData(food);
        if (areChanged) {
            new IngredientManager().update(getApplicationContext(), food, syncData);
        }
    }

    /**
     * The update is skipped when nothing differs. Names are compared ignoring case, so changing
     * only "Apple" to "apple" saves nothing. Numbers are compared exactly, with the portion
     * already converted to the stored unit.
     */
    private boolean areChangedData(final IngredientModel food) {
        boolean areNameNotEqual = !food.getName().equalsIgnoreCase(ingredientItem.getName());
        boolean areCarbohydratesNotEqual = food.getCarbohydrates() != ingredientItem.getCarbohydrates();
        boolean areWeightNotEqual = food.getWeight() != ingredientItem.getWeight();
        boolean areUsualPortionNotEqual = food.getUsualPortion() != ingredientItem.getUsualPortion();
        boolean areUnitNotEqual = food.getIngredientUnitId() != ingredientItem.getIngredientUnitId();

        return areNameNotEqual || areCarbohydratesNotEqual || areWeightNotEqual || areUsualPortionNotEqual | areUnitNotEqual;
    }

    private void setAdvancedFoodEntries(IngredientModel item) {
    }

    private void getAdvancedFoodEntries(IngredientModel item) {
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before leaving and reports RESULT_CANCELED, so the caller can tell a
        // dismissal from a save.
        new KeyboardManager().hideSoftKeyboard(this);
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void showHideCarboLayout() {
        // The weight is cleared first so a value from the previous unit does not remain; grams and
        // milliliters get 100 again when there is no stored weight.
        editWeight.setText("");
        // 0 is grams
        if (ingredientUnitIndex == 0
                || ingredientUnitIndex == 3) {
            ((RelativeLayout) findViewById(R.id.activity_food_entry_carbo_per_unit_layout)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.activity_food_entry_carbo_per_grams_layout)).setVisibility(View.VISIBLE);

            isGramsOrMilliliterUnitSelected = true;
        } else {
            ((RelativeLayout) findViewById(R.id.activity_food_entry_carbo_per_grams_layout)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.activity_food_entry_carbo_per_unit_layout)).setVisibility(View.VISIBLE);

            isGramsOrMilliliterUnitSelected = false;
        }


        String carboPerUnitText = "";
        // An index outside 0 to 6 leaves the label empty.
        switch (ingredientUnitIndex) {
            case 0:
                carboPerUnitText = getString(R.string.carbohydrates_per_gram);
                if (ingredientItem == null || ingredientItem.getWeight() == 0)
                    editWeight.setText("100");
                break;
            case 1:
                carboPerUnitText = getString(R.string.carbohydrates_per_piece);
                break;
            case 2:
                carboPerUnitText = getString(R.string.carbohydrates_per_spoon);
                break;
            case 3:
                carboPerUnitText = getString(R.string.carbohydrates_per_milliliter);
                if (ingredientItem == null || ingredientItem.getWeight() == 0)
                    editWeight.setText("100");
                break;
            case 4:
                carboPerUnitText = getString(R.string.carbohydrates_per_glass);
                break;
            case 5:
                carboPerUnitText = getString(R.string.carbohydrates_per_can);
                break;
            case 6:
                carboPerUnitText = getString(R.string.carbohydrates_per_cup);
                break;
        }

        tvCarboPerUnitText.setText(carboPerUnitText);
    }

    private void addNewFood() {
        // Validation, keyboard hiding and saving share one try, so any exception, including parse
        // errors while saving, becomes a warning and the screen stays open.
        try {
            checkData();
            new KeyboardManager().hideSoftKeyboard(activity);
            addOrUpdateFood();
        } catch (Exception e) {
            new WarningTextManager().showHideWarningView(this, 0, e.getMessage());
        }
    }

    /**
     * Toggles the unit chooser and refreshes the unit labels from the account setting.
     */
    public void onClickSetUnit(View v) {
        showUnitChooseTable();

        setIngredientUnit();
    }

    @Override
    public void setOnDialogItemListener(int position) {
        // The carbohydrate layout and labels switch to the picked unit, and the chooser closes
        // through the same toggle that opened it. The portion resets to "0" because the old number
        // was in the previous unit.
        ingredientUnitIndex = position;
        tvUnitValue.setText(getChosenUnit());
        showHideCarboLayout();
        showUnitChooseTable();
        setUsualPortionUnitText();

        editUsualPortion.setText("0");
    }

    public void onClickAddFields(View view) {
        Intent advancedFood = new Intent(this, AdvancedFoodActivity.class);
        startActivityForResult(advancedFood, REQUEST_CODE_SET_ADVANCED_FIELDS);
    }

    private void showAdvancedFoodEntry() {
        // Reloads the saved advanced entries from AdvancedIngredientManager and renders them into
        // advancedFoodEntryTable.
        advancedFoodEntry = new AdvancedIngredientManager().getSavedItems(getBaseContext());
        if (isEditable) {
            getAdvancedFoodEntries(ingredientItem);
        }

        AdvancedFoodTable advancedFoodTable = new AdvancedFoodTable(
                getBaseContext(),
                advancedFoodEntryTable,
                advancedFoodEntry);
        advancedFoodTable.generate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The advanced table is rebuilt only when AdvancedFoodActivity returns RESULT_OK.
        if (requestCode == REQUEST_CODE_SET_ADVANCED_FIELDS) {
            if (resultCode == RESULT_OK) {
                showAdvancedFoodEntry();
            }
        }
    }

    private void generateUnitChooseTable() {
        final WhenWillYouEatTable table = new WhenWillYouEatTable(
                this,
                ingredientUnitIndex,
                unitTable,
                unitItems,
                getBaseContext());

        Runnable rGenerate = new Runnable() {
            @Override
            public void run() {
                table.generateTable();
            }
        };

        // run() is called directly, so the table is generated synchronously on the current thread
        // rather than posted.
        rGenerate.run();
    }

    private void showUnitChooseTable() {
        // Each call flips between the single unit row and the full chooser table; focus and
        // keyboard are removed first so the keyboard does not cover the table.
        editFoodName.clearFocus();
        new KeyboardManager().hideSoftKeyboard(activity);

        if (isVisibleUnitLayout) {
            unitRowLayout.setVisibility(View.VISIBLE);
            unitTableLayout.setVisibility(View.GONE);

            isVisibleUnitLayout = false;
        } else {
            unitRowLayout.setVisibility(View.GONE);
            unitTableLayout.setVisibility(View.VISIBLE);

            isVisibleUnitLayout = true;
        }
    }

    public void onClickEditUsualPortion(View v) {
        // Reapplies the five-character limit and the visible cursor, then refreshes the unit
        // labels.
        int maxLength = 5;
        InputFilter[] fArray = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
        editUsualPortion.setFilters(fArray);
        editUsualPortion.setCursorVisible(true);

        setUsualPortionUnitText();
    }


    private String getChosenUnit() {
        // Shows the unit name in lower case; an index outside ingredientUnits makes get throw.
        return ingredientUnits.get(ingredientUnitIndex).getName().toLowerCase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Plays the opening transition and records either the edit or the new-ingredient screen
        // view, depending on isEditable.
        new IntentTransitionAnimation(this).bottomToTop();

        if (isEditable) {
            App.getInstance().trackScreenView(Const.EDIT_INGREDIENT);
        } else {
            App.getInstance().trackScreenView(Const.NEW_INGREDIENT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        new IntentTransitionAnimation(this).topToBottom();
    }

    public void onClickDeleteIngredients(View v) {
        alertDeleteIngredients();
    }

    /**
     * Deletes the ingredient loaded from the intent, which exists only in edit mode where the
     * delete link is visible, then finishes with RESULT_OK.
     */
    private void deleteIngredients() {
        new IngredientManager().delete(getApplicationContext(),
                ingredientItem,
                false);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Only the positive button deletes; cancel just closes the dialog.
     */
    private void alertDeleteIngredients() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.simple_delete))
                .setMessage(getString(R.string.delete_ingredient_button_text))
                .setPositiveButton(getString(R.string.simple_delete),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deleteIngredients();
                            }
                        })
                .setNegativeButton(getString(R.string.simple_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    private void setKeyboardDoneKeyListener() {
        editUsualPortion.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either an Enter key event or the IME Done action saves, just like the check
                // icon; returning false leaves the editor's default handling in place.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    addNewFood();
                }
                return false;
            }
        });
    }
}
