/*
 * Shows the four diabetes types as tappable rows, with the selected row drawn in a different
 * colour, and stores the chosen index as the user's type in the shared user model. Tapping a row
 * records the choice and rebuilds the whole table so the highlight follows it. Next sends type 2
 * and non-diabetic users to the success screen and everyone else to step three, and a RESULT_OK
 * coming back from either is passed up so the whole setup chain closes.
 */
package com.evterio.setup;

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
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.managers.DiabetesTypeManager;
import com.evterio.ormmodels.UserModel;

public class StepTwoActivity extends ActionBarActivity {

    private static final int REQUEST_CODE_USER_SETUP_DONE = 1000;

    private String[] items;
    private UserModel userModel;
    private TableLayout table;
    /**
     * Index into items; the default 1 selects the type one entry.
     */
    private int selectedDiabetesIndex = 1;
    private MyTextView tvFillField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_step_two);
	init();
	setCustomActionBar();
	generateDiabetesTypesTable();
    }

    private void init() {
	table = (TableLayout) findViewById(R.id.activity_step_one_diabetes_type_table);
	// The order of this array defines the index saved as the user type, so reordering it changes
	// the stored values.
	items = new String[] { getString(R.string.non_diabetic), getString(R.string.type_one_diabetic), getString(R.string.type_two_diabetic), getString(R.string.pregnancy_diabetes) };
	userModel = ((App) getApplicationContext()).getUserModel();
	tvFillField = (MyTextView) findViewById(R.id.activity_step_two_fill_hint);
    }

    private void setCustomActionBar() {
	Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	setSupportActionBar(toolbar);

	ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
	leftIcon.setImageResource(R.drawable.back);

	ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
	rightIcon.setImageResource(R.drawable.next);

	TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
	tvTitle.setText(String.format("%s 2", getResources().getString(R.string.step)));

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
		acceptStepTwo();
	    }
	});
    }

    public void generateDiabetesTypesTable() {
	// Returns quietly when init has not run or the table view is missing.
	if (table == null || items == null) {
	    return;
	}
	// The old table is removed and rebuilt from scratch, so only the row matching
	// selectedDiabetesIndex gets the highlight colour.
	table.removeAllViewsInLayout();
	TableLayout MainLayout = new TableLayout(getBaseContext());
	MainLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
	MainLayout.setStretchAllColumns(true);
	createTableRows(MainLayout);
	table.addView(MainLayout, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

    }

    private void createTableRows(TableLayout MainLayout) {
	for (int i = 0; i < items.length; i++) {
	    String item = items[i];
	    TableRow rowN = new TableRow(getBaseContext());
	    int textColor = getResources().getColor(R.color.textview_blue_text);
	    if (i == selectedDiabetesIndex) {
		textColor = getResources().getColor(R.color.blue_new);
	    }
	    rowN.addView(createTableRow(item, Gravity.CENTER_HORIZONTAL, textColor));
	    // Copied into a final local so each row's listener keeps its own index.
	    final int pos = i;
	    rowN.setClickable(true);
	    rowN.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    selectedDiabetesIndex = pos;
		    // The type is written to the model at tap time as well as when next is pressed.
		    userModel.setUserType(selectedDiabetesIndex);
		    generateDiabetesTypesTable();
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
	textView.setPadding(16, 16, 16, 16);
	textView.setTextColor(color);
	textView.setGravity(gravity);
	return textView;
    }

    private void acceptStepTwo() {
	try {
	    userModel.setUserType(selectedDiabetesIndex);
	    startNextActivity();
	} catch (Exception ex) {
	    tvFillField.setText(ex.getMessage());
	    showRedHintText();
	}
    }

    private void startNextActivity() {
	// type 2 or non diabetic - start success setup activity,
	// else continue with step three
	boolean isType2OrNoneDiabetic = new DiabetesTypeManager().isType2OrNoneDiabetic(selectedDiabetesIndex);
	if (isType2OrNoneDiabetic) {
	    startSuccessSetup();
	} else {
	    startStepThreeActivity();
	}
    }

    /*
     * Start next step of setup.
     */
    private void startStepThreeActivity() {
	Intent intent = new Intent(this, StepThreeActivity.class);
	startActivityForResult(intent, REQUEST_CODE_USER_SETUP_DONE);
	new IntentTransitionAnimation(this).rightToLeft();
    }

    /*
     * Move to success setup if type 2 or non diabetic.
     */
    private void startSuccessSetup() {
	Intent intent = new Intent(this, SetupSuccessActivity.class);
	startActivityForResult(intent, REQUEST_CODE_USER_SETUP_DONE);
	new IntentTransitionAnimation(this).rightToLeft();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	if (requestCode == REQUEST_CODE_USER_SETUP_DONE) {
	    // Only RESULT_OK is passed up; any other result keeps this screen open so the choice can
	    // be changed.
	    if (resultCode == RESULT_OK) {
		setResult(RESULT_OK);
		finish();
	    }
	}
    }

    @Override
    public void onBackPressed() {
	super.onBackPressed();
	new IntentTransitionAnimation(this).leftToRight();
    }

    private void showRedHintText() {
	tvFillField.setVisibility(View.VISIBLE);
    }

    public void onClickBack(View view) {
	onBackPressed();
    }

    public void onClickNext(View view) {
	acceptStepTwo();
    }

    @Override
    public void onResume() {
	super.onResume();
	App.getInstance().trackScreenView(Const.STEP_TWO);
    }
}
