/*
 * Form for adding or editing a meal's name and insulin-to-carbohydrate ratio, saved through
 * MealMapper. Extras in the intent switch it to edit mode, where the "meal" MealModel is changed
 * in place and updated by id; without extras a new meal is inserted. For type 2 or no diabetes the
 * ratio input is hidden and filled with "-1", the value the code treats as no ratio. The check
 * icon and the keyboard Done or Enter key both lead to acceptCarboFactor. It validates with
 * checkData, saves, sets RESULT_OK and finishes, and any error message is shown in the warning
 * view instead.
 */
package com.evterio.activities.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.evterio.managers.DiabetesTypeManager;
import com.evterio.managers.NumberDecimalPlacesManager;
import com.evterio.ormmodels.MealModel;

public class NewCarbohydrateFactorActivity extends ActionBarActivity {

	/**
	 * Comes from the "meal" extra and is used only in edit mode.
	 */
	private MealModel mealItem;
	private LinearLayout carboFactorInputLayout;
	private TextView tvHint;
	private EditText editName;
	private boolean isEditItem;
	private boolean isType2OrNone;
	private EditText carboFactorEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_carbo_factor);
		// init must find the fields before getBundleData fills them. hideCarboFactorInput runs
		// after getBundleData because it branches on isEditItem.
		init();
		getBundleData();
		new KeyboardManager().showKeyboard(this);
		hideCarboFactorInput();
		setCustomActionBar();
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
		TextView tvTitle = (TextView) toolbar
				.findViewById(R.id.custom_actionbar_title);
		tvTitle.setText(getResources().getString(
				R.string.insulin_to_carbohydrate_ratio));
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
			// Any non-null extras set edit mode. MyMealsActivity sends extras only when it opens
			// an existing meal.
			isEditItem = true;
			setMealData();
		}
	}

	private void setMealData() {
		// A stored -1 means no ratio, so the field is left empty instead of showing "-1".
		if (mealItem.getCarbohydratesFactor() != -1) {
			carboFactorEdit.setText(String.valueOf(mealItem
					.getCarbohydratesFactor()));
		}
		editName.setText(mealItem.getTitle());

	}

	private void init() {
		new DisplayChecker().setScreenOrientation(this);
		isType2OrNone = new DiabetesTypeManager().isType2OrNoneDiabetic();
		// carboFactor
		carboFactorEdit = (MyEditText) findViewById(R.id.carbo_factor_value);
		// carboFactor name
		editName = (EditText) findViewById(R.id.carbo_factor_value_name);
		carboFactorInputLayout = (LinearLayout) findViewById(R.id.activity_carbo_factor_input_layout);
		tvHint = (MyTextView) findViewById(R.id.activity_carbo_factor_hint);
		setKeyboardDoneKeyListener();
		InputFilter[] filters = new NumberDecimalPlacesManager().getFilters(4,
				1);
		carboFactorEdit.setFilters(filters);
	}

	/**
	 * Checks the name first, then, for type 1, that the ratio is present and at least 1. For
	 * example, "0.5" is rejected and "1" passes. The emptiness test comes before the parse, so an
	 * empty ratio gives the validation message rather than a number format error.
	 */
	private void checkData() throws Exception {
		String mealName = editName.getText().toString();
		if (TextUtils.isEmpty(mealName))
			throw new Exception(
					getString(R.string.fill_all_fields_validation_text));

		String carbohydratesValue = carboFactorEdit.getText().toString();
		if (TextUtils.isEmpty(carbohydratesValue) && !isType2OrNone)
			throw new Exception(
					getString(R.string.missing_insulin_to_carbohydrate_ratio_validation_text));

		else if (Double.valueOf(carbohydratesValue) < 1 && !isType2OrNone)
			throw new Exception(
					getString(R.string.missing_insulin_to_carbohydrate_ratio_validation_text));

		// For type 2 or none, the field is reset to "-1" so that the caller's Double.valueOf
		// stores the no-ratio value.
		if (isType2OrNone)
			carboFactorEdit.setText("-1");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// RESULT_CANCELED lets MyMealsActivity clear a delete control left showing on the list.
		setResult(RESULT_CANCELED);
	}

	private void acceptCarboFactor() {
		if (isEditItem) {
			updateMealCarbohydratesFactor();
		} else
			addNewMealCarbohydratesFactor();
	}

	private void updateMealCarbohydratesFactor() {
		// The keyboard is hidden before validation, so it stays hidden even when a warning
		// appears.
		new KeyboardManager().hideKeyboardByWindowState(this);
		try {
			// Any exception from validation, parsing or the update leaves the screen open and
			// shows its message.
			checkData();
			double newCarbohydratesFactor = Double.valueOf(carboFactorEdit
					.getText().toString());
			String mealName = editName.getText().toString();
			mealItem.setTitle(mealName);
			mealItem.setCarbohydratesFactor(newCarbohydratesFactor);
			new MealMapper(getApplicationContext()).updateMealByID(mealItem);
			setResult(RESULT_OK);
			finish();
		} catch (Exception e) {

			new WarningTextManager().showHideWarningView(this, View.VISIBLE,
					e.getMessage());
		}
	}

	private void addNewMealCarbohydratesFactor() {
		try {
			checkData();
			double newCarboFactor = Double.valueOf(carboFactorEdit.getText()
					.toString());
			// This local model shadows the mealItem field, so add mode never touches the field.
			MealModel mealItem = new MealModel();
			String carboName = editName.getText().toString();
			mealItem.setTitle(carboName);
			mealItem.setCarbohydratesFactor(newCarboFactor);

			new MealMapper(getApplicationContext()).addMeal(mealItem);
			// The keyboard is hidden only after a successful insert, and a failure leaves it open
			// with the warning.
			new KeyboardManager().hideKeyboard(getBaseContext());
			setResult(RESULT_OK);
			finish();
		} catch (Exception e) {
			new WarningTextManager().showHideWarningView(this, View.VISIBLE,
					e.getMessage());
		}
	}

	private void hideCarboFactorInput() {

		// For type 2 or none, the ratio section and hint are hidden, "-1" is prefilled, and the
		// name gets focus. Edit mode focuses the ratio with the cursor after its text. Add mode
		// focuses the name.
		if (isType2OrNone) {
			carboFactorInputLayout.setVisibility(View.GONE);
			tvHint.setVisibility(View.GONE);
			carboFactorEdit.setText("-1");
			editName.requestFocus();
			new EditTextManager().setCursorAfterText(editName);
		} else if (isEditItem) {
			new EditTextManager().setCursorAfterText(carboFactorEdit);
			carboFactorEdit.requestFocus();
		} else {
			new EditTextManager().setCursorAfterText(editName);
			editName.requestFocus();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The slide-in runs on every resume and the slide-out on every pause.
		new IntentTransitionAnimation(this).bottomToTop();
		// Edit and add are recorded as separate screen views.
		if (isEditItem) {
			App.getInstance().trackScreenView(Const.EDIT_CARBOHYDRATES_FACTOR);
		} else {
			App.getInstance().trackScreenView(Const.NEW_CARBOHYDRATE_FACTOR);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		new IntentTransitionAnimation(this).topToBottom();
	}

	private void setKeyboardDoneKeyListener() {
		carboFactorEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Fires on a hardware Enter key event or the soft keyboard's Done action.
				// Returning false means the listener does not consume the action, so the editor's
				// default handling still runs.
				if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					acceptCarboFactor();
				}
				return false;
			}
		});
	}
}
