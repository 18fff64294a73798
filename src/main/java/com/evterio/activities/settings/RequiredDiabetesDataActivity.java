/*
 * Collects the two values a new user must give before setup counts as done: a target glucose level
 * and a correction factor. The target is picked in GlucoseLevelActivity, started for a result, and
 * comes back through onActivityResult, which also derives a default high and low range and writes
 * the value with its unit into the glucose label. The factor is typed into a filtered edit field
 * that starts on the not-set placeholder. The check icon or the keyboard's done or enter key runs
 * acceptData, which validates both, saves the factor, marks the user as set up, stores the user
 * and finishes with RESULT_OK.
 */
package com.evterio.activities.settings;

import android.app.Activity;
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
import android.widget.TextView;

import com.evterio.R;
import com.evterio.dataaccesslayer.CorrectionFactorMapper;
import com.evterio.helpermodels.BloodSugarLevel;
import com.evterio.helpermodels.TargetGlucoseRange;
import com.evterio.helpers.classes.DecimalDigitInput;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.KeyboardManager;
import com.evterio.helpers.viewcomponents.MyEditText;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.managers.GlucoseUnitManager;
import com.evterio.managers.RoundNumberManager;
import com.evterio.managers.TargetGlucoseRangeManager;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.CorrectionFactorModel;
import com.evterio.ormmodels.UserModel;

import java.sql.SQLException;

/**
 * Activity that enables user to set his target glucose level and correction factor
 */
public class RequiredDiabetesDataActivity extends ActionBarActivity {

    /**
     * Request codes told apart in onActivityResult; 100 is the one startSetTargetLevel uses.
     */
    private static final int REQUEST_CODE_SET_GLUCOSE_LEVEL = 100;
    private static final int REQUEST_CODE_USER_SETUP_DONE = 1000;
    private MyEditText edCorrFactor;

    private MyTextView tvGlucoseValue;
    private MyTextView tvGlucoseText;
    private MyTextView tvCorrFactorText;
    private MyTextView tvFillField;

    /**
     * Loaded once in init; the target level, unit and range are changed here in memory and stored
     * only when acceptData gets through its checks.
     */
    private UserModel userModel;
    /**
     * The not-set string doubles as the placeholder in both fields, and the validators treat a
     * field still showing it, in any letter case, as empty.
     */
    private String notSetText;


