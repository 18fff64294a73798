/*
 * Lets the user pick a diabetes type from four fixed choices and returns the chosen index to the
 * caller. init loads the user through UserManager and takes the stored type as the highlighted
 * index. generateDiabetesTypesTable then builds one clickable row per choice; a tap updates the
 * index and the in-memory user and rebuilds the table. The toolbar check icon calls
 * acceptDiabetesType, which either returns the index at once or first opens
 * RequiredDiabetesDataActivity and returns the index only after that screen reports RESULT_OK.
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
import com.evterio.dataaccesslayer.CorrectionFactorMapper;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.managers.DiabetesTypeManager;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.UserModel;

import java.sql.SQLException;

public class DiabetesTypeActivity extends ActionBarActivity {

    private static final int REQUEST_CODE_SETTINGS_COMPLETED = 1001;
    private TableLayout table;
    /**
     * Row labels in index order: 0 non-diabetic, 1 type one, 2 type two, 3 pregnancy. The index is
     * what is stored as the user type and returned as "diabetesType".
     */
    private String[] items;
    /**
     * Index of the highlighted row; a stored user type outside 0 to 3 highlights no row.
     */
    private int selectedDiabetesIndex = 0;

    private UserModel user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_diabetes_type);
        setCustomActionBar();
        // Must run before the table is generated, since it fills table, items and the selected
        // index that generateDiabetesTypesTable reads.
        init();
        generateDiabetesTypesTable();

    }

    private void init() {
        new DisplayChecker().setScreenOrientation(this);

        table = (TableLayout)findViewById(R.id.activity_last_step_diabetes_type_table);

        items = new String[] {
                getString(R.string.non_diabetic),
                getString(R.string.type_one_diabetic),
                getString(R.string.type_two_diabetic),
                getString(R.string.pregnancy_diabetes)
        };

        user = new UserManager().get(getApplicationContext());
        setCheckedDiabetesType();
    }

    private void setCheckedDiabetesType() {
        // Uses the stored user type directly as the row index, so the two share the same
        // numbering.
        selectedDiabetesIndex = user.getUserType();
    }


    private void setCustomActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView leftIcon = (ImageView)toolbar.findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.back);

        ImageView rightIcon = (ImageView)toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setImageResource(R.drawable.check);

        TextView tvTitle = (TextView)toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.diabetes_type));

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
                acceptDiabetesType();
            }
        });
    }

    /**
     * Clears the container and rebuilds every row from scratch, which is how a new selection
     * repaints its highlight; it does nothing until init has set table and items.
     */
    public void generateDiabetesTypesTable() {

        if (table != null && items != null) {
            table.removeAllViewsInLayout();

            TableLayout MainLayout = new TableLayout(getBaseContext());
            MainLayout.setLayoutParams(new TableRow.LayoutParams
                    (TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
            MainLayout.setStretchAllColumns(true);

            createTableRows(MainLayout);

            table.addView(MainLayout, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void createTableRows(TableLayout MainLayout) {

        for (int i = 0; i < items.length; i++) {
            String item = items[i];

            TableRow rowN = new TableRow(getBaseContext());
            int textColor = getResources().getColor(R.color.textview_blue_text);
            // Only the selected row gets the blue_new colour; the rest use textview_blue_text.
            if (i == selectedDiabetesIndex) {
                textColor = getResources().getColor(R.color.blue_new);
            }
            rowN.addView(createTableRow(item, Gravity.CENTER_HORIZONTAL, textColor));

            // Copied to a final local so each row's listener keeps its own index.
            final int pos = i;
            rowN.setClickable(true);
            rowN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedDiabetesIndex = pos;

                    // Changes only the loaded user model; nothing in this class saves it.
                    user.setUserType(pos);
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
        // setTextSize with one argument is in scaled pixels, while setPadding takes raw pixels.
        textView.setTextSize(22);
        textView.setPadding(16, 16, 16, 16);
        textView.setTextColor(color);
        textView.setGravity(gravity);

        return textView;
    }

    /**
     * The flag holds whatever areCorrectionFactorExists returns and stays false if the query
     * throws. The required-data screen opens first only when the flag is false and
     * DiabetesTypeManager counts the selected index as type 1 or pregnancy; every other case
     * returns the type straight away.
     */
    private void acceptDiabetesType() {

        boolean areCorrectionFactorNotExist = false;
        try {
            areCorrectionFactorNotExist = new CorrectionFactorMapper(getApplicationContext()).areCorrectionFactorExists();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        boolean isSetToType1OrPregnancy = new DiabetesTypeManager().isType1OrPregnancyDiabetes(selectedDiabetesIndex);


        if (!areCorrectionFactorNotExist) {

            if(isSetToType1OrPregnancy){
                startStepThreeActivity();
            } else {
                setDiabetesType();
            }
        } else {
            setDiabetesType();
        }
    }

    private void setDiabetesType() {
        int diabetesType = selectedDiabetesIndex;
        Intent output = new Intent();
        // The caller receives the selected index under "diabetesType" together with RESULT_OK.
        output.putExtra("diabetesType", diabetesType);
        setResult(Activity.RESULT_OK, output);

        finish();
    }

    private void startStepThreeActivity() {

        Intent intent = new Intent(this, RequiredDiabetesDataActivity.class);
        intent.putExtra("isFromDiabetesType", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The result comes back through onActivityResult with REQUEST_CODE_SETTINGS_COMPLETED.
        startActivityForResult(intent, REQUEST_CODE_SETTINGS_COMPLETED);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SETTINGS_COMPLETED) {

            // Any other result leaves this screen open with the selection unchanged, so the user
            // can pick again.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                setDiabetesType();
            }
        }
    }


    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the required-data screen, while onPause
        // applies leftToRight on every pause.
        new IntentTransitionAnimation(this).rightToLeft();
        App.getInstance().trackScreenView(Const.DIABETES_TYPE);

    }

    protected void onPause() {
        super.onPause();
        new IntentTransitionAnimation(this).leftToRight();
    }

}
