/*
 * Shows and edits the user's diabetes settings as a vertical list of rows. Which rows appear, and
 * in what order, depends on the diabetes type. On create, the user record is loaded through
 * UserManager into StaticData and kept as the in-memory user. Each refresh runs SettingsDataAsync,
 * which builds the row models in the background and then inflates one view per model on the main
 * thread. Tapping a row uses its view id, which equals its position, to open a sub-screen for a
 * result or to toggle the glucose unit in place. Accepted results edit the in-memory user, set
 * isSyncRequired and refresh; leaving the screen starts synchronization with that flag.
 */
package com.evterio.activities.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.enums.GlucoseUnitType;
import com.evterio.helpermodels.BloodSugarLevel;
import com.evterio.helpermodels.SettingsModel;
import com.evterio.helpermodels.TargetGlucoseRange;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.StaticData;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.managers.CorrectionFactorManager;
import com.evterio.managers.DiabetesTypeManager;
import com.evterio.managers.GlucoseUnitManager;
import com.evterio.managers.MealManager;
import com.evterio.managers.RoundNumberManager;
import com.evterio.managers.TargetGlucoseRangeManager;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.UserModel;

import java.util.ArrayList;
import java.util.List;

public class MyDiabetesActivity extends ActionBarActivity implements View.OnClickListener {

	/**
	 * Request codes tell onActivityResult which sub-screen returned, so each must differ from the
	 * others.
	 */
	private static final int REQUEST_CODE_SET_GLUCOSE_LEVEL = 100;
	private static final int REQUEST_CODE_SET_CORRECTION_FACTOR = 101;
	private static final int REQUEST_CODE_SET_INSULIN_SENSITIVITY = 102;
	private static final int REQUEST_CODE_SET_TARGET_GLUCOSE_RANGE = 103;
	private static final int REQUEST_CODE_SET_DIABETES_TYPE = 104;
	private static final int REQUEST_CODE_SET_MEALS = 912;
	private static final int REQUEST_CODE_SYNC_AUTH = 99;

	/**
	 * Row positions used by the click switches; they must match the order in which the settings
	 * builders add rows. CORRECTION_FACTOR and GLUCOSE_MEASURE_UNIT share 2 because they belong to
	 * different lists and never meet in one switch.
	 */
	private static final int MY_MEALS = 1;
	private static final int GLUCOSE_MEASURE_UNIT = 2;
	private static final int TARGET_GLUCOSE_LEVEL = 3;
	private static final int TARGET_GLUCOSE_RANGE = 4;
	private static final int INSULIN_SENSITIVITY = 5;
	private static final int CORRECTION_FACTOR = 2;
	private static final int DIABETES_TYPE = 0;

	private int[] menuIndexType1 = { 0, 1, 2, 3, 4, 5,6,7,8 };
	private int[] menuIndexType2 = { 0, 1, 2 };

