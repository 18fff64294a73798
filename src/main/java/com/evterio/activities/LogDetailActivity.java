/*
 * Shows one day's glucose log as a wide, horizontally scrolling line chart, with a detail panel
 * for the selected measurement below it. onCreate builds the views, reads the day's
 * LogGroupItemModel from the intent and starts PrepareLogGraphAsync. That task groups the
 * measurements into time slots in the background, then draws the chart and, on any visit but the
 * first, scrolls to and shows the most recently added measure. Tapping a point shows that slot's
 * measure or, when the slot holds several, opens a picker whose choice comes back through the two
 * listener callbacks. Each shown measure reloads its activities, foods and meal from the database,
 * and note edits are written back before another measure is shown or on back, with measureItem,
 * measureLogItems and the static changedNotes map shared across these steps.
 */
package com.evterio.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.db.chart.OnEntryClickListener;
import com.db.chart.model.LineSet;
import com.db.chart.model.Point;
import com.db.chart.view.LineChartView;
import com.evterio.App;
import com.evterio.R;
import com.evterio.dataaccesslayer.ActivityMapper;
import com.evterio.dataaccesslayer.IngredientMapper;
import com.evterio.dataaccesslayer.MealMapper;
import com.evterio.dataaccesslayer.MeasureMapper;
import com.evterio.enums.GlucoseUnitType;
import com.evterio.helpermodels.LogGroupItemModel;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.EditTextManager;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.helpers.classes.LogManager;
import com.evterio.helpers.classes.PickerMeasureModel;
import com.evterio.helpers.classes.SharedPreferencesLogic;
import com.evterio.helpers.classes.StaticData;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.ActivityTableView;
import com.evterio.helpers.viewcomponents.IngredientTableView;
import com.evterio.helpers.viewcomponents.ListDialogFragment;
import com.evterio.helpers.viewcomponents.MyEditText;
import com.evterio.interfaces.ICustomDialogListener;
import com.evterio.interfaces.onSubmitIndexListener;
import com.evterio.managers.DiabetesTypeManager;
import com.evterio.managers.GlucoseUnitManager;
import com.evterio.managers.IngredientManager;
import com.evterio.managers.MeasureManager;
import com.evterio.managers.RoundNumberManager;
import com.evterio.ormmodels.ActivityModel;
import com.evterio.ormmodels.IngredientModel;
import com.evterio.ormmodels.MealModel;
import com.evterio.ormmodels.MeasureModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both dialog listener interfaces; each callback routes the chosen index to the same
 * selection logic.
 */
public class LogDetailActivity extends ActionBarActivity implements onSubmitIndexListener, ICustomDialogListener {

