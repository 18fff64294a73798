/*
 * Collects the third setup step's values (target glucose level, correction factor, carbohydrate
 * factor and an optional insulin sensitivity), validates them and saves them to the shared user
 * model and database. Target glucose and insulin sensitivity are edited in child activities
 * started for a result, and onActivityResult copies their answers into userModel and refreshes the
 * labels. The two factor fields are typed in place and checked both live by text watchers and
 * again by acceptData when the user presses next. When every check passes, the user is stored with
 * setup marked done, a correction factor row and default meals are added, and RESULT_OK is
 * returned to the caller.
 */
package com.evterio.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.activities.settings.GlucoseLevelActivity;
import com.evterio.activities.settings.InsulinSensitivityActivity;
import com.evterio.dataaccesslayer.CorrectionFactorMapper;
import com.evterio.helpermodels.BloodSugarLevel;
import com.evterio.helpermodels.TargetGlucoseRange;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DecimalDigitInput;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.KeyboardManager;
import com.evterio.helpers.viewcomponents.MyEditText;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.managers.GlucoseUnitManager;
import com.evterio.managers.MealManager;
import com.evterio.managers.RoundNumberManager;
import com.evterio.managers.TargetGlucoseRangeManager;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.CorrectionFactorModel;
import com.evterio.ormmodels.UserModel;

import java.sql.SQLException;

public class StepThreeActivity extends ActionBarActivity {

	/**
	 * Request codes let onActivityResult tell the child screens apart; 1000 matches the code
	 * StepTwoActivity uses for the setup-done chain.
	 */
	private static final int REQUEST_CODE_USER_SETUP_DONE = 1000;
	private static final int REQUEST_CODE_SET_INSULIN_SENSITIVITY = 1001;
	private static final int REQUEST_CODE_SET_GLUCOSE_LEVEL = 100;

	private MyEditText edCorrFactor;
	private MyTextView tvCorrFactorText;

	private MyEditText edCarbohydratesFactor;
	private MyTextView tvCarbohydratesFactorText;

	private MyTextView tvFillField;
	private UserModel userModel;
	private Activity activity;
	/**
	 * Placeholder shown in every unset field; the validators also compare against it,
	 * case-insensitively, to detect a value that was never entered.
	 */
	private String notSetText;

