/*
 * Collects an insulin-to-carbohydrate ratio for a meal and stores it through MealMapper. With
 * extras, the screen edits the "meal" it is given: it pre-fills the factor and title, updates that
 * row and returns the new value as "carboFactor". Without extras it inserts a new MealModel
 * holding only the factor and returns RESULT_OK with no data. The check icon and the keyboard's
 * Done or Enter key both go through acceptCarboFactor, which validates before saving.
 */
package com.evterio.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.dataaccesslayer.MealMapper;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.EditTextManager;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.KeyboardManager;
import com.evterio.helpers.viewcomponents.MyEditText;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.helpers.viewcomponents.WarningTextManager;
import com.evterio.managers.NumberDecimalPlacesManager;
import com.evterio.ormmodels.MealModel;

import java.sql.SQLException;

public class NewCarbohydrateFactorWizardActivity extends ActionBarActivity {

    private EditText carboFactorEdit;
    private MealModel mealItem;
    private TextView tvHint;
    private TextView tvMealName;
    /**
     * True only when the intent carried extras. It decides between update and insert.
     */
    private boolean isEditItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carbo_factor);
        init();
        // Runs after init because setMealData writes into the views that init looks up.
        getBundleData();
        new KeyboardManager().showKeyboard(this);
        setCustomActionBar();
    }

    private void setCustomActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.back);
        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setImageResource(R.drawable.next);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.insulin_to_carbohydrate_ratio));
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
                acceptCarboFactor();
            }
        });
    }

    private void getBundleData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mealItem = (MealModel) extras.getSerializable("meal");
            // Any extras at all switch the screen to edit mode.
            isEditItem = true;
            setMealData();
            tvMealName.setText(mealItem.getTitle());
        }
    }

    private void setMealData() {
        // -1 means the meal has no stored factor, so the box is left empty. Otherwise the text is
        // pre-filled and the cursor moved after it.
        if (mealItem.getCarbohydratesFactor() != -1) {
            carboFactorEdit.setText(String.valueOf(mealItem.getCarbohydratesFactor()));
            new EditTextManager().setCursorAfterText(carboFactorEdit);
        }
    }


    private void init() {
        new DisplayChecker().setScreenOrientation(this);
        carboFactorEdit = (MyEditText) findViewById(R.id.carbo_factor_value);
        tvHint = (MyTextView) findViewById(R.id.carbo_factor_hint);
        tvMealName = (MyTextView) findViewById(R.id.carbo_factor_meal_name);
        setKeyboardDoneKeyListener();

        InputFilter[] filters = new NumberDecimalPlacesManager().getFilters(4, 1);
        carboFactorEdit.setFilters(filters);
    }

    private boolean checkData() {
        String carbohydratesFactor = carboFactorEdit.getText().toString();
        // The empty check comes first, so "" is never parsed. For example, "2.5" passes, while "0"
        // and "" fail, so a factor of zero or below is never saved.
        if (!carbohydratesFactor.equalsIgnoreCase("") && Double.valueOf(carbohydratesFactor) > 0) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hiding the keyboard and the slide-out animation run after the default back handling.
        new KeyboardManager().hideKeyboard(getBaseContext());
        new IntentTransitionAnimation(this).leftToRight();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Plays the slide-in animation each time the screen starts.
        new IntentTransitionAnimation(this).rightToLeft();
    }

    private void acceptCarboFactor() {
        if (isEditItem) {
            updateMealCarboFactor();
        } else {
            addNewMealCarboFactor();
        }
    }

    private void updateMealCarboFactor() {

        if (checkData()) {
            // The text is parsed again after validation. The passed-in meal is changed in place
            // before it is saved.
            double newCarbohydratesFactor = Double.valueOf(carboFactorEdit.getText().toString());
            mealItem.setCarbohydratesFactor(newCarbohydratesFactor);
            try {
                new MealMapper(getApplicationContext()).updateMealByID(mealItem);
            } catch (SQLException e) {
                // On a database error the stack trace is printed and the screen stays open with no
                // result set.
                e.printStackTrace();
                return;
            }

            Intent output = new Intent();
            // Only the edit path returns the new factor to the caller.
            output.putExtra("carboFactor", newCarbohydratesFactor);
            hideKeyboard();
            setResult(RESULT_OK, output);
            finish();
        } else {
            new WarningTextManager().showHideWarningView(this, 0, getString(R.string.missing_insulin_to_carbohydrate_ratio_validation_text));
        }
    }


    private void addNewMealCarboFactor() {
        if(checkData()){
            double newCarboFactor = Double.valueOf(carboFactorEdit.getText().toString());
            // This local hides the field. The new meal gets only the factor set.
            MealModel mealItem = new MealModel();
            mealItem.setCarbohydratesFactor(newCarboFactor);
            try {
                new MealMapper(getApplicationContext()).addMeal(mealItem);
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            hideKeyboard();
            // The insert path reports success without a data intent.
            setResult(RESULT_OK);
            finish();
        }else{
            new WarningTextManager().showHideWarningView(this, 0, getString(R.string.missing_insulin_to_carbohydrate_ratio_validation_text));
        }
    }


    private void hideKeyboard() {
        new KeyboardManager().hideSoftKeyboard(this);
    }


    private void setKeyboardDoneKeyListener() {
        carboFactorEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for IME actions, so it is checked before reading the key code.
                // Either a hardware Enter or the Done action triggers acceptCarboFactor.
                if (((event != null)
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    acceptCarboFactor();
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getInstance().trackScreenView(Const.NEW_CARBOHYDRATES_MEASUREMENT);
    }


}