    private static final int INSULIN_BOLUS = R.id.activity_log_detail_insulin_bolus_layout;
    private TextView tvTitle, tvTime, tvGlucoseValue, tvGlucoseUnit, tvInsulinDose, tvCorrFactor, tvWhichMealTitle, tvSumOfCarbo,
            tvDeleteMeasure, tvCarboHydratesFactor, tvCorrectionBolusText, tvActivityNoneText;
    private MyEditText tvNotes;
    private LineChartView mLineChart;
    private TableLayout tableFoodDrink;
    private TableLayout tableActivities;
    private LinearLayout detailLogMeasureData;
    private RelativeLayout insulinBolusLayout, correctionFactorLayout;
    /**
     * Day group passed in the intent under the key "measure"; its log items are reversed in place
     * on arrival and are the input that PrepareLogGraphAsync groups into slots.
     */
    private LogGroupItemModel measureGroupedItem;
    /**
     * Measure shown in the detail panel; while the hour picker is open it holds the slot itself,
     * so the picker's index can be resolved against that slot's getGraphHourItems.
     */
    private MeasureModel measureItem;
    /**
     * One entry per chart time slot: index j is point j on the chart and label j of
     * getLogGraphYTimeData, and each entry's getGraphHourItems holds the measures in that slot.
     */
    private List<MeasureModel> measureLogItems;
    private ProgressBar progressBar;
    /**
     * Static map from measure id (Integer) to note text saved during this screen's session; init
     * replaces it with an empty map on each onCreate, and setLogNotes prefers it over the
     * measure's own notes, which a save does not update.
     */
    private static Map changedNotes = null;
    /**
     * Marks notes as needing a save; set by the TextWatcher, cleared after a save and after
     * setLogNotes fills the field.
     */
    private boolean isNotesChanged;
    private LinearLayout logHintLay;
    /**
     * Which bolus view the next tap on the bolus layout shows: 0 total, 1 correction, 2
     * carbohydrates, 3 suggested; the tap handler wraps 4 back to 0.
     */
    private int correctionBolusIndexes = 1;
    private ScrollView scrollView;
    private LinearLayout activityLayout;
    private HorizontalScrollView horizontalScrollView;
    private boolean isRefreshRequired; // refresh 'Logs' screen when isRefreshRequire=true
    private boolean isType1OrPregnancy; // type 1 or pregnancy diabetes


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_log);
        // Must run before getBundleData, which writes the day's date into the tvTitle found here.
        setCustomActionBar();
        init();
        getBundleData();
        // Started last because the task reads measureGroupedItem from getBundleData and the
        // progress bar from init; if no group was passed, its NullPointerException is caught and
        // logged and no chart is drawn.
        Utils.executeAsyncTask(new PrepareLogGraphAsync());
    }

    /**
     * Scroll to the position of the last added measurement (the last item in the item collection)
     */
    public void scrollToCurrentHour() {

        // On the first visit ever, only the hint is shown and the flag is stored, so no measure is
        // selected and the detail panel stays hidden until the user taps a point.
        boolean isNotFirstView = new SharedPreferencesLogic().getSharedPrefBool(this.getBaseContext(), "isNotFirstAccess", false);
        if (!isNotFirstView) {
            logHintLay.setVisibility(View.VISIBLE);
            new SharedPreferencesLogic().writeToSharedPrefsBool(this.getBaseContext(), "isNotFirstAccess", true);
        } else {

            // The last entry after MeasureManager's id sort supplies the start time from which the
            // scroll offset is computed, using the same width that setGraphWidth gave the chart.
            List<MeasureModel> tempMeasurements = measureGroupedItem.getLogItems();
            new MeasureManager().sortItemsAscById(tempMeasurements);
            String lastAddedMeasureDateTime = tempMeasurements.get(tempMeasurements.size() - 1).getStartDateTime();

            final int logPosition = new MeasureManager().getStartLogGraphPosition(getViewWidth(), lastAddedMeasureDateTime);
            horizontalScrollView.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // smoothScrollBy is relative, so logPosition is added to the view's current
                    // scroll position one second after this method runs.
                    horizontalScrollView.smoothScrollBy(logPosition, 0);
                }

            }, 1000);

            // fill graph data and measure info
            Utils.executeAsyncTask(new ShowLastAddedMeasureAsyncTask());

        }

    }

    @Override
    public void setOnDialogItemListener(int itemPosition) {

        // Same path as setOnSubmitListener: pending notes are saved, then the chosen measure of
        // the open slot is shown.
        setSelectedMeasureItem(itemPosition);
    }

    /**
     * Calculate the hour number and point to the last added measurement
     */
    private void showLastAddedMeasure() {

        // Walks slots from the end down to index 1 and keeps the first that holds any measure;
        // index 0 is never tested and serves as the default. With 24 slots and measures only in
        // slots 8 and 14, the loop stops at 14.
        int lastMeasureIndex = 0;
        for (int i = measureLogItems.size() - 1; i > 0; i--) {

            MeasureModel item = measureLogItems.get(i);
            if (item.getGraphHourItems().size() > 0) {
                lastMeasureIndex = i;
                break;
            }
        }

        // the last measurement in that hour
        int measureIntoHour = measureLogItems.get(lastMeasureIndex).getGraphHourItems().size() - 1;
        // Runs on a background thread and only assigns measureItem; the views are filled
        // afterwards in ShowLastAddedMeasureAsyncTask.onPostExecute.
        measureItem = (MeasureModel) measureLogItems.get(lastMeasureIndex).getGraphHourItems().get(measureIntoHour);

    }

    private void graphItemClickListener(int position) {

        // Must run before measureItem is replaced, because the save looks up the note's measure by
        // measureItem's id.
        checkAndUpdateLogNotes(); // handle notes update

        int measureIntoHour = measureLogItems.get(position).getGraphHourItems().size();
        // With several measures in the slot, measureItem becomes the slot so
        // setSelectedMeasureItem can resolve the picker's index against it; with exactly one, that
        // single entry (index 0) is shown directly.
        if (measureIntoHour > 1) {

            measureItem = measureLogItems.get(position);
            showHourMeasureItems(measureLogItems.get(position).getGraphHourItems());
        } else {
            measureItem = (MeasureModel) measureLogItems.get(position).getGraphHourItems().get(measureIntoHour - 1);
            setMeasureData();
        }

        // Also rebuilds the whole chart so the newly selected value and its food and activity
        // marks are drawn.
        setSelectedCircleValue();

    }

    /**
     * Rebuilds the chart from scratch, one point per slot; it runs on first load and again after
     * every selection through setSelectedCircleValue.
     */
    private void setLogViewGraph(List<MeasureModel> measureItems) {

        if (measureItems != null) {

            boolean isMmolLUnit = new GlucoseUnitManager().getUnitPosition() == GlucoseUnitType.MMOL_L.ordinal();
            mLineChart.reset();
            // graph range
            int step = setGraphRange();
            setGraphFoodAndActivityImages();

            List<String> logGlucoseValues = new ArrayList<>();
            LineSet data = new LineSet();

            // get the graph points
            for (int j = 0; j < measureItems.size(); j++) {

                MeasureModel measureItem = measureItems.get(j);
                // A fresh MeasureManager supplies the label array on each pass, and it must hold
                // at least as many labels as there are slots.
                String time = new MeasureManager().getLogGraphYTimeData()[j];

                int numOfDec = new GlucoseUnitManager().getUnitDecimals();
                double doubleVal = measureItem.getGlucoseLevel();
                // glucoseValue is only the caption: the stored level is treated as mmol/L and
                // converted when the user's unit is mg/dL, while the plotted y stays on the stored
                // scale.
                double glucoseValue = doubleVal;

                // convert to mg/dl
                if (!isMmolLUnit) {
                    glucoseValue = new GlucoseUnitManager().convertMmollToMgdl(glucoseValue);
                }

                String text = new RoundNumberManager().format(doubleVal);
                // The formatted level is parsed back with any decimal comma replaced by a point so
                // Float.valueOf accepts it: "5,5" becomes 5.5f.
                float floatVal = Float.valueOf(text.replace(",", "."));
                Point p = new Point(time, floatVal, new RoundNumberManager().format(glucoseValue, numOfDec));
                // These flags let the chart hide a point and draw the food and activity icons
                // decoded in setGraphFoodAndActivityImages.
                p.setHideOnGraph(measureItem.isHideOnGraph());
                p.setActivityAdded(measureItem.isHasActivities());
                p.setFoodAdded(measureItem.isHasIngredients());

                data.addPoint(p);
                // add glucose value
                logGlucoseValues.add(text);
            }

            data.setFill(false);
            data.setDots(true).setDotsColor(getResources().getColor(R.color.blue_new))
                    .setDotsRadius(5).setLineThickness(3).setLineColor(getResources().getColor(R.color.blue_new))
                    .setFillColor(Color.parseColor("#3388c6c3")).setDashed(false).setSmooth(false);

            mLineChart.addData(data);
            mLineChart.setGrid(true).setHorizontalGrid(true).show();

            // step comes from setGraphRange: 1 on the 16 scale, 2 on the 32 scale.
            mLineChart.setStep(step).setOnEntryClickListener(new OnEntryClickListener() {
                @Override
                public void onClick(int setIndex, int entryIndex) {

                    // entryIndex equals the slot index j used when the point was added, so it
                    // indexes measureLogItems directly.
                    mLineChart.setClickedCircleId(entryIndex);
                    mLineChart.show();

                    graphItemClickListener(entryIndex);
                }
            });

            mLineChart.setGlucoseUnit(new GlucoseUnitManager().getUnitPosition());

        }

    }

    /**
     * Food and activities images
     */
    private void setGraphFoodAndActivityImages() {

        /* draw food and activity images */
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 with inScaled off decodes each icon at the resource's own pixel size, without
        // density scaling or dithering; all four bitmaps are decoded again on every chart rebuild.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        options.inDither = false;

        Bitmap foodImage = BitmapFactory.decodeResource(getResources(), R.drawable.food_log, options);
        Bitmap activityImage = BitmapFactory.decodeResource(getResources(), R.drawable.activity_log, options);
        Bitmap selectedFoodImage = BitmapFactory.decodeResource(getResources(), R.drawable.food_selected_log, options);
        Bitmap selectedActivityImage = BitmapFactory.decodeResource(getResources(), R.drawable.activity_selected_log, options);

        mLineChart.setFoodImage(foodImage);
        mLineChart.setActivityImage(activityImage);
        mLineChart.setSelectedFoodImage(selectedFoodImage);
        mLineChart.setSelectedActivityImage(selectedActivityImage);

    }

    /**
     * Set the graph width (graph visual stack size)
     */
    private void setGraphWidth() {

        int defaultWidth = getViewWidth();
        int height = getViewHeight();

        // Fixes the chart at getViewWidth by getViewHeight pixels, wider than most screens.
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(defaultWidth, height);
        mLineChart.setLayoutParams(parms);

    }

    /**
     * Sets the chart's vertical scale and target-range band from the day's highest reading and the
     * user's range, returning the step that setLogViewGraph passes to the chart.
     */
    private int setGraphRange() {

        int step = 1;
        int maxAxisValue = 16;
        double maxGlucoseReading = new MeasureManager().getMaxGlucoseValueByItems(measureLogItems);
        // The user's range bounds are truncated to whole numbers: 7.8 becomes 7.
        int maxRange = (int) StaticData.getUserData().getRangeHigh();
        int minRange = (int) StaticData.getUserData().getRangeLow();

        // Readings above 16 switch to a 32 scale with step 2, and both range bounds are halved
        // with integer division; for example, a maximum of 18.2 with range 4 to 10 gives axis 32,
        // step 2 and bounds 5 and 2.
        if (maxGlucoseReading > maxAxisValue) {

            maxAxisValue = 32;
            step = 2;
            maxRange = maxRange / step;
            minRange = minRange / step;
        }

        // Adds four units of headroom, so the axis ends at 20 or 36.
        mLineChart.setMaxAxisValue(maxAxisValue + 4, step);
        mLineChart.setMaxMinRangeValues(maxRange, minRange);

        return step;

    }

    private int getViewWidth() {

        // The width is 2000 px, or 3000 px when Utils.isHoneyCombVersion is true, raised to the
        // display width if that is wider: a 1080 px screen gets 3000, a 3200 px screen gets 3200.
        int defaultWidth = 2000;
        boolean isHoneyCombAndNewestVersion = Utils.isHoneyCombVersion();
        final Display display = getWindowManager().getDefaultDisplay();
        if (isHoneyCombAndNewestVersion) {
            defaultWidth = 3000;
        }

        int displayWidth = display.getWidth();
        if (displayWidth > defaultWidth) {
            defaultWidth = displayWidth;
        }

        return defaultWidth;

    }

    private int getViewHeight() {

        // Starts at 490 px, becomes 45% of the display height on non-tablets when
        // Utils.isHoneyCombVersion is true, then is capped at half the display height: a 1920 px
        // phone gets 864 (under the 960 cap), and an 800 px tablet gets 400.
        int defaultHeight = 490;
        final Display display = getWindowManager().getDefaultDisplay();
        int displayHeight = display.getHeight();

        boolean isHoneyCombAndNewestVersion = Utils.isHoneyCombVersion();
        boolean isTablet = new DisplayChecker().isTablet(this);
        if (isHoneyCombAndNewestVersion && !isTablet) {
            defaultHeight = displayHeight * 45 / 100;
        }

        if (defaultHeight > (displayHeight / 2)) {
            defaultHeight = (displayHeight / 2);
        }

        return defaultHeight;

    }

    private void setCustomActionBar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.back);
        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setVisibility(View.GONE);
        tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
        setLeftIconListener(leftIcon);
    }

    private void setLeftIconListener(ImageView leftIcon) {
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Routed through onBackPressed so pending notes are saved and the result is set
                // just as with the hardware back key.
                LogDetailActivity.this.onBackPressed();

            }
        });
    }

    private void setNotesTextListener() {

        tvNotes.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only non-empty text sets the flag; erasing the field completely leaves the flag
                // unchanged.
                if (s.length() > 0) {
                    isNotesChanged = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void init() {

        mLineChart = (LineChartView) findViewById(R.id.linechart);
        tvTime = (TextView) findViewById(R.id.activity_log_detail_time);
        tvGlucoseValue = (TextView) findViewById(R.id.activity_log_detail_glucose_value);
        tvGlucoseUnit = (TextView) findViewById(R.id.activity_log_detail_glucose_unit);
        tvInsulinDose = (TextView) findViewById(R.id.activity_log_detail_insulin_dose_value);
        tvCorrFactor = (TextView) findViewById(R.id.activity_log_detail_corr_factor_value);
        tvWhichMealTitle = (TextView) findViewById(R.id.activity_log_detail_which_meal);
        tvSumOfCarbo = (TextView) findViewById(R.id.activity_log_detail_sum_carbo_value);
        tvNotes = (MyEditText) findViewById(R.id.activity_log_detail_notes_text);
        tvDeleteMeasure = (TextView) findViewById(R.id.activity_log_detail_delete);
        tvCarboHydratesFactor = (TextView) findViewById(R.id.activity_log_detail_carbohydrates_factor);
        tvCorrectionBolusText = (TextView) findViewById(R.id.activity_log_detail_insulin_dose_text);
        tvActivityNoneText = (TextView) findViewById(R.id.activity_log_detail_none_text);
        logHintLay = (LinearLayout) findViewById(R.id.activity_log_detail_hint);
        tableFoodDrink = (TableLayout) findViewById(R.id.activity_log_detail_table_food_drink);
        tableActivities = (TableLayout) findViewById(R.id.activity_log_detail_table_activities);
        scrollView = (ScrollView) findViewById(R.id.activity_log_detail_scrollview);
        detailLogMeasureData = (LinearLayout) findViewById(R.id.activity_log_detail_measure_data);
        activityLayout = (LinearLayout) findViewById(R.id.activity_log_detail_activity_layout);
        // The detail panel stays hidden until setMeasureData first shows a measure.
        detailLogMeasureData.setVisibility(View.GONE);
        insulinBolusLayout = (RelativeLayout) findViewById(R.id.activity_log_detail_insulin_bolus_layout);
        correctionFactorLayout = (RelativeLayout) findViewById(R.id.activity_log_detail_correction_factor_layout);
        setNotesTextListener();
        // Read once per onCreate; it gates the bolus, correction factor and carbohydrate ratio
        // views.
        isType1OrPregnancy = new DiabetesTypeManager().isType1OrPregnancyDiabetes();
        // Must follow the lookup of insulinBolusLayout above, because the listener is attached to
        // that view.
        setCorrectionBolusListener();
        setGraphWidth();
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.activity_detail_graph_horizontal_scrollview);
        changedNotes = new HashMap<>();
    }

    private void getBundleData() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // Missing extras or a missing "measure" entry leave measureGroupedItem null, which
            // makes PrepareLogGraphAsync fail and skip the chart.
            measureGroupedItem = (LogGroupItemModel) extras.getSerializable("measure");
            if (measureGroupedItem != null) {
                // reverse the item order
                Collections.reverse(measureGroupedItem.getLogItems());
                setMeasureDate();
            }

        }
    }

    private void setMeasureDate() {

        String measureDate = measureGroupedItem.getDate();
        tvTitle.setText(new ISO8601DateTimeLogic().getDateDayTextMonthNum(this.getBaseContext(), measureDate));
    }

    private void setMeasureData() {

        // add fadein animation
        Animation fadeInAnimation = AnimationUtils.loadAnimation(
                this.getBaseContext(), R.anim.fadein);
        detailLogMeasureData.startAnimation(fadeInAnimation);
        detailLogMeasureData.setVisibility(View.VISIBLE);

        logHintLay.setVisibility(View.GONE);

        // Order matters: setActivitiesTable loads the activity list that setFoodDrinkTable reads,
        // setFoodDrinkTable loads the food list that setMealData sums, and setFoodDrinkTable may
        // override the row colours set by setActivitiesTable.
        setLogTime();
        seGlucoseValue();
        setInsulinDose();
        setCorrectionFactor();
        setActivitiesTable();
        setFoodDrinkTable();
        setMealData();
        setLogNotes();

    }

    private void setLogNotes() {

        String notes = measureItem.getNotes();
        int measureId = measureItem.getMeasureId();
        String updatedNotes = "";
        // A note saved earlier in this session wins over measureItem's own notes: after measure
        // 7's note is changed to "walk" and another measure is viewed, returning to 7 shows "walk"
        // although the model still holds the old text.
        boolean hasNotesChanged = changedNotes.containsKey(measureId);
        if (hasNotesChanged) {
            // Finds the same entry that changedNotes.get(measureId) would.
            for (Object key : changedNotes.keySet()) {

                if ((Integer) key == measureId) {
                    updatedNotes = (String) changedNotes.get(key);
                    break;
                }
            }

            //check if the text not empty - set the text
            if (!TextUtils.isEmpty(updatedNotes)) {
                tvNotes.setText(updatedNotes);
            }

        }
        // The remaining cases: stored notes with no session edit are shown lower-cased with the
        // cursor at the end, and an empty note, stored or saved, clears the field and shows the
        // placeholder hint.
        if (!TextUtils.isEmpty(notes) && !hasNotesChanged) {
            // set notes to lower case text
            tvNotes.setText(notes.toLowerCase());
            // set cursor at the end of the text (after the text)
            new EditTextManager().setCursorAfterText(tvNotes);

        } else if (TextUtils.isEmpty(notes) && !hasNotesChanged) {

            tvNotes.setText("");
            tvNotes.setHint(getResources().getString(R.string.add_a_note_placeholder));
        } else if (TextUtils.isEmpty(updatedNotes) && hasNotesChanged) {

            tvNotes.setText("");
            tvNotes.setHint(getResources().getString(R.string.add_a_note_placeholder));
        }
        // text set here is not a user edit
        isNotesChanged = false;
    }

    private void setActivitiesTable() {

        List<ActivityModel> activities = null;

        try {
            // Reloaded from the database by measure id each time a measure is shown and stored on
            // measureItem, replacing what the passed model held.
            activities = new ActivityMapper(
                    getApplicationContext()).getMeasureActivities(measureItem.getMeasureId());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        measureItem.setActivities(activities);
        if (measureItem.getActivities().size() > 0) {

            activityLayout.setVisibility(View.VISIBLE);
            tvActivityNoneText.setVisibility(View.GONE);
            // if corr. factor is set (not -1) show activity table with corr factor field
            boolean isCorrectionBolusLayoutVisible = (measureItem.getCorrectionFactor() == -1) ? false : true;
            new ActivityTableView(getApplicationContext(), tableActivities, measureItem.getActivities(), false, isCorrectionBolusLayoutVisible).generate();

        } else {

            activityLayout.setVisibility(View.GONE);
            tvActivityNoneText.setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.activity_log_detail_notes_layout)).setBackgroundColor(getResources().getColor(R.color.gray_row));
            tvDeleteMeasure.setBackgroundColor(getResources().getColor(R.color.white_bg));

        }
    }

    private void setFoodDrinkTable() {

        List<IngredientModel> foodDrink = null;
        try {
            foodDrink = new IngredientMapper(
                    getApplicationContext()).getMeasureFoods(measureItem.getMeasureId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        measureItem.setFood(foodDrink);

        // Relies on setActivitiesTable having just loaded the activity list; calling this first
        // would read the passed model's list instead.
        int foodsSize = measureItem.getFood().size();
        int activitiessSize = measureItem.getActivities().size();

        // With food, the meal section shows and the stripes run activities white, notes gray,
        // delete white when activities exist, or notes white, delete gray when they don't.
        if (foodsSize > 0) {

            ((LinearLayout) findViewById(R.id.activity_log_detail_meal_layout)).setVisibility(View.VISIBLE);
            activityLayout.setBackgroundColor(getResources().getColor(R.color.white_bg));

            if (activitiessSize > 0) {

                ((LinearLayout) findViewById(R.id.activity_log_detail_notes_layout)).setBackgroundColor(getResources().getColor(R.color.gray_row));
                tvDeleteMeasure.setBackgroundColor(getResources().getColor(R.color.white_bg));
            } else {

                ((LinearLayout) findViewById(R.id.activity_log_detail_notes_layout)).setBackgroundColor(getResources().getColor(R.color.white_bg));
                tvDeleteMeasure.setBackgroundColor(getResources().getColor(R.color.gray_row));
            }

            new IngredientTableView(this, tableFoodDrink, measureItem.getFood(), false).generate();

        } else {

            ((LinearLayout) findViewById(R.id.activity_log_detail_meal_layout)).setVisibility(View.GONE);
            activityLayout.setBackgroundColor(getResources().getColor(R.color.gray_row));
            // Inside this branch foodsSize is 0, so only activities decide; with neither foods nor
            // activities, the colours set by setActivitiesTable stay.
            if (activitiessSize != 0 || foodsSize != 0) {

                ((LinearLayout) findViewById(R.id.activity_log_detail_notes_layout)).setBackgroundColor(getResources().getColor(R.color.white_bg));
                tvDeleteMeasure.setBackgroundColor(getResources().getColor(R.color.gray_row));
            }

        }
    }

    private void setMealData() {

        MealModel myMeal = null;
        try {
            // The meal is looked up by the measure's meal foreign key; the carbohydrate sum below
            // uses the food list loaded by setFoodDrinkTable.
            myMeal = new MealMapper(
                    getApplicationContext()).getById(measureItem.getMealFkId());
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        if (myMeal != null) {

            tvWhichMealTitle.setText(myMeal.getTitle());
            double sumOfIntakeCarbs = new IngredientManager().getSumOfIntakeCarbohydrates(measureItem.getFood());
            String formattedSumOfCarbohydrates = new RoundNumberManager().format(sumOfIntakeCarbs);
            tvSumOfCarbo.setText(formattedSumOfCarbohydrates);

            double correctionFactor = measureItem.getCorrectionFactor();
            // The insulin-to-carbohydrate ratio appears only for the flagged diabetes types and
            // when a correction factor is set; -1 means none was set.
            if (isType1OrPregnancy && correctionFactor != -1) {

                double carbohydratesFactorValue = myMeal.getCarbohydratesFactor();
                String carboFactor = getString(R.string.insulin_to_carbohydrate_ratio) + ": " + String.valueOf(carbohydratesFactorValue);
                tvCarboHydratesFactor.setText(carboFactor);
                tvCarboHydratesFactor.setVisibility(View.VISIBLE);
            } else {
                tvCarboHydratesFactor.setVisibility(View.GONE);
            }
        }
    }

    private void setCorrectionFactor() {

        // -1 marks a measure without a correction factor, and the same test gates the bolus layout
        // in setInsulinDose.
        if (measureItem.getCorrectionFactor() != -1 && isType1OrPregnancy) {

            correctionFactorLayout.setVisibility(View.VISIBLE);
            String formattedCorrectionFactor = new RoundNumberManager().format(measureItem.getCorrectionFactor());
            tvCorrFactor.setText(formattedCorrectionFactor);
        } else {
            correctionFactorLayout.setVisibility(View.GONE);
        }

    }

    private void setInsulinDose() {

        if (measureItem.getCorrectionFactor() != -1 && isType1OrPregnancy) {

            insulinBolusLayout.setVisibility(View.VISIBLE);
            showBolusSwitcher(getString(R.string.insulin_bolus), measureItem.getChosenCorrectionBolus() + measureItem.getChosenCarbohydratesBolus());
            // The total is already on screen, so the index is reset to 1 and the next tap shows
            // the correction bolus.
            correctionBolusIndexes = 1;
        } else {
            insulinBolusLayout.setVisibility(View.GONE);
        }

    }

    private void seGlucoseValue() {

        String glucoseValue = new GlucoseUnitManager().setGlucoseVal(measureItem.getGlucoseLevel());
        String glucoseUnit = new GlucoseUnitManager().getGlucoseUnit(this.getBaseContext());
        tvGlucoseValue.setText(glucoseValue);
        tvGlucoseUnit.setText(glucoseUnit);

    }

    private void setLogTime() {

        if (measureItem.getStartDateTime() != null) {

            String time = new ISO8601DateTimeLogic().getTimesFromDateTime(measureItem.getStartDateTime());
            String[] mealTypes = {getString(R.string.fasting_meal_short_description),
                    getString(R.string.before_meal_long_description),
                    getString(R.string.after_meal_long_description)};

            // getMealType must be 0 (fasting), 1 (before meal) or 2 (after meal) to index this
            // array.
            String mealType = mealTypes[measureItem.getMealType()];
            tvTime.setText(time + " - " + mealType);
        }

    }

    private void deleteLog() {

        // Pending note edits are not saved here; the measure is deleted and RESULT_OK tells the
        // caller to reload.
        new MeasureManager().delete(getApplicationContext(), measureItem, true);
        // set result to resume activity after delete
        setResult(RESULT_OK);
        finish();

    }

    // handle back button
    @Override
    public void onBackPressed() {

        // The save runs before the result check because a successful save is what sets
        // isRefreshRequired.
        checkAndUpdateLogNotes();
        if (isRefreshRequired) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();

    }

    private void alertDeleteLog() {

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.simple_delete))
                .setMessage(getString(R.string.delete_measurement_button_text))
                .setPositiveButton(getString(R.string.simple_delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Deletion runs only from the dialog's positive button, and deleteLog then
                        // finishes the activity.
                        deleteLog();

                    }
                })
                .setNegativeButton(getString(R.string.simple_cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Its public void (View) signature is the form Android requires for a layout's android:onClick
     * handler.
     */
    public void onClickDeleteMeasurement(View view) {

        alertDeleteLog();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        super.dispatchTouchEvent(event);
        // always report the event as not consumed
        return false;
    }

    private void showHourMeasureItems(List<MeasureModel> logs) {

        // The picker lists the slot's measures in the same order as measureItem's
        // getGraphHourItems, so the index it returns selects the matching measure.
        List<PickerMeasureModel> items = getGlucoseReadingByOneHour(logs);
        ListDialogFragment dialog = ListDialogFragment.newInstance();
        dialog.setListitems(items);
        dialog.setmListener(this);
        dialog.show(getSupportFragmentManager(), "measurePicker");

    }

    /**
     * Return the measures by one hour
     */
    private List<PickerMeasureModel> getGlucoseReadingByOneHour(List<MeasureModel> logs) {

        List<PickerMeasureModel> items = new ArrayList<>();
        int numOfDecimalPlaces = new GlucoseUnitManager().getUnitDecimals();
        for (int i = 0; i < logs.size(); i++) {

            double glucoseValue = new GlucoseUnitManager().getCorrectGlucoseValueByUnit(logs.get(i).getGlucoseLevel());
            String glucoseVal = new RoundNumberManager().format(glucoseValue, numOfDecimalPlaces);
            // Uses each measure's finish time, while the detail panel shows the start time.
            String dateTime = new ISO8601DateTimeLogic().getTimeFromString(logs.get(i).getFinishDateTime());
            String glucoseUnit = new GlucoseUnitManager().getGlucoseUnit(this.getBaseContext());
            items.add(new PickerMeasureModel(dateTime, glucoseVal, glucoseUnit));
        }

        return items;
    }

    @Override
    public void setOnSubmitListener(int position) {

        setSelectedMeasureItem(position);
    }

    private void setSelectedMeasureItem(int position) {

        checkAndUpdateLogNotes();
        try {

            // Resolves the picker index against the slot held in measureItem; any exception, such
            // as an index out of range, is printed and the current display kept.
            measureItem = (MeasureModel) measureItem.getGraphHourItems().get(position);
            setSelectedCircleValue();
            setMeasureData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void setSelectedCircleValue() {

        int numOfDecimalPlaces = new GlucoseUnitManager().getUnitDecimals();
        // The caption uses the user's unit and decimals, while setLogViewGraph is called again to
        // redraw the chart with this selection.
        double glucoseValue = new GlucoseUnitManager().getCorrectGlucoseValueByUnit(measureItem.getGlucoseLevel());
        mLineChart.setSelectedValue(new RoundNumberManager().format(glucoseValue, numOfDecimalPlaces));
        mLineChart.setSelectedValueHasFood(measureItem.isHasIngredients());
        mLineChart.setSelectedValueHasActivity(measureItem.isHasActivities());
        setLogViewGraph(measureLogItems);
    }

    /**
     * Check and update on DB log item notes before display different log
     * Updating log notes just a single action after user has changed the notes text
     */
    private void checkAndUpdateLogNotes() {

        if (isNotesChanged) {
            // A fresh copy of the measure is loaded by id and its notes are set there, rather than
            // on measureItem.
            MeasureModel fullLogItemData = new MeasureModel();

            int measureId = measureItem.getMeasureId();

            try {
                fullLogItemData = new MeasureMapper(getApplicationContext()).getLogById(measureId);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            String notes = tvNotes.getText().toString();


            if (fullLogItemData != null) {

                try {
                    // update notes in DB
                    fullLogItemData.setNotes(notes);
                    // After the update succeeds, the flag is cleared, a refresh of the calling
                    // screen is requested and the text is recorded in changedNotes so later
                    // redisplays show it; saving notes for measure 12 leaves changedNotes as {12:
                    // text}.
                    new MeasureManager().update(this.getBaseContext(), fullLogItemData, false);
                    isNotesChanged = false;
                    isRefreshRequired = true;
                    tvNotes.clearFocus();

                    //save changes in map
                    boolean isBeenChanged = changedNotes.containsKey(measureId);
                    if (isBeenChanged) {
                        changedNotes.remove(measureId);
                    }

                    changedNotes.put(measureId, notes);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

        }

    }

    /**
     * Listening to clicks on the correction bolus layout and switch between different correction bolus values by clicks
     */
    private void setCorrectionBolusListener() {

        insulinBolusLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps cycle the display: after setInsulinDose shows the total with index 1, taps
                // show correction (1), carbohydrates (2), suggested (3), then index 4 wraps to 0
                // and the total is shown again.
                if (correctionBolusIndexes == 4) {
                    correctionBolusIndexes = 0;
                }

                switch (correctionBolusIndexes) {

                    case 0:
                        showBolusSwitcher(getString(R.string.insulin_bolus), measureItem.getChosenCorrectionBolus() + measureItem.getChosenCarbohydratesBolus());
                        break;

                    case 1:
                        showBolusSwitcher(getString(R.string.correction_insulin_bolus), measureItem.getChosenCorrectionBolus());
                        break;

                    case 2:
                        showBolusSwitcher(getString(R.string.carbohydrates_insulin_bolus), measureItem.getChosenCarbohydratesBolus());
                        break;

                    case 3:
                        double suggestedInsulinBolus = measureItem.getSuggestedCorrectionBolus() + measureItem.getSuggestedCarbohydratesBolus();
                        showBolusSwitcher(getString(R.string.suggested_bolus), suggestedInsulinBolus);
                        break;
                }

                correctionBolusIndexes++;
            }
        });
    }

    private void showBolusSwitcher(String bolusText, double bolusValue) {

        tvCorrectionBolusText.setText(bolusText);
        boolean isCorrectionBolusReset = measureItem.isCorrectionBolusReset(); // check if correction bolus has been reset
        // Shows 0 when the value is negative or the correction bolus was reset: -0.5 is shown as
        // 0.
        double displayedBolus = bolusValue < 0 | isCorrectionBolusReset ? 0 : bolusValue;
        tvInsulinDose.setText(new RoundNumberManager().format(displayedBolus));

    }

    /**
     * Groups the day's measures into chart slots off the UI thread, showing the progress bar
     * meanwhile, then draws the chart and scrolls only when grouping succeeded.
     */
    private class PrepareLogGraphAsync extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(final Void... params) {

            boolean isSuccess = true;
            try {

                // Only a NullPointerException is caught, which covers a missing day group.
                measureLogItems = new MeasureManager().getGroupedMeasureForWholeDay(measureGroupedItem.getLogItems());
            } catch (NullPointerException ex) {
                isSuccess = false;
                new LogManager().writeError(LogDetailActivity.class.getName(), ex.getMessage());
            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(final Boolean isSuccess) {

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            if (isSuccess) {

                setLogViewGraph(measureLogItems);
                scrollToCurrentHour();
            }
        }

        @Override
        protected void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Picks the latest measure in the background, then fills the detail panel on the UI thread,
     * since only onPostExecute may touch views.
     */
    private class ShowLastAddedMeasureAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            showLastAddedMeasure();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            setMeasureData();
        }

    }

    @Override
    public void onResume() {

        super.onResume();
        // Records a screen view under Const.LOG_DETAIL each time the activity resumes.
        App.getInstance().trackScreenView(Const.LOG_DETAIL);
    }

}
