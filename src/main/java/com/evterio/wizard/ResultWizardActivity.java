/*
 * Shows the outcome of the measurement wizard: the glucose reading, the meal, the activities and
 * an insulin dose suggestion, then saves the measurement when the user accepts. The shared
 * measurement comes from App. From it, onCreate computes the dose (reduced by insulin on board for
 * live readings) and builds a log record. The user can change the dose in 0.1 steps, pick
 * activities on a child screen (which recalculates the dose) and type a note. On accept, the edits
 * are folded into the log, the log is written through MeasureManager, the shared measurement is
 * reset, a home-refresh event is posted and the screen finishes with RESULT_OK.
 */
package com.evterio.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.dataaccesslayer.ActivityMapper;
import com.evterio.dataaccesslayer.MeasureMapper;
import com.evterio.helpermodels.IOBModel;
import com.evterio.helpermodels.MeasurementModel;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.LogManager;
import com.evterio.helpers.classes.StaticData;
import com.evterio.helpers.viewcomponents.ActivityTableView;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.helpers.viewcomponents.MyUnitTextView;
import com.evterio.helpers.viewcomponents.SquareImageView;
import com.evterio.helpers.viewcomponents.ToastManager;
import com.evterio.interfaces.IActivityTableItemListener;
import com.evterio.managers.ActivityManager;
import com.evterio.managers.DiabetesTypeManager;
import com.evterio.managers.GlucoseUnitManager;
import com.evterio.managers.InsulinObBoardManager;
import com.evterio.managers.MeasureManager;
import com.evterio.managers.MeasurementLogic;
import com.evterio.managers.RoundNumberManager;
import com.evterio.ormmodels.ActivityModel;
import com.evterio.ormmodels.MeasureModel;
import com.evterio.smartmeter.MessageEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements IActivityTableItemListener so that the activity table built in
 * generateActivitiesTable can report row taps back through setTableItemClick.
 */
public class ResultWizardActivity extends ActionBarActivity implements IActivityTableItemListener {
    /**
     * Used both by the add-activity button and by table row taps, so onActivityResult handles both
     * results through one branch.
     */
    private static final int REQUEST_CODE_ADD_ACTIVITY = 1001;
    /**
     * Set once in init. When true, no dose is calculated, activities show as yes or none, and the
     * smiley panel replaces the bolus layout.
     */
    boolean isType2OrNoneDiabetic;

    private MyTextView tvReadingValue;

    private ScrollView scrollView;
    private MyTextView tvMealType;
    private MyTextView tvActivityProcent;
    private MyTextView tvDoseValueText;
    private MyTextView tvDoseValue;
    private MyTextView tvIncrementDoseValue;
    private MyTextView tvDecrementDoseValue;
    private MyTextView tvAddActivity;
    private EditText editNoteText;
    private MyTextView tvSuggestedDoseText;
    private MyTextView tvSlideOrTapText;
    private MyTextView tvNoDiabeticHintText;
    private MyUnitTextView tvReadingValueUnit;
    private LinearLayout notesLayout;
    private LinearLayout activityLayout;
    private LinearLayout mainLinearLayout;
    private LinearLayout resultTopData;

    private ImageView imageNonDiabeticSmile;
    private RelativeLayout nondiabeticSmileLayout;
    private RelativeLayout suggestedInsulinBolusLayout;

    private TableLayout tableActivity;
    private ImageView infoButton;
    private ImageView rightIcon;

    /**
     * The dose currently shown and editable with the plus and minus buttons. Every call to
     * setSuggestedInsulinDose overwrites it.
     */
    private double insulinDoseValue;
    /**
     * The dose as last calculated. Comparing it with insulinDoseValue in isEqualInsulinDose tells
     * acceptMeasure whether the user edited the dose.
     */
    private double calcInsulinDoseVal = 0;

    /**
     * Shared wizard state taken from App. This screen writes the dose, active correction bolus,
     * activities and notes into it, then resets it after saving.
     */
    private MeasurementModel measure;
    /**
     * The record to be saved, built in setMeasureDataForAddToDb. It is null if that preparation
     * threw.
     */
    private MeasureModel log;

    /**
     * Today's stored measures, used as input for the insulin-on-board calculation. It stays null
     * if the query in init throws.
     */
    private List<MeasureModel> todayItemsWithoutLastAdded;