	// target glucose level
	private MyTextView tvGlucoseValue;
	private MyTextView tvGlucoseText;
	private MyTextView tvInsulinSensitivityText;
	private MyTextView tvInsulinSensitivityValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_three);
		activity = this;

		setCustomActionBar();
		// Views must be bound in init before the editor listener below is attached to
		// edCorrFactor.
		init();
		hideKeyAfterEnterCorrectionFactor();
	}

	private void init() {
		edCorrFactor = (MyEditText) findViewById(R.id.activity_step_two_corr_factor_value);
		edCarbohydratesFactor = (MyEditText) findViewById(R.id.activity_step_two_carbohydrates_factor_value);
		tvInsulinSensitivityValue = (MyTextView) findViewById(R.id.activity_step_three_insulin_sensitivity_value);
		tvCarbohydratesFactorText = (MyTextView) findViewById(R.id.activity_step_two_carbohydrates_factor_text);

		tvCorrFactorText = (MyTextView) findViewById(R.id.activity_step_two_corr_factor_text);

		tvFillField = (MyTextView) findViewById(R.id.activity_step_two_fill_hint);
		tvInsulinSensitivityText = (MyTextView) findViewById(R.id.activity_step_three_insulin_sensitivity_text);

		notSetText = getResources().getString(R.string.not_set);
		userModel = ((App) getApplicationContext()).getUserModel();

		// The placeholders are set before the text watchers are added further down, so filling
		// them in does not trigger live validation.
		setCorrectionFactorEditTextInit();
		setCarbohydratesFactorEditTextInit();
		setInsulinSensitivityTextInit();

		setKeyboardDoneKeyListener();
		setTextWatcherForCorrectionFactor();
		setTextWatcherForCarbohydratesFactor();

		// target glucose level
		tvGlucoseValue = (MyTextView) findViewById(R.id.activity_step_two_target_glucose_value);
		tvGlucoseText = (MyTextView) findViewById(R.id.activity_step_two_target_glucose_text);
		// The glucose label starts as the placeholder, and isTargetGlucoseLevelValid relies on
		// that until setTargetGlucose replaces it.
		setGlucoseValueText();
	}

	private void setGlucoseValueText() {
		tvGlucoseValue.setSecondFont(true);
		tvGlucoseValue.setText(notSetText);
	}

	private void setCorrectionFactorEditTextInit() {
		// limit 4 symbols - 3 before and 1 after dot
		edCorrFactor.setFilters(new InputFilter[] { new DecimalDigitInput(3, 1) });
		edCorrFactor.setSecondFont(true);
		edCorrFactor.setText(notSetText);
	}

	private void setCarbohydratesFactorEditTextInit() {
		// limit 4 symbols - 3 before and 1 after dot
		edCarbohydratesFactor.setFilters(new InputFilter[] { new DecimalDigitInput(3, 1) });
		edCarbohydratesFactor.setSecondFont(true);
		edCarbohydratesFactor.setText(notSetText);
	}

	private void setInsulinSensitivityTextInit() {
		tvInsulinSensitivityValue.setSecondFont(true);
		tvInsulinSensitivityValue.setText(notSetText);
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
		rightIcon.setImageResource(R.drawable.next);
	}

	private void setActivityTitle(TextView tvTitle) {
		tvTitle.setText(String.format("%s 3", getResources().getString(R.string.step)));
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
	 * Runs the checks in a fixed order, and the first one that throws stops the rest: its message
	 * is shown in tvFillField. The glucose check runs before the hints are reset, so a missing
	 * target keeps any earlier red labels. For example, a target that is set plus a correction
	 * factor of 16 resets both labels, fails the correction check and never reaches the
	 * carbohydrate check or the save.
	 */
	private void acceptData() {
		try {
			isTargetGlucoseLevelValid();
			// can be valid text is red
			resetCorrectionFactorHint();
			resetCarbohydratesFactorHint();
			isCorrectionFactorValid();
			isCarbohydratesFactorValid();
			// Reached only when every check passed; this call goes straight on to saving and
			// finishing.
			checkInsulinSensitivityValue();
		} catch (Exception e) {
			tvFillField.setText(e.getMessage());
			tvFillField.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The user row is saved first with the setup-done flag, then the correction factor, then the
	 * meals on their own thread.
	 */
	private void saveUserSetupData() {
		userModel.setIsSetupDone(true);
		new UserManager().add(getApplicationContext(), userModel, false);

		addCorrectionFactor();

		addMealsWithCarbohydrateFactors();
	}

	/**
	 * Finish step 3.
	 */
	private void finishStepThree() {
		saveUserSetupData();
		// RESULT_OK lets the calling StepTwoActivity finish as well; the meal thread may still be
		// running at this point.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Add meals with the entered carbohydrate factor on a background thread
	 */
	private void addMealsWithCarbohydrateFactors() {
		// The text is read and parsed on the UI thread, and only the resulting number is handed to
		// the background thread, so no view is touched off the main thread.
		final double carbohydratesFactor = Double.valueOf(edCarbohydratesFactor.getText().toString());
		new Thread(new Runnable() {
			@Override
			public void run() {
				new MealManager().addMealWithDefaultCarbohydrateFactor(activity, carbohydratesFactor);
			}
		}).start();
	}

	private void addCorrectionFactor() {
		double correctionFactor = Double.valueOf(edCorrFactor.getText().toString());
		CorrectionFactorModel c = new CorrectionFactorModel(correctionFactor);
		try {
			// A SQLException is only printed, and the step still finishes without this row.
			new CorrectionFactorMapper(getBaseContext()).addCorFactor(c);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from the setup-done chain is passed up unchanged and closes this screen too.
		if (requestCode == REQUEST_CODE_USER_SETUP_DONE) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else if (requestCode == REQUEST_CODE_SET_INSULIN_SENSITIVITY) {
			if (resultCode == RESULT_OK) {
				// The sensitivity comes back as a whole number under the same extra key
				// startInsulinSensitivity sends, and it is stored in the insulin duration field; a
				// missing extra becomes 0, which is shown as none.
				userModel.setInsulinDuration(data.getIntExtra("insulinSensitivity", 0));
				setInsulinSensitivityData();
			}
		}
		// only the result after set target glucose level
		else if (requestCode == REQUEST_CODE_SET_GLUCOSE_LEVEL && resultCode == RESULT_OK) {
			hideRedHintText();
			BloodSugarLevel bloodSugarLevel = (BloodSugarLevel) data.getSerializableExtra("glucoseLevel");
			this.userModel.setTargetGlucoseLevel(bloodSugarLevel.getValue());
			this.userModel.setGlucoseMeasureUnit(bloodSugarLevel.getUnitsPosition());

			// The high and low range bounds are derived from the newly chosen target level, so
			// they are recalculated every time the target changes.
			TargetGlucoseRange targetGlucoseRange = new TargetGlucoseRangeManager().getDefault(userModel.getTargetGlucoseLevel());
			userModel.setRangeHigh(targetGlucoseRange.getMaxRange());
			userModel.setRangeLow(targetGlucoseRange.getMinRange());

			setTargetGlucose();
		}
	}

	/**
	 * Validation for Correction Factor
	 * 
	 * @throws Exception
	 */
	private void isCorrectionFactorValid() throws Exception {
		// Accepted only if the value is not the placeholder, not empty, not zero and at most 15,
		// for example 3.5 passes while 0 and 15.1 fail with the same message. Text that
		// Double.valueOf cannot parse throws NumberFormatException, which the callers' catch shows
		// in the same way.
		String factor = edCorrFactor.getText().toString();
		if (factor.equalsIgnoreCase(notSetText) || TextUtils.isEmpty(factor)) {
			setCorrectionFactorTextRed();
			throw new Exception(getString(R.string.correction_factor_missing_validation_text));
		} else {
			double correctionFactor = Double.valueOf(factor);
			if (correctionFactor == 0) {
				setCorrectionFactorTextRed();
				throw new Exception(getString(R.string.correction_factor_missing_validation_text));
			} else if (correctionFactor > 15) {
				setCorrectionFactorTextRed();
				throw new Exception(getString(R.string.correction_factor_missing_validation_text));
			}
		}

	}

	private void checkInsulinSensitivityValue() {
		// Goes straight to finishStepThree without any further check.
		finishStepThree();
	}

	/**
	 * Both buttons share one dialogListener, which tells them apart by the button constant.
	 */
	private void alertSetInsulinSensitivity() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage("We recommend you to set insulin sensitivity").setPositiveButton("Ok", new dialogListener()).setNegativeButton("Cancel", new dialogListener())
				.show();
	}

	private void setCorrectionFactorTextRed() {
		tvCorrFactorText.setTextColor(getResources().getColor(R.color.log_red));
	}

	/**
	 * Validation for Carbohydrates factor
	 * 
	 * @throws Exception
	 */
	private void isCarbohydratesFactorValid() throws Exception {
		// Same rules as the correction factor, but with an upper limit of 20, for example 20
		// passes and 20.5 fails.
		String carbohydratesFactor = edCarbohydratesFactor.getText().toString();
		if (carbohydratesFactor.equalsIgnoreCase(notSetText) || TextUtils.isEmpty(carbohydratesFactor)) {
			setCarbohydratesFactorRed();
			throw new Exception(getString(R.string.missing_insulin_to_carbohydrate_ratio_validation_text));
		} else {
			double factor = Double.valueOf(carbohydratesFactor);
			if (factor == 0) {
				setCarbohydratesFactorRed();
				throw new Exception(getString(R.string.missing_insulin_to_carbohydrate_ratio_validation_text));
			} else if (factor > 20) {
				setCarbohydratesFactorRed();
				throw new Exception(getString(R.string.missing_insulin_to_carbohydrate_ratio_validation_text));
			}
		}
	}

	private void setCarbohydratesFactorRed() {
		tvCarbohydratesFactorText.setTextColor(getResources().getColor(R.color.log_red));
	}

	private void hideKeyAfterEnterCorrectionFactor() {
		edCorrFactor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					new KeyboardManager().hideSoftKeyboard(activity);
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
	}

	/**
	 * Clears the placeholder so typing starts from an empty field, while a value that was already
	 * entered is kept for editing.
	 */
	public void onClickCorrectionFactor(View v) {
		String editValue = edCorrFactor.getText().toString();
		if (editValue.equalsIgnoreCase(notSetText)) {
			edCorrFactor.setText("");
		}
		edCorrFactor.setCursorVisible(true);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		new IntentTransitionAnimation(this).leftToRight();
	}

	private void setKeyboardDoneKeyListener() {
		edCorrFactor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts either a hardware Enter key event or the keyboard's done action; event
				// is null for many soft-keyboard actions, hence the null check.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					acceptData();
				}
				return false;
			}
		});
	}

	public void onClickCarbohydratesFactor(View view) {
		String editValue = edCarbohydratesFactor.getText().toString();
		if (editValue.equalsIgnoreCase(notSetText)) {
			edCarbohydratesFactor.setText("");
		}
		edCarbohydratesFactor.setCursorVisible(true);
	}

	public void onClickSetInsulinSensitivity(View view) {
		startInsulinSensitivity();
	}

	private class dialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			switch (whichButton) {
				case DialogInterface.BUTTON_POSITIVE:
					startInsulinSensitivity();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					// Cancel closes the dialog and finishes the step without setting a
					// sensitivity.
					dialog.cancel();
					finishStepThree();
					break;
			}
		}
	}

	private void startInsulinSensitivity() {
		Intent insulinSensitivity = new Intent(getApplicationContext(), InsulinSensitivityActivity.class);
		// The current value is sent along so the editor opens showing it; the result comes back
		// under the same key.
		int value = userModel.getInsulinDuration();
		insulinSensitivity.putExtra("insulinSensitivity", value);
		startActivityForResult(insulinSensitivity, REQUEST_CODE_SET_INSULIN_SENSITIVITY);
	}

	private void setInsulinSensitivityData() {
		int insulinSensitivityValue = userModel.getInsulinDuration();
		String value = String.valueOf(insulinSensitivityValue);
		// 0 means no sensitivity is set and is shown with the none text, while for example 4 is
		// passed to the number_of_hours format string.
		if (insulinSensitivityValue == 0) {
			value = getString(R.string.simple_none);
		} else {
			value = getString(R.string.number_of_hours, new Integer(insulinSensitivityValue));
		}
		tvInsulinSensitivityValue.setText(value);
	}

	/**
	 * Both reset methods also hide tvFillField, so any message shown there disappears, including
	 * one raised by another field.
	 */
	private void resetCorrectionFactorHint() {
		tvCorrFactorText.setTextColor(getResources().getColor(R.color.black_text));
		tvFillField.setVisibility(View.GONE);
	}

	private void resetCarbohydratesFactorHint() {
		tvCarbohydratesFactorText.setTextColor(getResources().getColor(R.color.black_text));
		tvFillField.setVisibility(View.GONE);
	}

	private void setTextWatcherForCorrectionFactor() {
		edCorrFactor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is skipped, so clearing the placeholder when the field is tapped
				// shows no error; otherwise each edit is checked right away, and a valid value
				// restores the label colour.
				if (s.length() > 0) {
					try {
						isCorrectionFactorValid();
						resetCorrectionFactorHint();
					} catch (Exception e) {
						tvFillField.setText(e.getMessage());
						tvFillField.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	private void setTextWatcherForCarbohydratesFactor() {
		edCarbohydratesFactor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					try {
						isCarbohydratesFactorValid();
						resetCarbohydratesFactorHint();
					} catch (Exception e) {
						tvFillField.setText(e.getMessage());
						tvFillField.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	public void onClickNext(View view) {
		acceptData();
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		App.getInstance().trackScreenView(Const.STEP_THREE);
	}

	/**
	 * Validation for TargetGlucoseLevel.
	 * 
	 * @throws Exception
	 */
	private void isTargetGlucoseLevelValid() throws Exception {
		// Compares the label itself against the placeholder, since that label is the only record
		// that a target was chosen on this screen.
		String str = tvGlucoseValue.getText().toString();
		if (str.equalsIgnoreCase(notSetText)) {
			tvGlucoseText.setTextColor(getResources().getColor(R.color.log_red));
			throw new Exception(getString(R.string.target_glucose_level_question));
		}
	}

	public void onClickTargetGlucoseLevel(View view) {
		startSetTargetLevel();
	}

	/**
	 * We want to know which unit is set and in each case format the value
	 * according the unit value
	 */
	private void setTargetGlucose() {
		// The unit position indexes both the conversion and the unit label array, so it must be a
		// valid index into getGlucoseUnits.
		int unitValue = userModel.getGlucoseMeasureUnit();
		double targetGlucoseLevel = userModel.getTargetGlucoseLevel();
		// The level is converted to the chosen unit before rounding, and the label shows the
		// formatted number, a space and the unit name.
		double glucoseValue = new GlucoseUnitManager().getCorrectGlucoseValueByUnit(unitValue, targetGlucoseLevel);
		String glucoseValueText = new RoundNumberManager().format(glucoseValue);
		String glucoseUnit = GlucoseUnitManager.getGlucoseUnits()[unitValue];
		tvGlucoseValue.setText(glucoseValueText + " " + glucoseUnit);
	}

	private void startSetTargetLevel() {
		Intent glucoseLevel = new Intent(getBaseContext(), GlucoseLevelActivity.class);
		BloodSugarLevel bloodSugarLevel = new BloodSugarLevel();
		// The current unit and level are sent so the editor opens with them; the result returns
		// under the same glucoseLevel key.
		bloodSugarLevel.setUnitsPosition(userModel.getGlucoseMeasureUnit());
		bloodSugarLevel.setValue(userModel.getTargetGlucoseLevel());
		glucoseLevel.putExtra("glucoseLevel", bloodSugarLevel);
		startActivityForResult(glucoseLevel, REQUEST_CODE_SET_GLUCOSE_LEVEL);
	}

	private void hideRedHintText() {
		tvFillField.setVisibility(View.GONE);
		tvGlucoseText.setTextColor(getResources().getColor(R.color.black_text));
	}

}
