/*
 * Runs the first step of a measurement wizard, in which the user sets a blood glucose value with
 * plus and minus buttons, picks a meal type and, unless the user is type 2 or non-diabetic, a
 * correction factor. Every choice is written straight into the MeasurementModel held by App, which
 * the next steps read. From Honeycomb on, HorizontalPicker widgets are used; older devices get
 * text views driven by HorizontalSliderComponent and swipe listeners instead. The toolbar's next
 * icon opens the food step for BEFORE meals and the result step otherwise. A RESULT_OK or canceled
 * result from those steps is passed back up and closes this screen as well.
 */
package com.evterio.wizard;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.enums.MealType;
import com.evterio.helpermodels.GlucoseUnitModel;
import com.evterio.helpermodels.HorizontalSliderComponent;
import com.evterio.helpermodels.MeasurementModel;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.LogManager;
import com.evterio.helpers.classes.OnSwipeFactorsTouchListener;
import com.evterio.helpers.classes.OnSwipeTouchListener;
import com.evterio.helpers.classes.StaticData;
import com.evterio.helpers.viewcomponents.HorizontalNumberPicker;
import com.evterio.helpers.viewcomponents.HorizontalPicker;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.helpers.viewcomponents.MyUnitTextView;
import com.evterio.interfaces.ISwipeOptions;
import com.evterio.managers.CorrectionFactorManager;
import com.evterio.managers.DiabetesTypeManager;
import com.evterio.managers.GlucoseUnitManager;
import com.evterio.managers.MeasureManager;
import com.evterio.managers.MeasurementLogic;
import com.evterio.managers.RoundNumberManager;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.CorrectionFactorModel;
import com.evterio.ormmodels.UserModel;

import java.util.List;

