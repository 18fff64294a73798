/*
 * Lets the user pick a target glucose level on two linked wheels: a unit wheel (mmol/L or mg/dL)
 * and a value wheel whose labels come from one of two prebuilt string lists. onCreate fills both
 * lists and both wheels. If the launching intent carries a BloodSugarLevel under "glucoseLevel",
 * onCreate then selects its unit and the matching label. Changing the unit converts the shown
 * value into the other unit and reselects it by exact label match. The check icon packs the choice
 * into a new BloodSugarLevel and returns it as the result, while back leaves without calling
 * setResult.
 */
package com.evterio.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.helpermodels.BloodSugarLevel;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.managers.GlucoseUnitManager;
import com.evterio.managers.RoundNumberManager;

import java.util.Arrays;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class GlucoseLevelActivity extends ActionBarActivity {
	private NumberPicker unitsPicker;
	private NumberPicker glucoseLevelPicker;

	/**
	 * A unit's position in this array is the unit wheel's value and the stored units position, so
	 * MMOL_UNITS and MG_DL_UNITS below must match this order.
	 */
	private String[] units = { "mmol/L", "mg/dL" };

	private final static int MMOL_UNITS = 0;
	private final static int MG_DL_UNITS = 1;

	private BloodSugarLevel glucoseLevelItem;

	/**
	 * Labels for the value wheel; its value is an index into whichever list is shown, so every
	 * read-back goes through these arrays by index.
	 */
	private String[] mgdLvalues;
	private String[] mmolLvalues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_glucose_level);

		// init must run first, because getBundleData reads the pickers and label arrays that init
		// creates.
		init();
		getBundleData();
		setUnitsChangedListnener();
		setCustomActionBar();
	}

	private void setCustomActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
		leftIcon.setImageResource(R.drawable.back);

		ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
		rightIcon.setImageResource(R.drawable.check);

		TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
		tvTitle.setText(getResources().getString(R.string.target_glucose_level));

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
				acceptGlucoseValue();
			}
		});
	}

	private void setUnitsChangedListnener() {
		unitsPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						// The index is read before the labels are swapped, so it still points into
						// the list of the previous unit, the one that does not match newVal.
						int glucoseLevelIndex = glucoseLevelPicker.getValue();
						setGlucoseLevelItems(newVal);

						if (newVal == MMOL_UNITS) {
							// Going to mmol/L means the old index points into mgdLvalues. Commas
							// become dots because String.format uses the default locale, which may
							// write a decimal comma.
							double doubleValue = Double
									.valueOf(mgdLvalues[glucoseLevelIndex]
											.replaceAll(",", "."));
							double mmolL = new GlucoseUnitManager()
									.convertMgdlToMmol(doubleValue);
							String mmolLStr = new RoundNumberManager()
									.format(mmolL);
							List<String> list = Arrays.asList(mmolLvalues);
							// indexOf needs the formatted string to equal a label exactly, and it
							// returns -1 when none does.
							int index = list.indexOf(mmolLStr);
							glucoseLevelPicker.setValue(index);
						} else {
							double doubleValue = Double
									.valueOf(mmolLvalues[glucoseLevelIndex]
											.replaceAll(",", "."));
							double mgdL = new GlucoseUnitManager()
									.convertMmollToMgdl(doubleValue);
							// Zero decimal places, matching the %.0f labels in mgdLvalues.
							String mgdLStr = new RoundNumberManager().format(
									mgdL, 0);
							List<String> list = Arrays.asList(mgdLvalues);
							int index = list.indexOf(mgdLStr);
							glucoseLevelPicker.setValue(index);
						}
					}
				});
	}

	private void getBundleData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			glucoseLevelItem = (BloodSugarLevel) extras
					.getSerializable("glucoseLevel");
			setTargetGlucoseLevel();
		}
	}

	private void setTargetGlucoseLevel() {
		int unitsPosition = glucoseLevelItem
				.getUnitsPosition();
		// The labels are switched outside the try block, so if the lookup below throws, the value
		// wheel keeps its earlier index (25 after init) in the new list.
		setGlucoseLevelItems(unitsPosition);
		unitsPicker.setValue(glucoseLevelItem.getUnitsPosition());

		try {
			if (unitsPosition == MMOL_UNITS) {
				double mmolL = glucoseLevelItem.getValue();
				String mmolLStr = new RoundNumberManager().format(mmolL);
				List<String> list = Arrays.asList(mmolLvalues);
				int index = list.indexOf(mmolLStr);
				glucoseLevelPicker.setValue(index);
			} else {
				// Only the mg/dL branch passes the stored value through
				// getCorrectGlucoseValueByUnit; the mmol/L branch formats the stored value as it
				// is.
				double mgdL = new GlucoseUnitManager()
						.getCorrectGlucoseValueByUnit(unitsPosition,
								glucoseLevelItem.getValue());
				String mgdLStr = new RoundNumberManager().format(mgdL, 0);
				List<String> list = Arrays.asList(mgdLvalues);
				int index = list.indexOf(mgdLStr);
				glucoseLevelPicker.setValue(index);
			}
		} catch (Exception ec) {
			ec.printStackTrace();
		}
	}

	private void init() {
		new DisplayChecker().setScreenOrientation(this);
		unitsPicker = (NumberPicker) findViewById(R.id.numberPicker);
		glucoseLevelPicker = (NumberPicker) findViewById(R.id.numberPicker1);

		setGlucoseLevelMgdLItems();
		setGlucoseLevelMmolItems();
		setUnitsPicker();
		setGlucosePicker();
		setGlucoseLevelItems(MMOL_UNITS);

		// Index 25 in the mmol/L list is 3.0 + 25 × 0.1, which gives the label 5.5 (5,5 under a
		// decimal-comma locale).
		glucoseLevelPicker.setValue(25);
	}

	private void setUnitsPicker() {
		unitsPicker.setMaxValue(units.length - 1);
		unitsPicker.setDisplayedValues(units);
		unitsPicker.setMinValue(0);
		unitsPicker.setFocusable(true);
		unitsPicker.setFocusableInTouchMode(true);
		unitsPicker.setWrapSelectorWheel(false);
		unitsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}

	private void setGlucosePicker() {
		glucoseLevelPicker.setFocusable(true);
		glucoseLevelPicker.setFocusableInTouchMode(true);
		glucoseLevelPicker.setWrapSelectorWheel(false);
		glucoseLevelPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}

	private void setGlucoseLevelItems(int unitsPosition) {
		if (unitsPosition == MG_DL_UNITS) {
			setGlucoseLevelPicker(mgdLvalues, unitsPosition);
		} else {
			setGlucoseLevelPicker(mmolLvalues, unitsPosition);
		}
	}

	private void setGlucoseLevelMmolItems() {
		// 71 labels from 3.0 in steps of 0.1, so the last one is 10.0; the %.1f rounding absorbs
		// the small error that builds up from adding 0.1 repeatedly.
		mmolLvalues = new String[71];
		double value = 3.0;
		for (int i = 0; i < mmolLvalues.length; i++) {
			mmolLvalues[i] = String.format("%.1f", value);
			value = value + 0.1;
		}
	}

	private void setGlucoseLevelMgdLItems() {
		// 127 whole-number labels that count up by 1 from convertMmollToMgdl(3.0), each rounded by
		// %.0f.
		mgdLvalues = new String[127];
		double value = new GlucoseUnitManager().convertMmollToMgdl(3.0);
		for (int i = 0; i < mgdLvalues.length; i++) {
			mgdLvalues[i] = String.format("%.0f", value);
			value = value + 1;
		}
	}

	private void setGlucoseLevelPicker(String[] values, int unitPosition) {
		// The two orders keep the highest index within the displayed array during the switch.
		// Going to the 71-item list lowers the max before shrinking the labels, and going to the
		// 127-item list grows the labels before raising the max.
		if (unitPosition == MMOL_UNITS) {
			glucoseLevelPicker.setMaxValue(values.length - 1);
			glucoseLevelPicker.setDisplayedValues(values);
		} else {
			glucoseLevelPicker.setDisplayedValues(values);
			glucoseLevelPicker.setMaxValue(values.length - 1);
		}
		glucoseLevelPicker.setMinValue(0);
	}

	private void getGlucoseLevelData() {
		int glucoseLevelIndex = glucoseLevelPicker.getValue();
		int glucoseUnitsIndex = unitsPicker.getValue();

		BloodSugarLevel glucoseLevel = new BloodSugarLevel();
		glucoseLevel.setUnits(units[glucoseUnitsIndex]);
		// The label under the value wheel is parsed back from the list of the current unit and
		// handed, with the unit index, to getGlucoseValInMmolL. The units string, that result and
		// the unit index go into the returned object.
		double doubleValue = Double
				.valueOf(((unitsPicker.getValue() == MMOL_UNITS) ? mmolLvalues
						: mgdLvalues)[glucoseLevelIndex].replaceAll(",", "."));

		double glucoseValueInMmolL = new GlucoseUnitManager()
				.getGlucoseValInMmolL(glucoseUnitsIndex, doubleValue);
		glucoseLevel.setValue(glucoseValueInMmolL);
		glucoseLevel.setUnitsPosition(glucoseUnitsIndex);

		// The result is only stored here; acceptGlucoseValue calls finish right after, which hands
		// it back to the caller.
		Intent output = new Intent();
		output.putExtra("glucoseLevel", glucoseLevel);
		setResult(Activity.RESULT_OK, output);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void acceptGlucoseValue() {
		getGlucoseLevelData();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The slide transition plays and the screen view is logged on every resume, not only the
		// first.
		new IntentTransitionAnimation(this).rightToLeft();
		App.getInstance().trackScreenView(Const.TARGET_GLUCOSE_LEVEL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		new IntentTransitionAnimation(this).leftToRight();
	}
}
