/*
 * Lets the user edit the low (hypo) and high (hyper) glucose limits of a TargetGlucoseRange passed
 * in through the launching intent, and returns the edited range as the activity result. onCreate
 * binds the views and loads the range into the two fields, converting each stored value with
 * GlucoseUnitManager for display. It then labels both fields with the current unit and opens the
 * keyboard. The toolbar check icon and the keyboard Done or Enter action on the max field both
 * lead to saveTargetGlucoseRange. That method checks the values against the user's target glucose,
 * converts them with getGlucoseValInMmolL and finishes with RESULT_OK. When a check fails, its
 * message is shown in a warning view and the screen stays open.
 */
package com.evterio.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.helpermodels.TargetGlucoseRange;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.EditTextManager;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.KeyboardManager;
import com.evterio.helpers.viewcomponents.WarningTextManager;
import com.evterio.managers.GlucoseUnitManager;
import com.evterio.managers.UserManager;

public class TargetGlucoseRangeActivity extends ActionBarActivity {

    /**
     * The input fields hold values in the selected display unit, after conversion, not the raw
     * stored numbers.
     */
    private EditText tvMinValue, tvMaxValue;
    private TextView tvGlucoseUnitMin, tvGlucoseUnitMax;
    /**
     * Read from the "glucoseRange" extra, changed in place on save, and sent back under the same
     * key.
     */
    private TargetGlucoseRange glucoseRange;

    // ----------------------------------------------------------------------------------------- //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target_glucose_range);

        // init must run before getBundleData, because setTargetGlucoseRange writes into the fields
        // that init looks up.
        init();
        getBundleData();
        setCustomActionBar();
        setGlucoseUnit();

        new KeyboardManager().showKeyboard(this);
    }

    private void init()  {
        new DisplayChecker().setScreenOrientation(this);

        tvMinValue = (EditText) findViewById(R.id.activity_glucose_range_min_value);
        tvMaxValue = (EditText) findViewById(R.id.activity_glucose_range_max_value);
        tvGlucoseUnitMin = (TextView) findViewById(R.id.activity_glucose_range_min_unit);
        tvGlucoseUnitMax = (TextView) findViewById(R.id.activity_glucose_range_max_unit);

        // Set ENTER key from keyboard to be "DONE" key listener
        setKeyboardDoneKeyListener();
    }

    private void setGlucoseUnit() {
        String glucoseUnit = new GlucoseUnitManager().getGlucoseUnit(this.getBaseContext());
        tvGlucoseUnitMax.setText(glucoseUnit);
        tvGlucoseUnitMin.setText(glucoseUnit);
    }

    private void getBundleData() {
        Bundle extras = getIntent().getExtras();
        // Without extras, both fields stay empty and glucoseRange stays null.
        if(extras != null) {
            glucoseRange = (TargetGlucoseRange) extras.getSerializable("glucoseRange");
            setTargetGlucoseRange();
        }
    }

    private void setTargetGlucoseRange()  {
        double minRange = glucoseRange.getMinRange();
        double maxRange = glucoseRange.getMaxRange();

        // Get correct unit value by SELECTED unit
        minRange = new GlucoseUnitManager().getCorrectGlucoseValueByUnit(minRange);
        maxRange = new GlucoseUnitManager().getCorrectGlucoseValueByUnit(maxRange);

        // String.valueOf prints the full double text, so a value of 4 shows as 4.0.
        tvMinValue.setText(String.valueOf(minRange));
        tvMaxValue.setText(String.valueOf(maxRange));

        new EditTextManager().setCursorAfterText(tvMinValue);
    }

    private void setCustomActionBar()  {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);

        leftIcon.setImageResource(R.drawable.back);
        rightIcon.setImageResource(R.drawable.check);
        // The title joins the hypo and hyper string resources with a single space.
        tvTitle.setText(getResources().getString(R.string.hypo) + " " + getString(R.string.hyper));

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
                acceptTargetGlucoseRange();
            }
        });
    }

    /**
     * Throws an Exception whose message is meant for the user, on the first rule that fails. Both
     * fields are parsed with Double.valueOf, so empty or non-numeric text throws
     * NumberFormatException before any rule runs. The target goes through the same display
     * conversion as the fields, so all comparisons use one unit. Example with target 6.0: min 4.0
     * and max 10.0 pass, min 7.0 fails the hypo rule, and min 6.0 with max 6.0 fails the equality
     * rule. Passing all three rules implies min is strictly less than max.
     */
    private void checkMinMaxRangeValid() throws Exception {
        double minRange = Double.valueOf(tvMinValue.getText().toString());
        double maxRange = Double.valueOf(tvMaxValue.getText().toString());

        double targetGlucoseInMmolL = new UserManager().getTargetGlucoseLevel();
        double targetValue = new GlucoseUnitManager().getCorrectGlucoseValueByUnit(targetGlucoseInMmolL);

        // hypo is higher than target
        if(minRange > targetValue) throw new Exception(getString(R.string.hypo_higher_than_target_validation_message));
        // hyper is lower than target
        if(maxRange < targetValue) throw new Exception(getString(R.string.hyper_lower_than_target_validation_message));
        // min and max values are same
        if(minRange == maxRange) throw new Exception("Hypo and hyper can't be equal.");

    }

    /**
     * Nothing is written to glucoseRange or to the result unless checkMinMaxRangeValid returns
     * normally. Any exception from parsing, conversion or the setters is caught here, and its
     * message is shown in the warning view.
     */
    private void saveTargetGlucoseRange()  {
        try {
            checkMinMaxRangeValid();

            // The values are parsed again because the check method does not return what it parsed.
            double minRange = Double.valueOf(tvMinValue.getText().toString());
            double maxRange = Double.valueOf(tvMaxValue.getText().toString());

            // Get glucose value in mmol/L
            minRange = new GlucoseUnitManager().getGlucoseValInMmolL(minRange);
            maxRange = new GlucoseUnitManager().getGlucoseValInMmolL(maxRange);

            // The range stores the converted values, not the text as displayed.
            glucoseRange.setMaxRange(maxRange);
            glucoseRange.setMinRange(minRange);

            Intent output = new Intent();
            output.putExtra("glucoseRange", glucoseRange);
            // Activity succeeded
            setResult(RESULT_OK, output);
            // finish runs only after setResult, so the caller receives the edited range.
            finish();
        } catch(Exception ex) {
            new WarningTextManager().showHideWarningView(this, View.VISIBLE, ex.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shared entry point for the toolbar check icon and the keyboard Done action.
     */
    private void acceptTargetGlucoseRange() {
        saveTargetGlucoseRange();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The transition and the screen tracking run on every resume, not only after the first
        // creation.
        new IntentTransitionAnimation(this).rightToLeft();
        App.getInstance().trackScreenView(Const.RANGE_GLUCOSE_LEVEL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        new IntentTransitionAnimation(this).leftToRight();
    }

// ---------------------------------------------------------------------------------------------- //
    private void setKeyboardDoneKeyListener() {
        tvMaxValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either a hardware Enter key event or the IME Done action saves the range. The
                // event is null when the editor action comes from the IME, which is why it is
                // checked for null first.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    acceptTargetGlucoseRange();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }
}