public class ReadingWizardActivity extends ActionBarActivity implements ISwipeOptions, HorizontalPicker.OnItemClicked, HorizontalPicker.OnItemSelected, HorizontalNumberPicker.OnNumberItemSelected, HorizontalNumberPicker.OnNumberItemClicked
{
    private boolean isMmolL;
    private RelativeLayout oldCorrectionFactorControl;
    private RelativeLayout oldMealControl;
    private HorizontalPicker mealPicker;
    private HorizontalNumberPicker correctionFactorPicker;
    /**
     * Loaded from CorrectionFactorManager; picker, slider and stored indexes all point into this
     * list, so its order must not change after an index is stored.
     */
    private List<CorrectionFactorModel> correctionFactors;
    private ImageView leftIcon;
    private boolean isReading2in1Smart;
    private MeasurementModel measure;
    private GlucoseUnitModel unit;
    private HorizontalSliderComponent mealTypeWidget;
    private LinearLayout mealTypeLayout, corrFactorLayout;
    private OnSwipeTouchListener mealTypeSwipe;
    private MyTextView tvFasting, tvBefore, tvAfter;
    private MyUnitTextView tvBloodSugarUnit;
    private MyTextView tvCurrentGlucoseLevelText;
    private MyTextView tvBloodSugarLevel;
    private MyTextView tvMinRange;
    private MyTextView tvMaxRange;
    private MyTextView tvLeftCorFactor, tvRightCorFactor, tvCenterCorFactor;
    private SeekBar seekBarSugar;
    private MyTextView tvIncrementSugar, tvDecrementSugar;
    /**
     * Starts at -1 and is overwritten from the measure on every plus or minus click before it is
     * used.
     */
    private double seekBarValue = -1;
    private String[] mealItems;
    /**
     * Meal type index from MeasureManager that gives the initial selection of both meal controls.
     */
    private int assumedNextMealType;
    private boolean isFromReadingView;
    private boolean isFromLogView;
    private ScrollView scrollView;
    private HorizontalSliderComponent corrFactorWidget;
    /**
     * Set in init and again in showHideCorrectionFactors; when true no correction factor control
     * is shown.
     */
    private boolean isType2OrNoneDiabetic;
    /**
     * Request code for the food and result steps; onActivityResult reacts only to this code.
     */
    private static final int MEASURE_DONE = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Taken before the layout exists because both meal controls read it while the views are
        // built.
        assumedNextMealType = getAssumedNextMeasurementType();
        setUserData();
        // The measure must be fetched before loadLayout, since building the controls writes meal
        // type and correction factor into it.
        initMeasure();
        getBundleData();
        loadLayout();
        // Runs last because leftIcon and tvCurrentGlucoseLevelText exist only after loadLayout.
        setViewForPastMeasure();
    }

    private void setUserData()
    {
        UserModel userModel = new UserManager().get(getApplicationContext());
        StaticData.setUserData(userModel);
    }

    private void verificationMeasureProcess()
    {
        new MeasureManager().verificationMeasureProcess(this);
    }

    private void setViewForPastMeasure()
    {
        // For a measurement added for the past, only the left icon and the heading text change.
        if (measure.isAddedForPast()){
            leftIcon.setImageResource(R.drawable.back);
            String glucoseLevelWasText = getResources().getString(R.string.your_current_glucose_level_wizard);
            tvCurrentGlucoseLevelText.setText(glucoseLevelWasText);
        }
    }

    private void initMeasure()
    {
        measure = ((App) getApplicationContext()).getMeasure();
    }

    private void initReading()
    {
        // The unit must be loaded first, since showing the value reads its decimal count and the
        // plus and minus handlers read its limits and step.
        setCurrentGlucoseUnit();
        // Binds all views; every following call uses them.
        init();
        setSugarlBloodLevelNumber();
        setGlucoseUnits();
        checkAndroidVersionAndShowControl();
    }

    private void checkAndroidVersionAndShowControl()
    {
        // Factors are loaded before showHideCorrectionFactors, which branches on their count.
        getCorrectionFactors();
        showHideCorrectionFactors();
        // HONEYCOMB is API level 11; devices below it use the older swipe controls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            setMealItemsForNewHorizontalPicker();
            if (!isType2OrNoneDiabetic)
            {
                setCorrectionFactors();
            }
        } else
        {
            setMealPickerForOlderDevices();
            // The number picker is never used on older devices, even when factors exist.
            correctionFactorPicker.setVisibility(View.GONE);

            if (!isType2OrNoneDiabetic)
            {
                // With exactly one factor the control stays hidden, as showHideCorrectionFactors
                // already took index 0; with zero or several it is shown.
                if (correctionFactors.size() != 1)
                {
                    showhideCorrectionFactorLayoutGingerBreadPhones(View.VISIBLE);
                }
                // The slider covers one position per factor; setCorrFactorsItems does nothing when
                // the list is empty.
                corrFactorWidget = new HorizontalSliderComponent(correctionFactors.size());
                setCorrectionFactorGestureDetector();
            }
        }
    }

    private void setMealPickerForOlderDevices()
    {
        mealPicker.setVisibility(View.GONE);
        oldMealControl.setVisibility(View.VISIBLE);
        // One slider position per meal item, started at the assumed meal type.
        mealTypeWidget = new HorizontalSliderComponent(mealItems.length);
        mealTypeWidget.setSelectedIndex(assumedNextMealType);
        // Provisional value only: setMealItems, called next, derives the meal type from the slider
        // again.
        measure.setMealType(assumedNextMealType);
        setMealTypeGestureDetector();
        setMealItems();
    }

    private void showhideCorrectionFactorLayoutGingerBreadPhones(int visibleHide)
    {
        oldCorrectionFactorControl.setVisibility(visibleHide);
    }

    public void loadLayout()
    {
        // Must come before any findViewById call in setCustomActionBar and init.
        setContentView(R.layout.activity_reading_new);
        new DisplayChecker().setScreenOrientation(this);
        setCustomActionBar();
        initReading();
    }

    private void getBundleData()
    {
        Bundle extras = getIntent().getExtras();
        // Without extras all three flags keep their default false.
        if (extras != null)
        {
            isReading2in1Smart = extras.getBoolean("is2in1Reading", false);
            isFromReadingView = extras.getBoolean("isFromReading", false);
            isFromLogView = extras.getBoolean("isFromLog", false);
        }
    }

    private void setCustomActionBar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.back);
        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setImageResource(R.drawable.next);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.new_measurement));

        setLeftIconListener(leftIcon);
        setRightIconListener(rightIcon);
    }

    private void setLeftIconListener(ImageView leftIcon)
    {
        leftIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Goes through the override below, so leaving this way also plays the
                // left-to-right animation.
                onBackPressed();
            }
        });
    }

    private void setRightIconListener(ImageView rightIcon)
    {
        rightIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Rounds the value and picks the next step from the meal type; see
                // startFoodOrResult.
                startFoodOrResult();
            }
        });
    }

    private void setSeekBarRange()
    {
        isMmolL = (new GlucoseUnitManager().getUnitPosition() == 0) ? true : false;
        if (!isMmolL)
        {
            tvMinRange.setText(String.valueOf(unit.getMinValue()));
            tvMaxRange.setText(String.valueOf(unit.getMaxValue()));
        }
    }

    private void getCorrectionFactors()
    {
        correctionFactors = new CorrectionFactorManager().getCorrectionFactors(getApplicationContext());
    }

    private void setCorrectionFactors()
    {
        // Sorting happens before the labels are built, so picker position i matches
        // correctionFactors.get(i) in setCorrectionFactor.
        new CorrectionFactorManager().sortItemsAscByValue(correctionFactors);
        setCorrectionFactorItems(correctionFactors);
    }

    private void setCorrectionFactorItems(List<CorrectionFactorModel> items)
    {
        String[] correctionFactorItems = new String[items.size()];

        for (int i = 0; i < items.size(); i++)
        {
            correctionFactorItems[i] = String.valueOf(items.get(i).getCorrectionValue());
        }
        correctionFactorPicker.setValues(correctionFactorItems);

        // Restores the index kept in the measure, and setCorrectionFactor writes that factor's
        // value back into it.
        int correctionFactorIndex = measure.getCorrectionFactorIndex();
        correctionFactorPicker.setSelectedItem(correctionFactorIndex);
        setCorrectionFactor(correctionFactorIndex);
    }

    private void showHideCorrectionFactors()
    {
        int factorsSize = correctionFactors.size();
        isType2OrNoneDiabetic = new DiabetesTypeManager().isType2OrNoneDiabetic();

        // A single factor needs no choice: it is hidden and index 0 is stored. With zero factors
        // for a type 1 user, nothing is hidden here.
        if (factorsSize == 1 && !isType2OrNoneDiabetic)
        {
            corrFactorLayout.setVisibility(View.GONE);
            oldCorrectionFactorControl.setVisibility(View.GONE);
            setCorrectionFactor(0);
            fillMealTypeLayoutOnBottom();

        } else if (isType2OrNoneDiabetic)
        {
            corrFactorLayout.setVisibility(View.GONE);
            oldCorrectionFactorControl.setVisibility(View.GONE);
            // -1.0 is stored as the correction factor whenever the factor control is dropped for
            // type 2 or non-diabetic users.
            measure.setCorrectionFactor(-1.0);
            fillMealTypeLayoutOnBottom();
        }
    }

    private void fillMealTypeLayoutOnBottom()
    {
        // With height 0 and weight 2 the meal layout gets its height from its weight share,
        // filling the space the hidden factor control leaves.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2.0f);
        mealTypeLayout.setLayoutParams(layoutParams1);
    }

    public void init()
    {
        // Array positions are used directly as meal type values in setMealItemByIndex, so this
        // order has to follow the MealType ordinals.
        mealItems = new String[]{
                getString(R.string.fasting_meal_short_description).toUpperCase(),
                getString(R.string.before_meal_short_description).toUpperCase(),
                getString(R.string.after_meal_short_description).toUpperCase()
        };
        tvCurrentGlucoseLevelText = (MyTextView) findViewById(R.id.activity_reading_new_your_current_text);
        tvBloodSugarLevel = (MyTextView) findViewById(R.id.activity_reading_new_blood_sugar_value);
        tvBloodSugarUnit = (MyUnitTextView) findViewById(R.id.activity_reading_new_blood_unit);
        seekBarSugar = (SeekBar) findViewById(R.id.activity_reading_new_seekbar);
        tvFasting = (MyTextView) findViewById(R.id.activity_reading_new_fasting);
        tvBefore = (MyTextView) findViewById(R.id.activity_reading_new_before);
        tvAfter = (MyTextView) findViewById(R.id.activity_reading_new_after);
        tvIncrementSugar = (MyTextView) findViewById(R.id.activity_reading_new_increment_sugar_value);
        tvDecrementSugar = (MyTextView) findViewById(R.id.activity_reading_new_decrement_sugar_value);
        tvMinRange = (MyTextView) findViewById(R.id.activity_reading_new_min_seekbar_value);
        tvMaxRange = (MyTextView) findViewById(R.id.activity_reading_new_max_seekbar_value);
        setIncrementListener();
        setDecrementListener();
        scrollView = (ScrollView) findViewById(R.id.activity_reading_new_scrollview);
        scrollView.requestDisallowInterceptTouchEvent(false);
        tvLeftCorFactor = (MyTextView) findViewById(R.id.activity_reading_corr_factor_left);
        tvRightCorFactor = (MyTextView) findViewById(R.id.activity_reading_corr_factor_right);
        tvCenterCorFactor = (MyTextView) findViewById(R.id.activity_reading_corr_factor_center);
        mealTypeLayout = (LinearLayout) findViewById(R.id.activity_reading_meal_layout);
        corrFactorLayout = (LinearLayout) findViewById(R.id.activity_reading_correctin_factor_layout);
        correctionFactorPicker = (HorizontalNumberPicker) findViewById(R.id.activity_wizard_correction_factor_picker);
        correctionFactorPicker.setOnItemClickedListener(this);
        correctionFactorPicker.setOnItemSelectedListener(this);
        mealPicker = (HorizontalPicker) findViewById(R.id.activity_wizard_meal_picker);
        mealPicker.setOnItemClickedListener(this);
        mealPicker.setOnItemSelectedListener(this);
        oldCorrectionFactorControl = (RelativeLayout) findViewById(R.id.activity_reading_old_correction_factor_control);
        oldMealControl = (RelativeLayout) findViewById(R.id.activity_reading_old_meal_control);
        // Needed here as well, because checkAndroidVersionAndShowControl reads the flag after
        // showHideCorrectionFactors sets it again.
        isType2OrNoneDiabetic = new DiabetesTypeManager().isType2OrNoneDiabetic();
    }

    private void setDecrementListener()
    {
        tvDecrementSugar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts from the value in the measure, so the field only holds the result of the
                // last step.
                seekBarValue = measure.getBlodSugarLevel();
                double decrementVal = unit.getIncrementValue();
                // The comparison is strict, so the minimum itself is never reached: with a minimum
                // of 20 and a step of 1, a value of 21 gives 20, which is not above 20, and stays
                // 21.
                if (seekBarValue - decrementVal > unit.getMinValue())
                {
                    seekBarValue = seekBarValue - decrementVal;
                    measure.setBlodSugarLevel(seekBarValue);
                    setSugarlBloodLevelNumber();
                }
            }
        });
    }


    private void setIncrementListener()
    {
        tvIncrementSugar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                seekBarValue = measure.getBlodSugarLevel();
                double incrementVal = unit.getIncrementValue();
                // Unlike decrement, the maximum can be reached exactly: with a maximum of 600 and
                // a step of 1, 599 becomes 600.
                if (seekBarValue + incrementVal <= unit.getMaxValue())
                {
                    seekBarValue = seekBarValue + incrementVal;
                    measure.setBlodSugarLevel(seekBarValue);
                    setSugarlBloodLevelNumber();
                }
            }
        });
    }


    private void setCurrentGlucoseUnit()
    {
        unit = new GlucoseUnitManager().getCurrentGlucoseUnit();
        // Each time the screen is built, the shared default blood level is reset to this unit's
        // default.
        StaticData.currentBloodLevel = unit.getDefaultValue();
    }

    private void setGlucoseUnits()
    {
        String glucoseUnit = new GlucoseUnitManager().getGlucoseUnit(getBaseContext());
        tvBloodSugarUnit.setText(glucoseUnit);
    }

    private void setSugarlBloodLevelNumber()
    {
        // The shown value uses the unit's number of decimals, while the measure keeps the
        // unrounded double.
        int decDot = unit.getNumOfDecimalDot();
        double currentGlucoseValue = measure.getBlodSugarLevel();
        String sugarLevel = new RoundNumberManager().format(currentGlucoseValue, decDot);
        tvBloodSugarLevel.setText(sugarLevel);
    }

    private void startFoodView()
    {
        startActivity(FoodWizardActivity.class);
    }

    private void startFoodOrResult()
    {
        // Rounding happens before leaving, so the following steps read the rounded value.
        roundBloodSugarLevelNumber();
        // Only a BEFORE meal asks for food. Any other meal type clears food data, so food entered
        // on an earlier pass does not reach the result.
        if (measure.getMealType() == MealType.BEFORE.ordinal())
        {
            startActivity(FoodWizardActivity.class);
        } else
        {
            new MeasurementLogic(measure).resetFoodData();
            startActivity(ResultWizardActivity.class);
        }
    }

    private void roundBloodSugarLevelNumber()
    {
        double glucoseReading = measure.getBlodSugarLevel();
        measure.setBlodSugarLevel(new RoundNumberManager().round(glucoseReading));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    private void startActivity(Class<?> klass)
    {
        Intent activity = new Intent(this, klass);
        // Started for a result so that completing or canceling a later step can close this screen
        // too.
        startActivityForResult(activity, MEASURE_DONE);
        // The transition is applied right after the start call so it plays with the new screen.
        new IntentTransitionAnimation(this).rightToLeft();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MEASURE_DONE)
        {
            // RESULT_OK and the canceled code are passed on to this activity's caller before
            // finishing, so the whole wizard closes. Any other result, such as pressing back,
            // keeps this screen open.
            if (resultCode == RESULT_OK)
            {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == Const.RESULT_MEASURE_CANCELED)
            {
                setResult(Const.RESULT_MEASURE_CANCELED);
                finish();
            }
        }
    }

    private void setCorrectionFactor(int position)
    {
        // On an empty list the measure is left unchanged; otherwise position must lie within the
        // list.
        if (correctionFactors.size() != 0)
        {
            measure.setCorrectionFactor(correctionFactors.get(position).getCorrectionValue());
            measure.setCorrectionFactorIndex(position);
        }
    }

    private void setMealTypeGestureDetector()
    {
        // This activity is passed as the swipe target, so swipes on the meal layout arrive in
        // onSwipeLeft and onSwipeRight.
        mealTypeSwipe = new OnSwipeTouchListener(this, getBaseContext());
        mealTypeLayout.setOnTouchListener(mealTypeSwipe);
        setMealItems();
    }

    private void setMealItems()
    {
        // The meal type is set from the neighbours: BEFORE by default, FASTING when there is no
        // left neighbour (index below zero) and AFTER when the right index equals the item count;
        // a missing neighbour shows empty text.
        tvBefore.setText(mealItems[mealTypeWidget.getCenterPositionIndex()]);
        measure.setMealType(MealType.BEFORE.ordinal());

        if (mealTypeWidget.getLeftPositionIndex() < 0)
        {
            tvFasting.setText("");
            measure.setMealType(MealType.FASTING.ordinal());
        } else
        {
            tvFasting.setText(mealItems[mealTypeWidget.getLeftPositionIndex()]);
        }

        if (mealTypeWidget.getRightPositionIndex() == mealItems.length)
        {
            tvAfter.setText("");
            measure.setMealType(MealType.AFTER.ordinal());
        } else
        {
            tvAfter.setText(mealItems[mealTypeWidget.getRightPositionIndex()]);
        }
        // The text is always the centre item, whichever type was chosen above.
        measure.setMealTypeText(mealItems[mealTypeWidget.getCenterPositionIndex()]);
    }

    private void setMealItemsForNewHorizontalPicker()
    {
        mealPicker.setValues(mealItems);
        // Selection is set from the assumed type and then read back from the measure, so the
        // picker and measure agree before setMealItemByIndex stores the text.
        measure.setMealType(assumedNextMealType);
        mealPicker.setSelectedItem(assumedNextMealType);

        int mealTypeIndex = measure.getMealType();
        mealPicker.setSelectedItem(mealTypeIndex);
        setMealItemByIndex(mealTypeIndex);
    }

    private void setMealItemByIndex(int index)
    {
        measure.setMealType(index);
        // Index and meal type share one numbering, so index 2 stores meal type 2 together with the
        // third label.
        measure.setMealTypeText(mealItems[index]);
        measure.setMealType(index);
    }

    /**
     * OnClick RIGHT/LEFT ITEM
     **/
    public void onClickRightItem(View view)
    {
        // Tapping the right neighbour acts like a left swipe and moves it into the centre.
        setSwipeLeft();
    }

    private void setSwipeLeft()
    {
        // Stops when the left swipe counter reaches its maximum, so the centre never moves past
        // the last item.
        if (mealTypeWidget.getLeftSwipeCounter() != mealTypeWidget.getMaxLeftSwipe())
        {
            mealTypeWidget.incrementPositions();
            setMealItems();
        }
    }

    public void onClickLeftItem(View view)
    {
        // Tapping the left neighbour acts like a right swipe.
        setSwipeRight();
    }

    private void setSwipeRight()
    {
        // Stops at the maximum right swipe count, so the centre never moves before the first item.
        if (mealTypeWidget.getRightSwipeCounter() != mealTypeWidget.getMaxRightSwipe())
        {
            mealTypeWidget.decrementPositions();
            setMealItems();
        }
    }

    @Override
    public void onSwipeRight()
    {
        setSwipeRight();
    }

    @Override
    public void onSwipeLeft()
    {
        setSwipeLeft();
    }

    private void setCorrectionFactorGestureDetector()
    {
        // A separate listener sends swipes on the factor layout to the factor slider, keeping them
        // apart from the meal swipes this activity receives.
        corrFactorLayout.setOnTouchListener(new OnSwipeFactorsTouchListener(getBaseContext())
        {
            @Override
            public void onSwipeRight()
            {
                setFactorsSwipeRight();
            }

            @Override
            public void onSwipeLeft()
            {
                setFactorsSwipeLeft();
            }
        });
        // Fills the three factor labels and stores the centre factor right away.
        setCorrFactorsItems();
    }

    private void setCorrFactorsItems()
    {
        // The type check is repeated here; the local variable hides the field of the same name.
        boolean isType2OrNoneDiabetic = new DiabetesTypeManager().isType2OrNoneDiabetic();
        if (!isType2OrNoneDiabetic)
        {
            String leftCorrFactor = "", rightCorrFactor = "", centerCorrFactor = "";
            int correctionFactorSize = correctionFactors.size();

            if (correctionFactorSize > 0)
            {
                // A left index below zero means the centre is the first factor, so the left label
                // stays empty; the same holds on the right when its index equals the list size.
                if (corrFactorWidget.getLeftPositionIndex() >= 0)
                {
                    leftCorrFactor = String.valueOf(correctionFactors.get(corrFactorWidget.getLeftPositionIndex()).getCorrectionValue());
                }

                centerCorrFactor = String.valueOf(correctionFactors.get(corrFactorWidget.getCenterPositionIndex()).getCorrectionValue());

                if (corrFactorWidget.getRightPositionIndex() != correctionFactors.size())
                {
                    rightCorrFactor = String.valueOf(correctionFactors.get(corrFactorWidget.getRightPositionIndex()).getCorrectionValue());
                }

                tvCenterCorFactor.setText(centerCorrFactor);
                tvLeftCorFactor.setText(leftCorrFactor);
                tvRightCorFactor.setText(rightCorrFactor);
                // The factor in the centre is the one stored in the measure.
                setCorrectionFactor(corrFactorWidget.getCenterPositionIndex());
            }
        }
    }

    public void onClickRightCorrFactor(View view)
    {
        // Tapping the right factor moves it into the centre, as with the meal labels.
        setFactorsSwipeLeft();
    }

    public void onClickLeftCorrFactor(View view)
    {
        setFactorsSwipeRight();
    }

    private void setFactorsSwipeLeft()
    {
        // Same bounds rule as the meal slider, applied to the factor slider.
        if (corrFactorWidget.getLeftSwipeCounter() != corrFactorWidget.getMaxLeftSwipe())
        {
            corrFactorWidget.incrementPositions();
            setCorrFactorsItems();
        }
    }

    private void setFactorsSwipeRight()
    {
        if (corrFactorWidget.getRightSwipeCounter() != corrFactorWidget.getMaxRightSwipe())
        {
            corrFactorWidget.decrementPositions();
            setCorrFactorsItems();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The animation is set after super, which finishes the activity.
        new IntentTransitionAnimation(this).leftToRight();
    }

    @Override
    public void onItemClicked(int index)
    {
        // Both clicking and scrolling the meal picker go to the same setter, so the measure
        // follows either one.
        setMealItemByIndex(index);
    }

    @Override
    public void onItemSelected(int index)
    {
        setMealItemByIndex(index);
    }

    @Override
    public void onNumberItemClicked(int index)
    {
        // Clicking and scrolling the factor picker both store that factor.
        setCorrectionFactor(index);
    }

    @Override
    public void onNumberItemSelected(int index)
    {
        setCorrectionFactor(index);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        App.getInstance().trackScreenView(Const.NEW_MEASUREMENT);
        // Verification runs on every resume. After a restart, onRestart runs it too and onResume
        // follows, so it runs twice.
        verificationMeasureProcess();
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        verificationMeasureProcess();
    }

    public void onClickBack(View view)
    {
        onBackPressed();
    }

    public void onClickNext(View view)
    {
        // Unlike the toolbar's next icon, this opens the food step without rounding the value or
        // checking the meal type.
        startFoodView();
    }

    private int getAssumedNextMeasurementType()
    {
        int mealType = new MeasureManager().getAssumedNextMeasurementType(this);
        // The assumed meal type is written to the log before it is returned.
        new LogManager().write("MealType", String.valueOf(mealType));
        return mealType;
    }
}