    /**
     * The order matters. init loads the measure and today's items before anything reads them.
     * setMeasureData fixes insulinDoseValue before setMeasureDataForAddToDb reads it in
     * setChosenBolus. setCustomActionBar disables the accept icon, and
     * enableAcceptIconAfterSetView turns it back on only once every view has been set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_new);

        init();
        setMeasureData();
        checkAndGenerateActivityData();
        setMeasureDataForAddToDb();

        setCustomActionBar();
        checkAndSetViewForNoneDiabetic();
        setViewTextForPastMeasure();
        enableAcceptIconAfterSetView();

    }

    /**
     * Closes the screen with result 304 when no measure log is prepared,
     * then lets the measure manager verify the measure process
     */
    private void verificationMeasureProcess() {
        // Runs from onResume, onRestart and acceptMeasure. acceptMeasure checks log again after
        // this call returns.
        if (log == null) {
            this.setResult(Const.RESULT_MEASURE_CANCELED);
            this.finish();
        }
        MeasureManager manager = new MeasureManager();
        manager.verificationMeasureProcess(this);
    }

    private void enableAcceptIconAfterSetView() {
        // The null check covers any path where setCustomActionBar has not assigned the icon.
        if (rightIcon != null) {
            rightIcon.setEnabled(true);
        }
    }

    private void checkAndSetViewForNoneDiabetic() {
        if (isType2OrNoneDiabetic) {
            initNonDiabeticGUI();

            // The value is compared against the thresholds as read, with no unit conversion. For
            // example, 9.2 falls in the above-8-to-10 band and shows the normal avatar, 6.0 shows
            // happy and 11.5 shows sad.
            double nonDiabeticGlucoseValue = measure.getBlodSugarLevel();

            // Happy is the default, so a value matching no branch (only NaN can) keeps it.
            int drawableResource = R.drawable.avatar_happy;

            // pick the avatar by glucose range
            if (nonDiabeticGlucoseValue < 4.0) {
                drawableResource = R.drawable.avatar_normal;
            } else if (nonDiabeticGlucoseValue <= 8.0 & nonDiabeticGlucoseValue >= 4.0) {
                drawableResource = R.drawable.avatar_happy;
            } else if (nonDiabeticGlucoseValue > 8.0 && nonDiabeticGlucoseValue <= 10.0) {
                drawableResource = R.drawable.avatar_normal;
            } else if (nonDiabeticGlucoseValue > 10.0) {
                drawableResource = R.drawable.avatar_sad;
            }

            imageNonDiabeticSmile.setImageResource(drawableResource);
        }
    }


    private void initNonDiabeticGUI() {
        // The smiley views are looked up here rather than in init, so this must run before
        // imageNonDiabeticSmile is used in checkAndSetViewForNoneDiabetic.
        suggestedInsulinBolusLayout.setVisibility(View.GONE);
        nondiabeticSmileLayout = (RelativeLayout) findViewById(R.id.activity_result_nondiabetic_smile_layout);
        tvNoDiabeticHintText = (MyTextView) findViewById(R.id.activity_result_nondiabetic_smile_hint);
        imageNonDiabeticSmile = (ImageView) findViewById(R.id.activity_result_nondiabetic_smile_image);
        nondiabeticSmileLayout.setVisibility(View.VISIBLE);
    }

    private void setLayoutWeight(LinearLayout resultTopData, float weight) {
        // A new LayoutParams object replaces the view's current one entirely: full width, wrapped
        // height and the given weight.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, weight);
        resultTopData.setLayoutParams(layoutParams1);
    }