	private LinearLayout linearLayout;
	/**
	 * Row models, replaced by a new list on the background thread while holding the activity's
	 * monitor; readers take the reference under the same lock.
	 */
	private List<SettingsModel> settingsData;
	/**
	 * Title handed to the meals screen; which string it holds depends on the builder that ran
	 * last.
	 */
	private String myMealsTxt;
	/**
	 * In-memory user that all result handlers edit; every refresh pushes it to StaticData.
	 */
	private UserModel user;
	/**
	 * Becomes true after the first accepted change and stays true; from then on each refresh saves
	 * the user, and onBackPressed passes it to startSynchronization.
	 */
	private boolean isSyncRequired;
	private int[] currentMenuIndex = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setTitleBar();
		// setUserData must run before init, because init reads the user that setUserData places in
		// StaticData; the first refresh needs both the user and the layout.
		setUserData();
		init();
		showSettingsData();
	}

	private void init() {
		new DisplayChecker().setScreenOrientation(this);
		user = StaticData.getUserData();
		linearLayout = (LinearLayout) findViewById(R.id.activity_settings_linear_layout);
	}

	private void showSettingItems() {
		// The layout choice uses isType1OrPregnancyDiabetes while the list builder uses
		// isType2OrNoneDiabetic, so the switch row at index 2 appears only when this check is
		// false.
		boolean isType1OrPregnancyDiabetes = new DiabetesTypeManager().isType1OrPregnancyDiabetes(user.getUserType());
		List<SettingsModel> data;
		// Takes the list reference under the lock so a running builder cannot swap it mid-loop;
		// the loop then works on that snapshot.
		synchronized (this) {
			data = settingsData;
		}
		float count = data.size();
		// Clears rows from the previous refresh so repeated refreshes do not stack duplicate rows.
		if (linearLayout != null) {
			linearLayout.removeAllViewsInLayout();
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < count; i++) {
			SettingsModel item = data.get(i);
			View v;
			// Index 4 exists only in the six-row diabetic list, where it is the hypo/hyper row
			// with an empty summary, so it gets the range layout instead of a title and summary.
			if (i == 4) {
				v = inflater.inflate(R.layout.fragment_settings_hypo_hyper, null);
				setTargetGlucoseRangeItem(v);
			} else if (i == 2 && !isType1OrPregnancyDiabetes) {
				v = inflater.inflate(R.layout.activity_settings_item_on_off, null);
				String leftItem = GlucoseUnitType.MMOL_L.toString();
				String rightItem = GlucoseUnitType.MG_DL.toString();
				Utils.setSwitchView(getBaseContext(), item, v, leftItem, rightItem);
			} else {
				v = inflater.inflate(R.layout.activity_settings_item, null);
				MyTextView tvTitle = (MyTextView) v.findViewById(R.id.settings_title);
				MyTextView tvContent = (MyTextView) v.findViewById(R.id.settings_summary);
				tvTitle.setText(item.getTitle());
				tvContent.setText(item.getSummary());
			}
			// The row position becomes the view id that onClick hands to startSettingItem; for
			// example the fourth diabetic row gets id 3, which matches TARGET_GLUCOSE_LEVEL.
			v.setId(i);
			v.setOnClickListener(this);
			Utils.setOddRowBg(i, v);
			linearLayout.addView(v);

		}
		// Saving after drawing means every accepted change reaches storage on the next refresh, as
		// long as isSyncRequired is set.
		saveUserDataToSharedPrefs();
	}

	/**
	 * Fills the range row: both stored bounds are converted to the user's unit and rounded to the
	 * decimals GlucoseUnitManager reports, and both labels show the same unit text.
	 */
	private void setTargetGlucoseRangeItem(View v) {

		TextView tvMinValue = (TextView) v.findViewById(R.id.activity_glucose_range_min_value);
		TextView tvMaxValue = (TextView) v.findViewById(R.id.activity_glucose_range_max_value);
		TextView tvGlucoseUnitMin = (TextView) v.findViewById(R.id.activity_glucose_range_min_unit);
		TextView tvGlucoseUnitMax = (TextView) v.findViewById(R.id.activity_glucose_range_max_unit);

		int userGlucoseUnit = user.getGlucoseMeasureUnit();
		// The unit number doubles as an index into the unit names, so it must lie within that
		// array.
		String glucoseUnitText = GlucoseUnitManager.getGlucoseUnits()[userGlucoseUnit];

		int numOfDecimalPlaces = new GlucoseUnitManager().getUnitDecimals();
		double hypoValue = new GlucoseUnitManager().getCorrectGlucoseValueByUnit(userGlucoseUnit, user.getRangeLow());
		double hyperValue = new GlucoseUnitManager().getCorrectGlucoseValueByUnit(userGlucoseUnit, user.getRangeHigh());

		String hypo = new RoundNumberManager().format(hypoValue, numOfDecimalPlaces);
		String hyper = new RoundNumberManager().format(hyperValue, numOfDecimalPlaces);

		tvMinValue.setText(hypo);
		tvMaxValue.setText(hyper);
		tvGlucoseUnitMax.setText(glucoseUnitText);
		tvGlucoseUnitMin.setText(glucoseUnitText);
	}

	/**
	 * Reads the stored user through UserManager and publishes it to StaticData; a caller holding
	 * its own reference must read it back, as the sync-auth result handler does.
	 */
	private void setUserData() {
		UserManager um = new UserManager();
		UserModel userModel = um.get(getApplicationContext());
		StaticData.setUserData(userModel);
	}

	/**
	 * Dispatches a tapped row id to the switch for the current diabetes group, since the same
	 * position means a different row in each list.
	 */
	private void startSettingItem(int position) {
		boolean isType1OrPregnancy = new DiabetesTypeManager().isType1OrPregnancyDiabetes();

		if (isType1OrPregnancy) {
			switchForDiabeticItems(position);
		} else {
			switchForNonDiabeticItems(position);
		}
	}

	/**
	 * Positions follow setSettingForDiabeticUser: 0 type, 1 meals, 2 correction factors, 3 target
	 * level, 4 hypo/hyper range, 5 insulin action duration.
	 */
	private void switchForDiabeticItems(int realPosition) {
		switch (realPosition) {
			case DIABETES_TYPE:
				startDiabetesType();
				break;
			case MY_MEALS:
				startMyMeals();
				break;
			case CORRECTION_FACTOR:
				startSetCorrectionFactor();
				break;
			case TARGET_GLUCOSE_LEVEL:
				startSetTargetLevel();
				break;
			case TARGET_GLUCOSE_RANGE:
				startSetTargetGlucoseRange();
				break;
			case INSULIN_SENSITIVITY:
				startInsulinSensitivity();
				break;
			default:
				break;
		}
	}

	/**
	 * Positions follow setSettingsForNoneDiabeticUser; row 2 toggles the unit in place instead of
	 * opening a screen, and other ids do nothing.
	 */
	private void switchForNonDiabeticItems(int realPosition) {
		switch (realPosition) {
			case DIABETES_TYPE:
				startDiabetesType();
				break;
			case MY_MEALS:
				startMyMeals();
				break;
			case GLUCOSE_MEASURE_UNIT:
				setGlucoseMeasureUnit();
				break;
			default:
				break;
		}
	}

	/**
	 * Sends the current insulin action duration under the key insulinSensitivity; the result
	 * handler reads the edited value back under that same key.
	 */
	private void startInsulinSensitivity() {
		Intent insulinSensitivity = new Intent(getApplicationContext(), InsulinSensitivityActivity.class);
		int value = user.getInsulinDuration();
		insulinSensitivity.putExtra("insulinSensitivity", value);
		startActivityForResult(insulinSensitivity, REQUEST_CODE_SET_INSULIN_SENSITIVITY);
	}

	private void startDiabetesType() {
		Intent intent = new Intent(getApplicationContext(), DiabetesTypeActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SET_DIABETES_TYPE);
	}

	/**
	 * The meals screen gets the title chosen by the last settings build, so diabetic users see the
	 * insulin-to-carbohydrate title and others the plain meals title.
	 */
	private void startMyMeals() {
		Intent myMealsIntent = new Intent(getApplicationContext(), MyMealsActivity.class);
		myMealsIntent.putExtra("activityTitle", myMealsTxt);
		startActivityForResult(myMealsIntent, REQUEST_CODE_SET_MEALS);
		new IntentTransitionAnimation(this).rightToLeft();
	}

	/**
	 * Packs the target level together with the unit index so the editor can show the value in the
	 * user's unit; the result comes back as the same type under glucoseLevel.
	 */
	private void startSetTargetLevel() {
		Intent glucoseLevel = new Intent(getApplicationContext(), GlucoseLevelActivity.class);
		BloodSugarLevel bloodSugarLevel = new BloodSugarLevel();
		bloodSugarLevel.setUnitsPosition(user.getGlucoseMeasureUnit());
		bloodSugarLevel.setValue(user.getTargetGlucoseLevel());
		glucoseLevel.putExtra("glucoseLevel", bloodSugarLevel);
		startActivityForResult(glucoseLevel, REQUEST_CODE_SET_GLUCOSE_LEVEL);
	}

	/**
	 * Passes both range bounds as stored on the user; the result handler writes them back from the
	 * glucoseRange extra.
	 */
	private void startSetTargetGlucoseRange() {
		Intent glucoseLevel = new Intent(getApplicationContext(), TargetGlucoseRangeActivity.class);
		TargetGlucoseRange targetGlucoseRange = new TargetGlucoseRange();
		targetGlucoseRange.setMinRange(user.getRangeLow());
		targetGlucoseRange.setMaxRange(user.getRangeHigh());
		glucoseLevel.putExtra("glucoseRange", targetGlucoseRange);
		startActivityForResult(glucoseLevel, REQUEST_CODE_SET_TARGET_GLUCOSE_RANGE);
	}

	/**
	 * No value is passed, because the correction factor count is read from CorrectionFactorManager
	 * on the next build, so a positive result only needs a refresh.
	 */
	private void startSetCorrectionFactor() {
		Intent corFactor = new Intent(getApplicationContext(), CorrectionFactorListActivity.class);
		startActivityForResult(corFactor, REQUEST_CODE_SET_CORRECTION_FACTOR);
		new IntentTransitionAnimation(this).rightToLeft();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each branch acts only on RESULT_OK, except sync auth, which also handles cancellation; a
		// cancelled editor leaves the user and the flag unchanged.
		if (requestCode == REQUEST_CODE_SET_CORRECTION_FACTOR) {
			if (resultCode == Activity.RESULT_OK) {
				isSyncRequired = true;
				showSettingsData();
			}
		} else if (requestCode == REQUEST_CODE_SET_GLUCOSE_LEVEL) {
			if (resultCode == Activity.RESULT_OK) {
				isSyncRequired = true;
				// Precondition: with RESULT_OK the editor returns a BloodSugarLevel under
				// glucoseLevel.
				BloodSugarLevel bloodSugarLevel = (BloodSugarLevel) data.getSerializableExtra("glucoseLevel");
				user.setTargetGlucoseLevel(bloodSugarLevel.getValue());
				user.setGlucoseMeasureUnit(bloodSugarLevel.getUnitsPosition());
				// A new target level or unit resets the hypo/hyper range to the defaults that
				// TargetGlucoseRangeManager sets on the user.
				setDefaultHypoHyperValueByDiabetesType(user.getUserType());
				showSettingsData();
			}
		} else if (requestCode == REQUEST_CODE_SET_INSULIN_SENSITIVITY) {
			if (resultCode == Activity.RESULT_OK) {
				isSyncRequired = true;
				// A result without the extra stores -1 as the duration.
				user.setInsulinDuration(data.getIntExtra("insulinSensitivity", -1));
				showSettingsData();
			}
		} else if (requestCode == REQUEST_CODE_SET_TARGET_GLUCOSE_RANGE) {
			if (resultCode == Activity.RESULT_OK) {
				isSyncRequired = true;
				TargetGlucoseRange targetGlucose = (TargetGlucoseRange) data.getSerializableExtra("glucoseRange");
				user.setRangeHigh(targetGlucose.getMaxRange());
				user.setRangeLow(targetGlucose.getMinRange());
				showSettingsData();
			}
		} else if (requestCode == REQUEST_CODE_SET_DIABETES_TYPE) {
			if (resultCode == Activity.RESULT_OK) {
				isSyncRequired = true;
				// Target level and unit are restored from the stored record before the type
				// changes; then the type is set, 0 if the extra is absent, and the range is reset
				// to defaults.
				setTargetGlucoseLevelAfterChangeDiabetesType();
				user.setUserType(data.getIntExtra("diabetesType", 0));
				setDefaultHypoHyperValueByDiabetesType(user.getUserType());
				showSettingsData();
			}
		} else if (requestCode == REQUEST_CODE_SET_MEALS) {
			if (resultCode == Activity.RESULT_OK) {
				isSyncRequired = true;
				showSettingsData();
			}
		} else if (requestCode == REQUEST_CODE_SYNC_AUTH) {
			if (resultCode == Activity.RESULT_OK) {
				// Reloads the stored user and rereads it from StaticData, so the in-memory user
				// matches storage again.
				setUserData();
				user = StaticData.getUserData();
				showSettingsData();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// A cancelled sync login clears the sync flag through UserManager before
				// redrawing.
				new UserManager().setSyncFlag(getApplicationContext(), false);
				showSettingsData();
			}
		}
	}

	/**
	 * Copies target level and unit from the stored record onto the in-memory user, replacing
	 * whatever the in-memory user held for those two fields.
	 */
	private void setTargetGlucoseLevelAfterChangeDiabetesType() {
		UserManager um = new UserManager();
		UserModel userModel = um.get(getApplicationContext());
		BloodSugarLevel targetLevel = new BloodSugarLevel();
		targetLevel.setValue(userModel.getTargetGlucoseLevel());
		targetLevel.setUnitsPosition(userModel.getGlucoseMeasureUnit());
		user.setTargetGlucoseLevel(targetLevel.getValue());
		user.setGlucoseMeasureUnit(targetLevel.getUnitsPosition());
	}

	private void setDefaultHypoHyperValueByDiabetesType(int diabetesType) {
		// TargetGlucoseRangeManager sets the range directly on the in-memory user, which the next
		// refresh saves.
		new TargetGlucoseRangeManager().setDefaultRange(user);
	}

	/**
	 * Storage is written only once a change was accepted, but StaticData always receives the
	 * current in-memory user.
	 */
	private void saveUserDataToSharedPrefs() {
		if (isSyncRequired) {
			new UserManager().update(getApplicationContext(), user, false);
		}
		StaticData.setUserData(user);
	}

	private void setMenuIndexByType() {
		int diabetesType = user.getUserType();
		currentMenuIndex = menuIndexType1;
		boolean isType2OrNoneDiabetic = new DiabetesTypeManager().isType2OrNoneDiabetic(diabetesType);

		if (isType2OrNoneDiabetic) {
			currentMenuIndex = menuIndexType2;
		}
	}

	/**
	 * Builds the rows off the main thread and inflates them in onPostExecute, which runs on the
	 * main thread where views may be touched.
	 */
	private class SettingsDataAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Holding the activity's monitor pairs with the lock in showSettingItems, so the list
			// reference is swapped and read under one lock.
			synchronized (MyDiabetesActivity.this) {
				setSettingsData();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showSettingItems();
		}

	}

	/**
	 * Every change path calls this to rebuild and redraw the whole list.
	 */
	private void showSettingsData() {
		Utils.executeAsyncTask(new SettingsDataAsync());
	}

	@Override
	public void onClick(View v) {

		startSettingItem(v.getId());
	}

	/**
	 * Picks the row builder with isType2OrNoneDiabetic: true gives the three-row list, false the
	 * six-row list.
	 */
	private void setSettingsData() {
		int diabetesType = user.getUserType();
		boolean isType2OrNoneDiabetic = new DiabetesTypeManager().isType2OrNoneDiabetic(diabetesType);

		if (!isType2OrNoneDiabetic) {
			setSettingForDiabeticUser();
		} else {
			setSettingsForNoneDiabeticUser();
		}
	}

	private void setSettingForDiabeticUser() {
		myMealsTxt = getResources().getString(R.string.insulin_to_carbohydrate_ratios);
		// A fresh list is assigned before filling it, so a list already taken by a
		// showSettingItems pass is not changed in place.
		settingsData = new ArrayList<>();
		int diabetesTypeValue = user.getUserType();
		String diabetesType = new DiabetesTypeManager(getApplicationContext()).getTypeByIndex(diabetesTypeValue);
		String diabetesTypeTxt = getString(R.string.diabetes_type);
		settingsData.add(new SettingsModel(diabetesTypeTxt, diabetesType));
		String mealsCount = new MealManager().getCountOfMealsAsString(getApplicationContext());
		settingsData.add(new SettingsModel(myMealsTxt, mealsCount));
		String correctionFactorCount = new CorrectionFactorManager().getCountAsString(getApplicationContext());
		settingsData.add(new SettingsModel(getString(R.string.correction_factors), correctionFactorCount));
		int glucoseUnitValue = user.getGlucoseMeasureUnit();

		int numOfDecimalPlaces = new GlucoseUnitManager().getUnitDecimals();
		// The stored target level is converted to the user's unit and rounded; the summary then
		// appends the unit name after a space.
		double targetGlucoseLevel = new GlucoseUnitManager().getCorrectGlucoseValueByUnit(glucoseUnitValue, user.getTargetGlucoseLevel());
		String glucoseValueText = new RoundNumberManager().format(targetGlucoseLevel, numOfDecimalPlaces);
		String glucoseUnitText = GlucoseUnitManager.getGlucoseUnits()[glucoseUnitValue];

		settingsData.add(new SettingsModel(getString(R.string.target_glucose_level), glucoseValueText + " " + glucoseUnitText));
		// Keeps position 4 for the hypo/hyper row; its values are drawn by
		// setTargetGlucoseRangeItem rather than taken from this summary.
		settingsData.add(new SettingsModel(getString(R.string.hypo) + " " + getString(R.string.hyper), ""));

		String insulinSensitivity = String.valueOf(user.getInsulinDuration());

		// A duration of 0 shows the none text; any other value goes through the number_of_hours
		// format, so 4 is formatted with 4 as its argument.
		if (user.getInsulinDuration() == 0) {
			insulinSensitivity = getString(R.string.simple_none);
		} else {
			insulinSensitivity = getString(R.string.number_of_hours, new Integer(insulinSensitivity));
		}

		settingsData.add(new SettingsModel(getString(R.string.duration_of_insulin_action), insulinSensitivity));
	}

	private void setSettingsForNoneDiabeticUser() {
		myMealsTxt = getResources().getString(R.string.my_meals);
		settingsData = new ArrayList<>();
		int diabetesTypeValue = user.getUserType();
		String diabetesType = new DiabetesTypeManager(getApplicationContext()).getTypeByIndex(diabetesTypeValue);
		String diabetesTypeTxt = getString(R.string.diabetes_type);
		settingsData.add(new SettingsModel(diabetesTypeTxt, diabetesType));
		String mealsCount = new MealManager().getCountOfMealsAsString(getApplicationContext());
		settingsData.add(new SettingsModel(myMealsTxt, mealsCount));
		// The unit index is used as an enum ordinal, so it must be a valid GlucoseUnitType
		// position.
		String glucoseUnit = GlucoseUnitType.values()[user.getGlucoseMeasureUnit()].toString();
		settingsData.add(new SettingsModel(getString(R.string.glucose_unit), glucoseUnit));
	}

	/**
	 * Sets the toolbar as the action bar, shows a back icon, hides the right icon and sets the
	 * title; the back icon routes through onBackPressed, so it also starts synchronization.
	 */
	private void setTitleBar() {

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
		leftIcon.setImageResource(R.drawable.back);

		ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
		rightIcon.setVisibility(View.GONE);

		TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
		tvTitle.setText(getResources().getString(R.string.my_diabetes));
		setLeftIconListener(leftIcon);
	}

	private void setLeftIconListener(ImageView leftIcon) {
		leftIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
	}

	@Override
	public void onBackPressed() {
		// Synchronization starts before the activity finishes, with isSyncRequired telling
		// UserManager whether anything changed here.
		new UserManager().startSynchronization(getApplicationContext(), isSyncRequired);
		super.onBackPressed();
		new IntentTransitionAnimation(this).leftToRight();
	}

	/**
	 * Toggles between the two units: MMOL_L becomes MG_DL, and any other value becomes MMOL_L.
	 * Only the unit index changes; stored glucose values are not converted here.
	 */
	private void setGlucoseMeasureUnit() {
		int glucoseMeasureUnit = user.getGlucoseMeasureUnit();

		if (glucoseMeasureUnit == GlucoseUnitType.MMOL_L.ordinal()) {
			glucoseMeasureUnit = GlucoseUnitType.MG_DL.ordinal();
		} else {
			glucoseMeasureUnit = GlucoseUnitType.MMOL_L.ordinal();
		}

		user.setGlucoseMeasureUnit(glucoseMeasureUnit);
		isSyncRequired = true;
		showSettingsData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports a screen view under Const.MY_DIABETES on every resume, including returns from
		// sub-screens.
		App.getInstance().trackScreenView(Const.MY_DIABETES);
	}
}