    private Activity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_required_diabetes_data);

        activity = this;

        setCustomActionBar();
        init();

        hideKeyAfterEnterCorrectionFactor();
    }

    private void init() {
        edCorrFactor = (MyEditText) findViewById(R.id.activity_step_two_corr_factor_value);
        tvGlucoseValue = (MyTextView) findViewById(R.id.activity_step_two_target_glucose_value);
        tvGlucoseText = (MyTextView) findViewById(R.id.activity_step_two_target_glucose_text);
        tvCorrFactorText = (MyTextView) findViewById(R.id.activity_step_two_corr_factor_text);
        tvFillField = (MyTextView) findViewById(R.id.activity_step_two_fill_hint);
        notSetText = getResources().getString(R.string.not_set);
        userModel = new UserManager().get(getApplicationContext());

        setGlucoseValueText();
        // Both fields start on the placeholder, so a fresh screen fails validation until each is
        // filled.
        setCorrectionFactorEditTextInit();

        setKeyboardDoneKeyListener();
    }


    private void setCorrectionFactorEditTextInit() {

        // The input filter is built with 3 and 1 and limits what can be typed into the factor
        // field.
        edCorrFactor.setFilters(new InputFilter[]{new DecimalDigitInput(3, 1)});
        edCorrFactor.setSecondFont(true);
        edCorrFactor.setText(notSetText);

    }

    /**
     * Method that sets text for blood glucose text view
     */
    private void setGlucoseValueText() {
        tvGlucoseValue.setSecondFont(true);
        tvGlucoseValue.setText(notSetText);
    }

    private void setCustomActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.back);

        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        setRightIcon(rightIcon);

        TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
        setActivityTitle(tvTitle);

        setLeftIconListener(leftIcon);
        setRightIconListener(rightIcon);
    }

    private void setRightIcon(ImageView rightIcon) {
        rightIcon.setImageResource(R.drawable.check);
    }

    private void setActivityTitle(TextView tvTitle) {
        tvTitle.setText(getResources().getString(R.string.my_diabetes));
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
                acceptData();
            }
        });
    }

    /**
     * Validates both fields first. Any failure shows its message, turns both labels red, and saves
     * nothing. Only when both checks pass is the factor stored, and then the user marked as set up
     * and saved.
     */
    private void acceptData() {

        // Each validator reports failure by throwing an Exception whose message is shown to the
        // user; this order means a missing target is reported before any factor problem. A storage
        // error in addCorrectionFactor is rethrown as a RuntimeException and lands in the same
        // catch, so its message is shown too.
        try {
            isTargetGlucoseLevelValid();
            isCorrectionFactorValid();
            //Adding correction factor
            addCorrectionFactor();
            userModel.setIsSetupDone(true);
            new UserManager().update(getApplicationContext(), userModel, false);
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            tvFillField.setText(e.getMessage());
            tvFillField.setVisibility(View.VISIBLE);
            // Both labels turn red whichever check failed.
            tvCorrFactorText.setTextColor(getResources().getColor(R.color.log_red));
            tvGlucoseText.setTextColor(getResources().getColor(R.color.log_red));
        }

    }

    /**
     * Adding entered correction factor into local storage
     */
    private void addCorrectionFactor() {
        // Parses the same text the validator just accepted, so here it is not empty, not the
        // placeholder and not zero.
        double correctionFactor = Double.valueOf(edCorrFactor.getText().toString());

        CorrectionFactorModel c = new CorrectionFactorModel(correctionFactor);

        try {
            new CorrectionFactorMapper(getBaseContext()).addCorFactor(c);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException("Could not save correction factor", e);
        }
    }

    /**
     * On click method that starts activity that allows user to set target glucose level
     *
     * @param view view
     */
    public void onClickTargetGlucoseLevel(View view) {
        startSetTargetLevel();
    }

    /**
     * Method that will be invoked after activity for result finish
     *
     * @param requestCode type of request that started the activity
     * @param resultCode  code that indicates did the activity successful finish
     * @param data        received data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SET_GLUCOSE_LEVEL) {
            //Checks does activity ends successfully
            if (resultCode == Activity.RESULT_OK) {
                // The level comes back under the "glucoseLevel" key that startSetTargetLevel also
                // uses to send the current value in.
                BloodSugarLevel bloodSugarLevel = (BloodSugarLevel) data.getSerializableExtra("glucoseLevel");
                userModel.setTargetGlucoseLevel(bloodSugarLevel.getValue());
                userModel.setGlucoseMeasureUnit(bloodSugarLevel.getUnitsPosition());

                // The high and low range are not asked for here; they are the defaults
                // TargetGlucoseRangeManager derives from the chosen level.
                TargetGlucoseRange targetGlucoseRange = new TargetGlucoseRangeManager().
                        getDefault(userModel.getTargetGlucoseLevel());

                userModel.setRangeHigh(targetGlucoseRange.getMaxRange());
                userModel.setRangeLow(targetGlucoseRange.getMinRange());
                // Replacing the placeholder text here is what lets isTargetGlucoseLevelValid pass
                // later.
                setTargetGlucose();
            }
        } else if (requestCode == REQUEST_CODE_USER_SETUP_DONE) {
            if (resultCode == Activity.RESULT_OK) {
                // The setup-done result is passed on to the caller and this screen closes.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Method that checks is target glucose level set
     */
    private void isTargetGlucoseLevelValid() throws Exception {
        String targetNotSet = tvGlucoseValue.getText().toString();
        // Judges by the label text rather than the model, so the target counts as set only once
        // setTargetGlucose has written it.
        if (targetNotSet.equalsIgnoreCase(notSetText)) {
            throw new Exception("Please set target glucose level");
        }
    }

    /**
     * Method that checks is entered given correction factor
     */
    private void isCorrectionFactorValid() throws Exception {
        String factor = edCorrFactor.getText().toString();
        // An empty entry or the placeholder fails with one message; a zero value such as "0" or
        // "0.0" parses to 0.0 and fails with another. A non-numeric entry makes Double.valueOf
        // throw NumberFormatException, which acceptData shows like the other failures.
        if (factor.equalsIgnoreCase(notSetText) || TextUtils.isEmpty(factor)) {
            throw new Exception("Please type correction factor");

        } else if (Double.valueOf(factor) == 0.0) {
            throw new Exception("Correction factor can't be 0.0");

        }
    }

    /**
     * Method sets new corrected target glucose format based on unit
     */
    private void setTargetGlucose() {
        int unitValue = userModel.getGlucoseMeasureUnit();
        double targetGlucoseLevel = userModel.getTargetGlucoseLevel();
        // The stored level is converted to the selected unit and formatted; the same unit value
        // indexes getGlucoseUnits for the label, so it must be a valid index into that array.
        double glucoseValue = new GlucoseUnitManager().getCorrectGlucoseValueByUnit(unitValue, targetGlucoseLevel);
        String glucoseValueText = new RoundNumberManager().format(glucoseValue);
        String glucoseUnit = GlucoseUnitManager.getGlucoseUnits()[unitValue];

        tvGlucoseValue.setText(glucoseValueText + " " + glucoseUnit);
    }

    /**
     * Method that starts activity that allows user to select target glucose level
     */
    private void startSetTargetLevel() {
        Intent glucoseLevel = new Intent(getBaseContext(), GlucoseLevelActivity.class);
        BloodSugarLevel bloodSugarLevel = new BloodSugarLevel();
        bloodSugarLevel.setUnitsPosition(userModel.getGlucoseMeasureUnit());
        bloodSugarLevel.setValue(userModel.getTargetGlucoseLevel());
        // The current unit and level go along so the picker opens on the user's existing values.
        glucoseLevel.putExtra("glucoseLevel", bloodSugarLevel);
        startActivityForResult(glucoseLevel, REQUEST_CODE_SET_GLUCOSE_LEVEL);
    }

    /**
     * Method that set listener that hides key board and submits data after entering correction factor
     */
    private void hideKeyAfterEnterCorrectionFactor() {

        edCorrFactor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The done action hides the keyboard before the data is submitted; an enter key
                // event submits without hiding it.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    new KeyboardManager().hideSoftKeyboard(activity);
                }
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    acceptData();
                }
                // Returning false leaves the editor's own handling of the action in place.
                return false;
            }
        });
    }

    public void onClickCorrectionFactor(View v) {
        String editValue = edCorrFactor.getText().toString();
        // Tapping the field clears the placeholder so typing starts from empty; a value the user
        // already typed is kept.
        if (editValue.equalsIgnoreCase(notSetText)) {
            edCorrFactor.setText("");
        }

        edCorrFactor.setCursorVisible(true);

    }

    @Override
    public void onBackPressed() {

        // Leaving by back saves nothing; only the transition animation is added.
        super.onBackPressed();
        new IntentTransitionAnimation(this).leftToRight();
    }

    private void setKeyboardDoneKeyListener() {
        edCorrFactor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on the enter key or the done action, then returns false so the editor's
                // default handling still runs.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    acceptData();
                }
                return false;
            }
        });
    }
}
