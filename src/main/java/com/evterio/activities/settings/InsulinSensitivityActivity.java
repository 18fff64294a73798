/*
 * Lets the user pick a duration of insulin action from a list of eight tappable rows: none, then 2
 * to 8 hours. items holds the row labels, and insulinValues holds the number returned for the row
 * at the same index. selectedInsulinSensitivityIndex links the two and decides which row is
 * highlighted. A value passed in under "insulinSensitivity" selects its row at start, and each tap
 * moves the selection by rebuilding the whole table. The check icon returns the selected number
 * under the same key and closes the screen.
 */
package com.evterio.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.viewcomponents.MyTextView;

public class InsulinSensitivityActivity extends ActionBarActivity {

	private TableLayout table;

	/**
	 * Parallel to items: index 0 (the "none" label) returns 0, and any index i from 1 to 7 returns
	 * i + 1 hours.
	 */
	private Integer[] insulinValues = { 0, 2, 3, 4, 5, 6, 7, 8 };

	private String[] items;

	/**
	 * Defaults used when no extras arrive: 2 sits at index 1, so the 2-hour row starts
	 * highlighted.
	 */
	private int insulinSensitivity = 2;
	private int selectedInsulinSensitivityIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_insulin_sensitivity);

		init();

		// Runs before generateInsulinSensitivityTable, so the first build already highlights the
		// incoming value's row.
		getBundleData();

		setCustomActionBar();

		generateInsulinSensitivityTable();
	}

	private void setCustomActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ImageView leftIcon = (ImageView) toolbar
				.findViewById(R.id.custom_actionbar_left_icon);
		leftIcon.setImageResource(R.drawable.back);

		ImageView rightIcon = (ImageView) toolbar
				.findViewById(R.id.custom_actionbar_right_icon);
		rightIcon.setImageResource(R.drawable.check);

		TextView tvTitle = (TextView) toolbar
				.findViewById(R.id.custom_actionbar_title);
		tvTitle.setText(getResources().getString(
				R.string.duration_of_insulin_action));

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
				getInsulinSensitivityValue();
			}
		});
	}

	private void init() {
		new DisplayChecker().setScreenOrientation(this);
		table = (TableLayout) findViewById(R.id.activity_insulin_sensitivity_table);

		items = new String[] { getString(R.string.simple_none),
				getString(R.string.number_of_hours, new Integer(2)),
				getString(R.string.number_of_hours, new Integer(3)),
				getString(R.string.number_of_hours, new Integer(4)),
				getString(R.string.number_of_hours, new Integer(5)),
				getString(R.string.number_of_hours, new Integer(6)),
				getString(R.string.number_of_hours, new Integer(7)),
				getString(R.string.number_of_hours, new Integer(8)), };
	}

	private void getBundleData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when the key is absent, which selects the "none" row.
			insulinSensitivity = extras.getInt("insulinSensitivity");
			setPickerValue();
		}
	}

	private void setPickerValue() {
		// Starts at -1, so a value missing from insulinValues leaves no row selected. For example,
		// 5 gives index 4 and 1 gives -1.
		int pickerIndex = -1;
		for (int i = 0; i < insulinValues.length; i++) {
			int valuesItem = Integer.valueOf(insulinValues[i]);
			if (valuesItem == insulinSensitivity)
				pickerIndex = i;
		}
		selectedInsulinSensitivityIndex = pickerIndex;
	}

	private void getInsulinSensitivityValue() {
		// With index -1 the incoming value is returned unchanged (1 stays 1); otherwise the number
		// at the selected index is returned, so index 4 gives 5.
		int insulinSensitivityValue = selectedInsulinSensitivityIndex < 0 ? insulinSensitivity
				: Integer.valueOf(insulinValues[selectedInsulinSensitivityIndex]);
		Intent output = new Intent();
		output.putExtra("insulinSensitivity", insulinSensitivityValue);
		setResult(Activity.RESULT_OK, output);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void generateInsulinSensitivityTable() {
		if (table != null && items != null) {
			// The rows are rebuilt from scratch on every call, dropping the old rows and their
			// listeners; this rebuild is how a tap moves the highlight.
			table.removeAllViewsInLayout();
			TableLayout MainLayout = new TableLayout(getBaseContext());
			MainLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.MATCH_PARENT));
			MainLayout.setStretchAllColumns(true);
			createTableRows(MainLayout);
			table.addView(MainLayout, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	private void createTableRows(TableLayout MainLayout) {
		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			TableRow rowN = new TableRow(getBaseContext());
			int textColor = getResources().getColor(
					R.color.textview_blue_text);

			// Only the row at the selected index gets the blue_new colour, and an index of -1
			// matches no row.
			if (i == selectedInsulinSensitivityIndex)
				textColor = getResources().getColor(
						R.color.blue_new);

			rowN.addView(createTableRow(item, Gravity.CENTER_HORIZONTAL, textColor));
			// Copied into a final local so that each listener captures its own row's index rather
			// than the loop variable.
			final int pos = i;
			rowN.setClickable(true);
			rowN.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					selectedInsulinSensitivityIndex = pos;
					generateInsulinSensitivityTable();
				}
			});
			MainLayout.addView(rowN);
		}

	}

	private MyTextView createTableRow(String text, int gravity, int color) {
		MyTextView textView = new MyTextView(getBaseContext());
		textView.setSecondFont(true);
		textView.setText(text);
		textView.setTextSize(22);
		// setTextSize(22) is in scaled pixels while setPadding is in raw pixels, so the text
		// follows the user's font scale but the padding does not.
		textView.setPadding(16, 16, 16, 16);
		textView.setTextColor(color);
		textView.setGravity(gravity);

		return textView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The slide transition plays and the screen view is logged on every resume, not only the
		// first.
		new IntentTransitionAnimation(this).rightToLeft();
		App.getInstance().trackScreenView(Const.DURATION_OF_INSULIN_ACTION);
	}

	@Override
	protected void onPause() {
		super.onPause();
		new IntentTransitionAnimation(this).leftToRight();
	}
}