    /**
     * Sets the custom actionbar.
     */
    private void setCustomActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.back);

        rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        // Stays disabled until enableAcceptIconAfterSetView runs at the end of onCreate, so a tap
        // cannot trigger acceptMeasure while the screen is still being filled.
        rightIcon.setEnabled(false);

        TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.result));

        setLeftIconListener(leftIcon);
        setRightIconListener(rightIcon);
    }

    private void setLeftIconListener(ImageView leftIcon) {
        leftIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The result code is set before going back, so the caller receives
                // RESULT_REFRESH_OH_FACTOR from this icon.
                setResult(Const.RESULT_REFRESH_OH_FACTOR);
                onBackPressed();
            }

        });
    }

    private void setRightIconListener(ImageView rightIcon) {
        rightIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                acceptMeasure();
            }

        });
    }

    /**
     * Sets measure table data
     */
    private void setMeasureData() {
        setCurrentReadingValue();
        setMealTypeText();
        setActivitiesPercentage();
        setSuggestedInsulinDose();
    }

    /**
     * Sets meal type
     */
    private void setMealTypeText() {
        // Meal text is set only when the meal type is 1 and the meal has a non-empty title. With
        // type 1 and no meal, the view keeps whatever text the layout gave it, and any other type
        // shows "none".
        if (measure.getMealType() == 1) {
            if (measure.getMeal() != null) {
                String mealType = measure.getMeal().getTitle();
                if (!TextUtils.isEmpty(mealType)) {
                    tvMealType.setText(mealType);
                }
            }
        } else {
            String noneText = getResources().getString(R.string.simple_none);
            tvMealType.setText(noneText);
        }
    }

    /**
     * Sets activity percentage
     */
    private void setActivitiesPercentage() {
        // Reached from setMeasureData and again after the user picks activities. The percentage
        // form uses a literal "%%", so 20 is shown as "20 %".
        int activityCount = measure.getActivities().size();
        if (activityCount == 0) {
            tvActivityProcent.setText(getResources().getString(R.string.simple_none));
        } else {
            if (isType2OrNoneDiabetic && activityCount > 0) {
                tvActivityProcent.setText(getResources().getString(R.string.simple_yes));
            } else {
                List<ActivityModel> list = measure.getActivities();
                int activityPercent = new ActivityManager().getActivityPercentage(list);

                tvActivityProcent.setText(String.format("%s %%", String.valueOf(activityPercent)));
            }

        }
    }

    private double getChosenCorrectionBolus() {
        // Starts from the user's dose. With a meal (type 1) the correction part is capped at the
        // suggested correction bolus, and the rest is counted as carbohydrate bolus by
        // getChosenCarbohydratesBolus. For example, a dose of 5.0 with a suggested correction of
        // 1.5 gives correction 1.5 and carbs 3.5. Without a meal, all 5.0 counts as correction and
        // carbs is 0.
        double chosenBolus = insulinDoseValue;

        if (measure.getMealType() == 1) {

            if (chosenBolus > measure.getSuggestedCorrectionBolus()) {
                chosenBolus = measure.getSuggestedCorrectionBolus();
            }
        }

        // A negative cap, which occurs when active insulin exceeds the suggested correction in
        // considerIOB, is raised to 0 here.
        if (chosenBolus < 0) {
            chosenBolus = 0;
        }

        return chosenBolus;
    }

    private double getChosenCarbohydratesBolus() {
        // The carbohydrate part is whatever the correction part leaves. With a dose of 2.0 and a
        // clamped correction of 0, all 2.0 is carbs.
        double chosenBolus = insulinDoseValue;
        return chosenBolus - getChosenCorrectionBolus();
    }

    /**
     * Checks the diabetes type again here instead of reading the field.
     */
    private void setChosenBolus() {
        boolean isType2OrNoneDiabetic = new DiabetesTypeManager().isType2OrNoneDiabetic();
        // type 2 or non-diabetic users get no bolus values (-1)
        if (isType2OrNoneDiabetic) {
            log.setChosenCorrectionBolus(-1.0);
            log.setChosenCarbohydratesBolus(-1.0);
            log.setSuggestedCorrectionBolus(-1.0);
            log.setSuggestedCarbohydratesBolus(-1.0);
            log.setCorrectionFactor(-1.0);
        } else {
            // In this branch the suggested values keep what prepareMeasureDataToAdd put in the
            // log, until setSuggestedBolus overwrites them in acceptMeasure.
            log.setChosenCorrectionBolus(getChosenCorrectionBolus());
            log.setChosenCarbohydratesBolus(getChosenCarbohydratesBolus());

        }
    }

    private void setSuggestedBolus() {
        // Copies the suggested values from measure. The correction value there already has the
        // active correction insulin subtracted by considerIOB.
        log.setSuggestedCorrectionBolus(measure.getSuggestedCorrectionBolus());
        log.setSuggestedCarbohydratesBolus(measure.getSuggestedCarbohydratesBolus());
    }


    private void setSuggestedInsulinDose() {
        // Type 1 users get the bolus from MeasureManager, and everyone else gets 0. Because this
        // also runs after activities change, it replaces any manual plus or minus edits with a
        // freshly calculated dose.
        double insulinDose = 0;
        if (!isType2OrNoneDiabetic) {
            MeasureManager manager = new MeasureManager();
            insulinDose = manager.getBolus(measure);
        }

        insulinDoseValue = insulinDose;

        // Measurements entered for the past skip the insulin-on-board deduction, so their dose
        // stays the raw bolus.
        if (!measure.isAddedForPast()) {
            considerIOB(insulinDose);
        }

        measure.setInsulinDose(insulinDoseValue);
        // Only tvDoseValue is updated later by the plus and minus buttons. tvDoseValueText keeps
        // showing the calculated value.
        setInsulinDoseValue(tvDoseValue, insulinDoseValue);
        setInsulinDoseValue(tvDoseValueText, insulinDoseValue);

        // Equal to insulinDoseValue at this point, so isEqualInsulinDose stays true until the user
        // taps plus or minus.
        calcInsulinDoseVal = insulinDoseValue;
    }

    private void considerIOB(double insulinDose) {

        // considering IOB
        int insulinSensitivity = StaticData.getUserData().getInsulinDuration();
        List<MeasureModel> yesterdayItems = null;
        // Yesterday's items are included alongside today's, together with the user's insulin
        // duration, so the insulin-on-board model can cover doses given before midnight.
        yesterdayItems = new MeasureManager().getYesterdayItems(getApplicationContext());

        IOBModel iobModel = new IOBModel();
        try {
            InsulinObBoardManager manager = new InsulinObBoardManager(
                    todayItemsWithoutLastAdded,
                    yesterdayItems, insulinSensitivity);
            iobModel = manager.calcInsulinOnBoard();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: a bolus of 3.0 with 1.2 units of correction insulin on board gives 1.8. With
        // 4.0 on board, the result of -1.0 is clamped to 0 on the next line.
        insulinDoseValue = new RoundNumberManager().round((insulinDose - iobModel.getCorrectionIOB()));

        if (insulinDoseValue < 0) {
            insulinDoseValue = 0;
        }

        measure.setActiveCorrectionBolus(new RoundNumberManager().round(iobModel.getCorrectionIOB()));
        // Not clamped here, so this goes below zero when active insulin exceeds the suggested
        // correction. getChosenCorrectionBolus then clamps the chosen part to 0.
        measure.setSuggestedCorrectionBolus(measure.getSuggestedCorrectionBolusWithoutActiveInsulin() - measure.getActiveCorrectionBolus());

    }

    /**
     * Init
     */
    private void init() {
        DisplayChecker checker = new DisplayChecker();
        // Orientation is fixed before any view work.
        checker.setScreenOrientation(ResultWizardActivity.this);

        // Every later step reads this shared object without a null check.
        measure = ((App) getApplicationContext()).getMeasure();

        isType2OrNoneDiabetic = new DiabetesTypeManager().isType2OrNoneDiabetic();

        try {
            MeasureMapper mapper = new MeasureMapper(getApplicationContext());
            // A failed query is only printed. The null list is still passed on to
            // InsulinObBoardManager, whose failures considerIOB catches.
            todayItemsWithoutLastAdded = mapper.getTodayMeasure();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        tvReadingValue = (MyTextView) findViewById(R.id.activity_result_reading_value);
        tvReadingValueUnit = (MyUnitTextView) findViewById(R.id.activity_result_reading_value_unit);
        tvMealType = (MyTextView) findViewById(R.id.activity_result_food_value);
        tvActivityProcent = (MyTextView) findViewById(R.id.activity_result_activity_value);
        tvDoseValueText = (MyTextView) findViewById(R.id.activity_result_insulin_dose_value_text);
        tvDoseValue = (MyTextView) findViewById(R.id.activity_result_insulin_dose_value);
        tvIncrementDoseValue = (MyTextView) findViewById(R.id.activity_result_increment_insulin);
        tvDecrementDoseValue = (MyTextView) findViewById(R.id.activity_result_decrement_insulin);
        tvAddActivity = (MyTextView) findViewById(R.id.activity_result_add_activity);
        editNoteText = (EditText) findViewById(R.id.activity_result_notes_edit_text);
        tableActivity = (TableLayout) findViewById(R.id.activity_result_table_activity);
        tvSuggestedDoseText = (MyTextView) findViewById(R.id.activity_result_sugg_insulin_units);
        tvSlideOrTapText = (MyTextView) findViewById(R.id.activity_result_slide_tap_text);
        suggestedInsulinBolusLayout = (RelativeLayout) findViewById(R.id.suggested_insulin_status_layout);
        notesLayout = (LinearLayout) findViewById(R.id.activity_result_notes_layout);
        activityLayout = (LinearLayout) findViewById(R.id.activity_result_activity_layout);
        scrollView = (ScrollView) findViewById(R.id.activity_result_scrollview);
        mainLinearLayout = (LinearLayout) findViewById(R.id.activity_result_main_layout);
        resultTopData = (LinearLayout) findViewById(R.id.activity_result_measure_data);
        // Looked up as SquareImageView and stored as a plain ImageView, because only visibility is
        // changed later.
        infoButton = (SquareImageView) findViewById(R.id.activity_result_how_it_works_question);

        // touch
        addListenerIncrementLevel();
        addListenerDecrementLevel();

        // Keeps the note field from taking focus when the screen opens.
        editNoteText.clearFocus();
    }

    /**
     * Increment insulin bolus value
     */
    public void addListenerIncrementLevel() {
        // Adds 0.1 per tap with no upper limit. Repeated double additions can carry tiny binary
        // errors, which the one-decimal display hides.
        tvIncrementDoseValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showSuggestedDoseText();
                insulinDoseValue = insulinDoseValue + 0.1;
                setInsulinDoseValue(tvDoseValue, insulinDoseValue);
            }
        });

    }

    /**
     * Decrement insulin bolus value
     */
    public void addListenerDecrementLevel() {
        tvDecrementDoseValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Rounding first keeps accumulated error from blocking the last step down. For
                // example, an internal 0.0999999 rounds to 0.1, and 0.1 - 0.1 = 0 passes the
                // check.
                double insulinDoseRounded = new RoundNumberManager().roundToOneDecimal(insulinDoseValue);

                if (insulinDoseRounded - 0.1 >= 0) {
                    showSuggestedDoseText();
                    insulinDoseValue = insulinDoseValue - 0.1;
                    setInsulinDoseValue(tvDoseValue, insulinDoseValue);
                }
            }
        });
    }

    /**
     * Sets insulin suggested bolus value
     */
    private void setInsulinDoseValue(TextView tv, double insulinDoseValue) {
        // Only the displayed value is clamped. The field passed in is not changed. "%.1f" uses the
        // default locale, so the decimal separator can be a comma.
        if (insulinDoseValue < 0) {
            insulinDoseValue = 0;
        }

        tv.setText(String.format("%.1f", insulinDoseValue));
    }

    private void showDefaultSuggestedDoseText() {
        // Used after activities change, because the dose has just been recalculated and the "was"
        // caption would be stale.
        tvSuggestedDoseText.setText(getResources().getString(R.string.suggested_insulin_bolus));
        tvSlideOrTapText.setText(getResources().getString(R.string.suggested_insulin_bolus));
    }

    private void showSuggestedDoseText() {
        String suggInsulinUnitWasText = getResources().getString(R.string.suggested_insulin_bolus_was);
        String insulinUnitIntake = getResources().getString(R.string.chosen_insulin_bolus);

        // Reads calcInsulinDoseVal, so the caption always shows the calculated dose, e.g. "<was
        // text> 2.4 U", while the big number shows the edited one.
        tvSlideOrTapText.setText(suggInsulinUnitWasText + String.format(" %.1f", calcInsulinDoseVal) + " U");
        tvSuggestedDoseText.setText(insulinUnitIntake);
    }

    /**
     * Set current reading value
     */
    private void setCurrentReadingValue() {
        double currentBloodLevel = measure.getBlodSugarLevel();

        String glucoseUnits = new GlucoseUnitManager().getGlucoseUnit(getBaseContext());

        // The value is shown as stored, formatted by RoundNumberManager, next to the unit label
        // from GlucoseUnitManager.
        tvReadingValue.setText(new RoundNumberManager().format(currentBloodLevel));
        tvReadingValueUnit.setText(glucoseUnits);
    }

    /**
     * Start measure info screen
     **/
    public void onClickHowItWorks(View view) {
        // Has the public, View-parameter signature that an android:onClick layout attribute
        // requires.
        Intent measureInfo = new Intent(getBaseContext(), MeasureInfoWizardActivity.class);
        startActivity(measureInfo);
    }

    /**
     * Set activity list
     **/
    public void onClickAddActivity(View v) {
        startMyActivityIntent();
    }

    /**
     * Start my activity screen
     */
    private void startMyActivityIntent() {
        // initialize the Intent
        Intent activity = new Intent(getBaseContext(), MyActivitiesWizardActivity.class);
        // begin the second activity
        startActivityForResult(activity, REQUEST_CODE_ADD_ACTIVITY);
    }

    /**
     * Gets result from activity
     **/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the shared request code applies. The returned ids replace the
        // previous selection. setAddedUpdatedActivities runs first so that the percentage reads
        // the new list.
        if (requestCode == REQUEST_CODE_ADD_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                measure.setSelectedActivitiesIds(data.getIntegerArrayListExtra("activitiesIds"));
                setAddedUpdatedActivities();
                setActivitiesPercentage();
                showDefaultSuggestedDoseText();
            }
        }
    }

    /**
     * Adds and updates activities
     */
    private void setAddedUpdatedActivities() {
        ArrayList<Integer> activitiesIds = measure.getSelectedActivitiesIds();
        List<ActivityModel> activities = null;

        try {
            ActivityMapper mapper = new ActivityMapper(getApplicationContext());
            // If the query throws, activities stays null and is stored on measure as is.
            activities = mapper.getItemsById(activitiesIds);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        measure.setActivities(activities);

        // regenerate activity table
        checkAndGenerateActivityData();
        // recalculate insulin dose
        setSuggestedInsulinDose();
    }

    /**
     * Generates the activity table
     */
    private void checkAndGenerateActivityData() {
        generateActivitiesTable();
    }

    private void generateActivitiesTable() {
        // -1.0 is the same marker setChosenBolus writes for type 2 or non-diabetic users. The
        // table is told whether a real factor exists.
        boolean hasCorrectionFactor = measure.getCorrectionFactor() != -1.0;
        ActivityTableView activityTableView = new ActivityTableView(this,
                tableActivity,
                measure.getActivities(), true, hasCorrectionFactor);
        activityTableView.generate();
    }

    private boolean isEqualInsulinDose() {
        boolean isEqual = true;

        // Exact double comparison, so any successful plus or minus tap counts as a change. Even
        // plus followed by minus can leave a tiny difference.
        if (insulinDoseValue != calcInsulinDoseVal) {
            isEqual = false;
        }

        return isEqual;
    }

    /**
     * Builds the log. If that fails, log stays null, and verificationMeasureProcess closes the
     * screen with result 304.
     */
    private void setMeasureDataForAddToDb() {
        try {
            MeasureManager measureManager = new MeasureManager();
            // The chosen split is computed here from the calculated dose. acceptMeasure recomputes
            // it if the dose was edited or activities exist.
            log = measureManager.prepareMeasureDataToAdd(measure);

            // adds chosen bolus
            setChosenBolus();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves measurement
     **/
    private void acceptMeasure() {

        // Verification runs first, and saving stops if no log was prepared.
        verificationMeasureProcess();
        if (log == null) {
            return;
        }

        boolean isActivityAdded = measure.getActivities().size() > 0 ? true : false;
        String etNote = editNoteText.getText().toString();
        boolean isNoteAdded = !TextUtils.isEmpty(etNote) ? true : false;

        if (isNoteAdded) {
            // A note whose lowercase form contains the placeholder string is treated as no note,
            // so the placeholder itself is not saved.
            if (etNote.toLowerCase().contains(getString(R.string.add_a_note_placeholder))) {
                isNoteAdded = false;
            } else {
                isNoteAdded = true;
            }
        }

        // if changed during increment/decrement process
        if (!isEqualInsulinDose()) {
            // Writes the edited dose and re-splits it into correction and carbohydrate parts.
            log.setInsulinDose(insulinDoseValue);
            setChosenBolus();
        }

        // if has activities set suggested bolus and calc chosen bolus
        if (isActivityAdded) {
            // setSuggestedBolus runs before setChosenBolus. For type 2 or non-diabetic users, the
            // -1.0 markers therefore overwrite the freshly copied suggested values.
            log.setActivities(measure.getActivities());
            log.setInsulinDose(insulinDoseValue);

            setSuggestedBolus();
            setChosenBolus();
        }

        log.setHasActivities(isActivityAdded);

        if (isNoteAdded) {
            measure.setNotes(etNote);
            log.setNotes(etNote);
        }


        MeasureManager measureManager = new MeasureManager();
        // Date and time are set on the log before addMeasureData stores it.
        measureManager.setDateAndTime(measure, log);

        // The order matters: store first, then the past-entry toast (which reads measure), and
        // only then resetData, followed by the refresh event, the result and finish.
        addMeasureData();
        showSuccessNotificationIfAddedFromLog();
        new MeasurementLogic(measure).resetData();

        EventBus.getDefault().post(new MessageEvent(Const.REFRESH_HOME_SCREEN));
        setResult(RESULT_OK);
        finish();
    }

    private void writeBolusResultToLog() {
        // Joins the chosen, suggested and active correction values into one space-separated line
        // under the "Bolus calculated:" tag. The active correction value is read from
        // getBolusOnBoard.
        String msg = "ChosenCorrectionBolus: " + log.getChosenCorrectionBolus();
        String msg1 = "ChosenCarbohydratesBolus: " + log.getChosenCarbohydratesBolus();
        String ms2 = "SuggestedCorrectionBolus: " + log.getSuggestedCorrectionBolus();
        String msg3 = "SuggestedCarbohydratesBolus: " + log.getSuggestedCarbohydratesBolus();
        String msg4 = "ActiveCorrectionBolus: " + log.getBolusOnBoard();

        new LogManager().write("Bolus calculated:", msg + " " + msg1 + " " + ms2 + " " + msg3 + " " + msg4);
    }

    /**
     * Show notification when measure
     * was added for the past
     */
    private void showSuccessNotificationIfAddedFromLog() {
        if (measure.isAddedForPast()) {
            // Only entries made for the past get a toast, since for them the calling screen
            // differs from the live wizard flow that RESULT_OK returns to.
            new ToastManager().showSuccessInfo(getBaseContext(), getString(R.string.measurement_saved));
        }
    }

    /**
     * Adds measurement to database
     **/
    private void addMeasureData() {
        // Each bolus value is passed through roundToOneDecimal and written back to the log before
        // addAndAddActivity stores it.
        double suggestedCorrectionBolus = new RoundNumberManager().roundToOneDecimal(log.getSuggestedCorrectionBolus());
        double suggestedCarbohydratesBolus = new RoundNumberManager().roundToOneDecimal(log.getSuggestedCarbohydratesBolus());
        double chosenCorrectionBolus = new RoundNumberManager().roundToOneDecimal(log.getChosenCorrectionBolus());
        double chosenCarbohydratesBolus = new RoundNumberManager().roundToOneDecimal(log.getChosenCarbohydratesBolus());

        log.setSuggestedCorrectionBolus(suggestedCorrectionBolus);
        log.setSuggestedCarbohydratesBolus(suggestedCarbohydratesBolus);
        log.setChosenCorrectionBolus(chosenCorrectionBolus);
        log.setChosenCarbohydratesBolus(chosenCarbohydratesBolus);

        new MeasureManager().addAndAddActivity(getApplicationContext(), log);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation runs after super.onBackPressed, for both hardware back and the
        // toolbar back icon.
        new IntentTransitionAnimation(this).leftToRight();
    }

    /**
     * Clears the hint when the note text is the placeholder
     */
    public void onClickEditNotes(View view) {
        // Clears the hint only when the note text equals the placeholder, ignoring case.
        String notesText = editNoteText.getText().toString().toLowerCase();
        if (notesText.equalsIgnoreCase(getString(R.string.add_a_note_placeholder))) {
            editNoteText.setHint("");
        }
    }

    @Override
    public void setTableItemClick(ActivityModel item) {
        Intent foodIntent = new Intent(getBaseContext(), MyActivitiesWizardActivity.class);
        // The tapped activity is passed as the "activity" extra under the shared request code, so
        // the result is handled exactly like a new selection.
        foodIntent.putExtra("activity", item);
        startActivityForResult(foodIntent, REQUEST_CODE_ADD_ACTIVITY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setViewTextForPastMeasure() {
        if (measure.isAddedForPast()) {
            // Later plus or minus taps replace this past-entry caption through
            // showSuggestedDoseText.
            tvSuggestedDoseText.setText(getResources().getString(R.string.insulin_bolus_question_wizard_past));
            infoButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getInstance().trackScreenView(Const.RESULT);
        // This also runs on the first start, right after onCreate, so a missing log closes the
        // screen immediately.
        verificationMeasureProcess();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // When the activity returns from the stopped state, onRestart and then onResume both run,
        // so verification happens twice.
        verificationMeasureProcess();
    }

}
