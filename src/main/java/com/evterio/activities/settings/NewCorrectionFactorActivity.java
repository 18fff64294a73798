/*
 * Form for entering a single correction factor and saving it through CorrectionFactorMapper. When
 * the intent has extras, the "correctionFactor" model prefills the field and the "edit" flag
 * decides whether saving updates that record by id or inserts a new one. acceptCorrectionFactor,
 * reached from the check icon or the keyboard Done or Enter key, runs the emptiness and zero
 * checks before saving and then finishes. Any exception on that path, including text that does not
 * parse as a number, is shown in the warning view, and the screen stays open.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.dataaccesslayer.CorrectionFactorMapper;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DecimalDigitInput;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.EditTextManager;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.KeyboardManager;
import com.evterio.helpers.viewcomponents.MyEditText;
import com.evterio.helpers.viewcomponents.WarningTextManager;
import com.evterio.ormmodels.CorrectionFactorModel;

import java.sql.SQLException;

public class NewCorrectionFactorActivity extends ActionBarActivity {

	private MyEditText correctionFactorEdit;
	/**
	 * Set only from the "edit" extra, and false without one.
	 */
	private boolean isEdit = false;
	/**
	 * Supplies the prefilled value and, in edit mode, the id to update.
	 */
	private CorrectionFactorModel correctionFactorItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_correction_factor);
		// init finds the field before getBundleData writes the stored value into it.
		init();
		getBundleData();
		new KeyboardManager().showKeyboard(this);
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
		tvTitle.setText(getResources().getString(R.string.correction_factor));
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
				acceptCorrectionFactor();
			}
		});
	}

	private void init() {
		new DisplayChecker().setScreenOrientation(this);
		correctionFactorEdit = (MyEditText) findViewById(R.id.daily_insulin_dose_value);
		correctionFactorEdit.setFilters(new InputFilter[] { new DecimalDigitInput(3, 1) });
		// The hint appears while the field is empty.
		correctionFactorEdit.setTextHint(getResources().getString(R.string.correction_factor_missing));
		setKeyboardDoneKeyListener();
	}

	private void getBundleData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			correctionFactorItem = (CorrectionFactorModel) extras
					.getSerializable("correctionFactor");
			// Bundle.getBoolean returns false for a missing key. Extras holding a model but no
			// "edit" flag therefore prefill the field yet still insert a new record.
			isEdit = extras.getBoolean("edit");
			setCorrectionFactor();
		}
	}

	private void setCorrectionFactor() {
		correctionFactorEdit.setText(String.valueOf(correctionFactorItem
				.getCorrectionValue()));
		// The cursor goes after the prefilled text so that typing extends the value.
		new EditTextManager().setCursorAfterText(correctionFactorEdit);
	}

	private void checkInputData() throws Exception {
		String dailyEdit = correctionFactorEdit.getText().toString();
		if (TextUtils.isEmpty(dailyEdit)) {
			throw new Exception(
					getString(R.string.correction_factor_missing_validation_text));
		}
	}

	/**
	 * Builds a new model. In edit mode the stored id is copied so the update targets the existing
	 * row. A database error on update is shown as a warning and the screen stays open; on add it
	 * is only logged, and RESULT_OK is still set.
	 */
	private void addOrEditCorrectionFactor() {
		String dailyEdit = correctionFactorEdit.getText().toString();
		double correctionFactor = Double.valueOf(dailyEdit);
		CorrectionFactorModel corFactor = new CorrectionFactorModel(correctionFactor);
		if (isEdit) {
			corFactor
					.setCorrectionFactorId(correctionFactorItem.getCorrectionFactorId());
			try {
				new CorrectionFactorMapper(getApplicationContext())
						.updateCorFactorByID(corFactor);
			} catch (SQLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		} else {
			try {
				new CorrectionFactorMapper(getApplicationContext())
						.addCorFactor(corFactor);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		setResult(RESULT_OK);
	}

	private void checkCorrectionFactorIsNotZero() throws Exception {
		double correctionFactorValue = Double.valueOf(correctionFactorEdit
				.getText().toString());
		// Rejects a value that parses to exactly zero: "0" and "0.0" both fail, while "0.5"
		// passes.
		if (correctionFactorValue == 0) {
			throw new Exception(
					getString(R.string.correction_factor_missing_validation_text));
		}
	}

	private void acceptCorrectionFactor() {
		try {
			// The emptiness check runs first, so an empty field shows the validation message
			// instead of failing in the parse inside the zero check.
			checkInputData();
			checkCorrectionFactorIsNotZero();
			// The keyboard is hidden before the save, so it stays hidden if the save throws and
			// the warning is shown.
			new KeyboardManager().hideSoftKeyboard(this);
			addOrEditCorrectionFactor();
			finish();
		} catch (Exception e) {
			new WarningTextManager().showHideWarningView(this, View.VISIBLE,
					e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		new IntentTransitionAnimation(this).bottomToTop();
		App.getInstance().trackScreenView(Const.NEW_CORRECTION_FACTOR);
	}

	@Override
	protected void onPause() {
		super.onPause();
		new IntentTransitionAnimation(this).topToBottom();
	}

	private void setKeyboardDoneKeyListener() {
		correctionFactorEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Fires on a hardware Enter key event or the soft keyboard's Done action.
				// Returning false leaves the editor's default handling of the action in place.
				if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					acceptCorrectionFactor();
				}
				return false;
			}
		});
	}
}
