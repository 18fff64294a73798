/*
 * Runs the food step of a measurement wizard. The user picks which meal this is, adds foods and
 * drinks, chooses how long after the bolus they will eat, and then moves on to the result step.
 * Every choice is written into the MeasurementModel that init takes from the App, so the screens
 * before and after this one read the same object. The meal list loads on a background AsyncTask,
 * and when it finishes it fills the meal picker. Child activities (food picker, carbohydrate
 * factor, result) report back through onActivityResult, which updates the model, redraws the food
 * table, or closes this screen and passes the result up.
 */
package com.evterio.wizard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.adapters.MealTypePagerAdapter;
import com.evterio.dataaccesslayer.IngredientMapper;
import com.evterio.dataaccesslayer.MealMapper;
import com.evterio.enums.MealType;
import com.evterio.helpermodels.HorizontalSliderComponent;
import com.evterio.helpermodels.MeasurementModel;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.OnSwipeTouchListener;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.HorizontalPicker;
import com.evterio.helpers.viewcomponents.IngredientTableView;
import com.evterio.helpers.viewcomponents.MyButton;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.helpers.viewcomponents.PagerContainer;
import com.evterio.helpers.viewcomponents.WarningTextManager;
import com.evterio.helpers.viewcomponents.WhenWillYouEatTable;
import com.evterio.interfaces.ICustomDialogListener;
import com.evterio.interfaces.IFoodTableItemListener;
import com.evterio.interfaces.ISwipeOptions;
import com.evterio.managers.DiabetesTypeManager;
import com.evterio.managers.IngredientManager;
import com.evterio.managers.MealManager;
import com.evterio.managers.MeasureManager;
import com.evterio.managers.MeasurementLogic;
import com.evterio.managers.RoundNumberManager;
import com.evterio.ormmodels.IngredientModel;
import com.evterio.ormmodels.MealModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as listener for eat-time table choices, swipe gestures on the meal slider, taps on food
 * table rows, and both selection and click events of the horizontal meal picker.
 */
public class FoodWizardActivity extends ActionBarActivity implements ICustomDialogListener, ISwipeOptions, IFoodTableItemListener, HorizontalPicker.OnItemSelected, HorizontalPicker.OnItemClicked
{
    /**
     * Request codes let onActivityResult tell which child activity returned: adding foods, setting
     * a meal's carbohydrate factor, the result screen (MEASURE_DONE) and editing foods.
     */
    private static final int REQUEST_CODE_ADD_FOOD = 500;
    private static final int REQUEST_CODE_SET_CARBO_FACTOR = 600;
    private static final int MEASURE_DONE = 400;
    private static final int REQUEST_CODE_EDIT_FOOD = 1003;
    private TextView mealLeftItem;
    private TextView mealCenterItem;
    private TextView mealRightItem;
    private TableLayout table;
    /**
     * Eat-time labels from zero to forty-five minutes after the bolus; the position in this array
     * is the whenWillYouEatIndex stored in the measure, so the order must not change.
     */
    private String[] items;

    private RelativeLayout whichMealLayout;
    /**
     * Records whether the eat-time choice table is open; showHideWhenWillYouEatTable flips it and
     * swaps which of the two eat-time layouts is visible.
     */
    private boolean isVisibleWhenYouEat;
    private RelativeLayout eatTimeLayout;
    private LinearLayout eatTimeTableLayout;
    private ImageView addFoodImage;
    private RelativeLayout foodDrinkLayout;
    private View divider;
    private View dividerBlack;
    private RelativeLayout ohFactorsLayout;
    private View ohaDivider;

    /**
     * Assigned on the background thread in doInBackground and read on the UI thread; it stays null
     * until loading ends, which is why setMealToMeasure ignores calls made before then.
     */
    private List<MealModel> meals;
    private PagerContainer pagerContainer;
    private ViewPager mealTypeViewPager;
    private MealTypePagerAdapter mealPagerAdapter;
    private HorizontalSliderComponent whichMealWidget;
    private OnSwipeTouchListener whichMealListener;
    private MyButton btnSkipOrNext;
    private ScrollView scrollView;
    /**
     * Set in checkAndSetViewForNoneDiabetic; when true the eat-time row is hidden and
     * checkSelectedCarbohydratesFactor never opens the carbohydrate factor screen.
     */
    private boolean isType2OrNoneDiabetic;
    private LinearLayout whichMealLayoutNew;
    /**
     * Uppercased meal titles in the same order as meals, so picker index i always refers to
     * meals.get(i).
     */
    private String[] mealItems;
    private HorizontalPicker mealPicker;
    private TableLayout tableFoodNdDrink;
    /**
     * Wizard-wide model held by the App; this screen stores the meal, foods, carbohydrate sum and
     * eat time in it.
     */
    private MeasurementModel measure;
    private MyTextView tvAddFoodDrink;
    private MyTextView tvSumOfGrams;
    private MyTextView tvEatTime;
    private MyTextView tvWhichMealIsThis;
    private MyTextView tvWhatWillYouEat;
    private MyTextView tvTableWhenWillYouEat;
    private MyTextView tvWhenWillYouEat;
    private MyTextView tvOhFactor;
    private MyTextView tvOhaFactorText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_food_new);

        // Must run first: every later step uses the views and the measure that init looks up.
        init();

        // Starts loading in the background; the remaining setup runs at once, and the meal picker
        // is filled later in onPostExecute.
        new GetAndSetMyMealsAsync().execute();

        // Draws the food table from foods already in the measure, so returning to this step shows
        // earlier selections.
        checkAndGenerateFoodDrinkData();

        // Hides the OHA factor views on every start, whatever the diabetes type.
        showHideOhaLayout ();

        // Builds the eat-time table with the stored index, replacing the default text set in init.
        generateWhenWillYouEatTable();

        setCustomActionBar();

        checkAndSetViewForNoneDiabetic ();

        // Switches the question texts to past tense when the measure is being entered for the
        // past.
        setViewTextForPastMeasure ();
    }

    private void verificationMeasureProcess()
    {
        // Called from both onResume and onRestart; the check itself is done by MeasureManager,
        // which receives this activity.
        new MeasureManager().verificationMeasureProcess(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        App.getInstance().trackScreenView(Const.FOOD);

        verificationMeasureProcess();
    }

    /**
     * Reads meals from the database off the UI thread and hands the list to setMealsItems on the
     * UI thread.
     */
    private class GetAndSetMyMealsAsync extends AsyncTask<Void, Void, List<MealModel>>
    {
        public GetAndSetMyMealsAsync()
        {
        }

        @Override
        protected List<MealModel> doInBackground(Void... params)
        {
            // Writes the field directly as well as returning it, so setMealToMeasure can find the
            // list by the time onPostExecute runs.
            meals = getMyMealsData();
            return meals;
        }

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected void onPostExecute(List<MealModel> result)
        {
            // A null result leaves the picker unfilled and no meal set in the measure.
            if (result != null)
            {
                setMealsItems(result);
            }
        }
    }

    /**
     * A tap and a scroll selection both lead to the same meal index being written into the
     * measure.
     */
    @Override
    public void onItemClicked(int index)
    {
        setMealToMeasure(index);
    }

    @Override
    public void onItemSelected(int index)
    {
        setMealToMeasure(index);
    }

    /**
     * Skips adding foods. With foods present the measurement is marked as before a meal; with
     * none, ingredient data is cleared and the meal type comes from MeasureManager's guess of the
     * next measurement. Both paths then go through the carbohydrate factor check.
     */
    public void onClickSkip (View view)
    {
        int foodsCount = getAddedIngredientsCount();
        String[] mealItems;
        int mealType;

        if (foodsCount > 0)
        {
            // Ordinal and text come from the same enum constant, so the stored type and its label
            // agree.
            measure.setMealType(MealType.BEFORE.ordinal());
            measure.setMealTypeText(MealType.BEFORE.toString());
        }
        else
        {
            new MeasurementLogic(measure).resetIngredientData();

            // The guessed type is used as an index into these three labels (fasting, before,
            // after), so it must be 0, 1 or 2; for example, 2 stores the short after-meal
            // description.
            mealItems = new String[]{getString(R.string.fasting_meal_short_description), getString(R.string.before_meal_short_description), getString(R.string.after_meal_short_description)};
            mealType = new MeasureManager().getAssumedNextMeasurementType(getBaseContext());
            measure.setMealType(mealType);
            measure.setMealTypeText(mealItems[mealType]);
        }

        checkSelectedCarbohydratesFactor();
    }

    public void onClickBack (View view)
    {
        onBackPressed();
    }

    /**
     * Builds the display strings in list order, keeping picker positions aligned with meals
     * indices.
     */
    private void setMealsItems(List<MealModel> mealListItem)
    {
        mealItems = new String[mealListItem.size()];

        for (int i = 0; i < mealListItem.size(); i++)
        {
            mealItems[i] = mealListItem.get(i).getTitle().toUpperCase();
        }

        showWhichMealIsThisControl();
    }

    private void showWhichMealIsThisControl()
    {
        int selectedItemPosition;

        // On API 11+ the horizontal picker is used, otherwise the swipeable meal layout.
        if (Build.VERSION.SDK_INT >= 11)
        {
            mealPicker.setValues(mealItems);

            // The first meal is selected by default and written into the measure right away, so
            // the model has a meal even if the user never touches the picker.
            selectedItemPosition = 0;

            mealPicker.setSelectedItem(selectedItemPosition);

            setMealToMeasure(selectedItemPosition);
        }
        else
        {
            mealPicker.setVisibility(View.GONE);
            whichMealLayout.setVisibility(View.VISIBLE);
            // Below API 11 the three-item swipe layout is used; it needs meals to be loaded, which
            // is true when called from onPostExecute.
            setMealTypeGestureDetector();
        }
    }

    private void checkAndSetViewForNoneDiabetic()
    {
        // When true, the eat-time row and the OHA factor views are hidden.
        isType2OrNoneDiabetic = new DiabetesTypeManager().isType2OrNoneDiabetic();

        if (isType2OrNoneDiabetic)
        {
            eatTimeLayout.setVisibility (View.GONE);
            hideMealOHFactorLayout();
        }
    }

    private void fillFoodDrinkLayoutAtBottom ()
    {
        // Gives the food and drink section a layout weight of 4.5 in its LinearLayout parent and
        // fills both dimensions.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 4.5f);

        foodDrinkLayout.setLayoutParams(params);
    }

    private void setCustomActionBar()
    {
        // Makes toolbar as action bar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The left toolbar icon goes back; the right icon goes forward only through
        // onClickNextMenuItem, which requires at least one food.
        final ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.back);

        final ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setImageResource(R.drawable.next);

        final TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.food));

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
                onClickNextMenuItem();
            }
        });
    }

    private void init()
    {
        // Orientation is fixed through DisplayChecker before any view is set up.
        new DisplayChecker().setScreenOrientation(this);

        // The same model instance is shared across the wizard's screens through the App object.
        measure = ((App) getApplicationContext()).getMeasure();

        tableFoodNdDrink = (TableLayout) findViewById(R.id.table_food_nd_drink);

        scrollView = (ScrollView) findViewById(R.id.activity_food_scrollview);
        scrollView.requestDisallowInterceptTouchEvent(true);

        tvAddFoodDrink = (MyTextView) findViewById(R.id.activity_food_add_food_drink);
        tvSumOfGrams = (MyTextView) findViewById(R.id.activity_food_sum_of_grams);
        tvEatTime = (MyTextView) findViewById(R.id.activity_food_eat_time_value);
        tvWhichMealIsThis = (MyTextView) findViewById(R.id.activity_food_which_mealtext);
        tvWhatWillYouEat = (MyTextView) findViewById(R.id.activity_food_nd_drink_text);
        tvTableWhenWillYouEat = (MyTextView) findViewById(R.id.table_when_will_you_eat);
        tvOhFactor = (MyTextView) findViewById(R.id.activity_food_oha_factor_value);
        tvOhaFactorText = (MyTextView) findViewById(R.id.activity_food_oha_factor_text);

        eatTimeLayout = (RelativeLayout) findViewById(R.id.activity_food_drink_eat_time_layout);
        foodDrinkLayout = (RelativeLayout) findViewById(R.id.activity_food_drink_layout);

        tvWhenWillYouEat = (MyTextView) findViewById(R.id.activity_food_eat_time_text);

        divider = findViewById(R.id.activity_food_nd_drink_divider);

        ohaDivider = findViewById(R.id.activity_food_nd_drink_oha_divider);

        dividerBlack = findViewById(R.id.activity_food_nd_drink_divider_black);

        table = (TableLayout) findViewById(R.id.activity_food_drink_when_will_you_eat_table);

        // Each entry's position is the value stored by setOnDialogItemListener and read back by
        // generateWhenWillYouEatTable.
        items = new String[]
                {
                        getString(R.string.zero_minutes_after_bolus),
                        getString(R.string.five_minutes_after_bolus),
                        getString(R.string.ten_minutes_after_bolus),
                        getString(R.string.twenty_minutes_after_bolus),
                        getString(R.string.thirty_minutes_after_bolus),
                        getString(R.string.fourtyfive_minutes_after_bolus)
                };

        eatTimeTableLayout = (LinearLayout) findViewById(R.id.activity_food_drink_eat_time_lay_table);
        addFoodImage = (ImageView) findViewById(R.id.activity_food_addfood_image);
        whichMealLayout = (RelativeLayout) findViewById(R.id.activity_food_which_meal_lay_items);
        mealLeftItem = (TextView) findViewById(R.id.activity_food_which_meal_left_item);
        mealCenterItem = (TextView) findViewById(R.id.activity_food_which_meal_center_item);
        mealRightItem = (TextView) findViewById(R.id.activity_food_which_meal_right_item);

        whichMealLayoutNew = (LinearLayout) findViewById(R.id.activity_food_which_meal_layout_new);

        mealPicker = (HorizontalPicker) findViewById(R.id.activity_wizard_food_meals_picker);
        // Both listeners are this activity, and both call setMealToMeasure with the index they
        // get.
        mealPicker.setOnItemClickedListener(this);
        mealPicker.setOnItemSelectedListener(this);

        btnSkipOrNext = (MyButton) findViewById(R.id.btn_skip_or_next);

        setAddOrDrinkText();
        // Shows the first eat-time label until generateWhenWillYouEatTable replaces it with the
        // stored choice.
        setDefaultEatTimeText();

        setSmoothHorizontalMealPicker();
    }

    private void setSmoothHorizontalMealPicker()
    {
        // While the picker is touched, its parent is asked not to intercept, so horizontal drags
        // move the picker instead of scrolling the page; returning false still lets the picker
        // handle the event.
        mealPicker.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    private void setAddOrDrinkText()
    {
        tvAddFoodDrink.setSecondFont(true);
        tvAddFoodDrink.setText(getResources().getString(R.string.add_food_or_drink_wizard_button_text));
    }

    private void setDefaultEatTimeText()
    {
        tvEatTime.setSecondFont(true);
        tvEatTime.setText(items[0]);
    }

    /**
     * Redraws the table, then shows the add-food placeholder image when nothing is added, or the
     * black divider when at least one item is.
     */
    private void checkAndGenerateFoodDrinkData()
    {
        int addedFoodDrinkCount = getAddedIngredientsCount();

        generateFoodDrinkTable();

        if (addedFoodDrinkCount > 0)
        {
            addFoodImage.setVisibility(View.GONE);
            dividerBlack.setVisibility(View.VISIBLE);
        }
        else
        {
            addFoodImage.setVisibility(View.VISIBLE);
            dividerBlack.setVisibility(View.GONE);
        }
    }

    /**
     * A null food list counts as zero, so callers need no null check of their own.
     */
    private int getAddedIngredientsCount()
    {
        int foodCount = 0;

        if (measure.getFoods() != null)
        {
            foodCount = measure.getFoods().size();
        }

        return foodCount;
    }

    private void showHideOhaLayout ()
    {
        // Only hides; no path here shows the OHA factor views again.
        hideMealOHFactorLayout();
    }

    private void hideMealOHFactorLayout ()
    {
        ohaDivider.setVisibility (View.GONE);
        tvOhFactor.setVisibility (View.GONE);
        tvOhaFactorText.setVisibility (View.GONE);
    }

    private void generateFoodDrinkTable()
    {
        // Rebuilds the table rows from the measure's current foods; this activity receives row
        // taps through setTableItemClick.
        new IngredientTableView(this, tableFoodNdDrink, measure.getFoods(), true).generate();
        // Recalculates the carbohydrate sum after every redraw so the total and the measure stay
        // in step with the table.
        setCarbohydratesGrams();
    }

    public void onClickAddFoodDrink(View v)
    {
        startMyFoodIntent ();
    }

    private void startMyFoodIntent ()
    {
        Intent foodIntent = new Intent(getBaseContext(), MyFoodWizardActivity.class);

        // The current selection is passed only when non-empty, so the picker opens with those
        // foods already chosen.
        if (measure.getSelectedFoodsDrinksIds().size() > 0)
        {
            foodIntent.putIntegerArrayListExtra("selectedFoods", measure.getSelectedFoodsDrinksIds());
        }

        startActivityForResult(foodIntent, REQUEST_CODE_ADD_FOOD);
    }

    public void onClickSetEatTime(View v)
    {
        showHideWhenWillYouEatTable();
    }

    @SuppressWarnings("deprecation")
    private void setMealTypeViewPager()
    {
        mealTypeViewPager.setAdapter(mealPagerAdapter);
        // An offscreen limit equal to the page count keeps every meal page alive; the middle page
        // is selected by default, so with 5 meals 5 / 2 = 2 picks the third meal.
        mealTypeViewPager.setOffscreenPageLimit(mealPagerAdapter.getCount());
        mealTypeViewPager.setPageMargin(3);
        mealTypeViewPager.setClipChildren(false);

        int selectedItem = mealPagerAdapter.getCount() / 2; // Get Middle item position by default

        mealPagerAdapter.notifyData(selectedItem);
        setMealToMeasure(selectedItem); // Sets the selected meal for entire process

        mealTypeViewPager.setCurrentItem(selectedItem);
        Utils.setViewPagerSmoothScroll(mealTypeViewPager, scrollView);

        mealTypeViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i2)
            {
            }

            @Override
            public void onPageSelected(int i)
            {
                setMealToMeasure(i); // Sets the selected meal for entire process
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {
            }
        });
    }

    /**
     * Runs on the background thread. When the meal table is empty, the default meals from
     * MealManager are returned and saved; otherwise every stored meal is read.
     */
    private List<MealModel> getMyMealsData()
    {
        long count = 0;

        try
        {
            count = new MealMapper(getApplicationContext()).getMealCount();
        }
        catch (SQLException e)
        {
            // A failed count leaves count at 0, so the defaults are inserted as if the table were
            // empty.
            e.printStackTrace();
        }

        if (count == 0)
        {
            meals = new MealManager().getMyMealsItems();

            try
            {
                new MealMapper(getApplicationContext()).addMeals(meals);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            meals = new MealManager().getAllMeals(getApplicationContext());
        }

        return meals;
    }

    private void setMealTypeAdapter()
    {
        mealPagerAdapter = new MealTypePagerAdapter(getBaseContext(), meals);
    }

    /**
     * With no foods the warning is shown and nothing else happens; with at least one food the
     * warning is hidden and the flow continues.
     */
    private void onClickNextMenuItem()
    {
        int addedFoodsCount;

        // Make sure that at least one food/drink is added. Else this is not pass to result.
        addedFoodsCount = getAddedIngredientsCount();
        showHideFoodAddedWarning (addedFoodsCount);

        if (addedFoodsCount != 0)
        {
            checkSelectedCarbohydratesFactor();
        }
    }

    private void checkSelectedCarbohydratesFactor()
    {
        // A factor of -1.0 means not set. Only users who are neither type 2 nor non-diabetic are
        // sent to set it first; everyone else goes straight to the result screen.
        double oha = measure.getMeal().getCarbohydratesFactor();

        if (oha == -1.0 && !isType2OrNoneDiabetic)
        {
            startSetMealCarboFactor();
        }
        else
        {
            startResultActivity();
        }
    }

    private void showHideFoodAddedWarning (int addedFoodCount)
    {
        if (addedFoodCount == 0)
        {
            new WarningTextManager().showHideWarningView (this, View.VISIBLE, getString(R.string.food_required_validation_text));
        }
        else
        {
            new WarningTextManager().showHideWarningView (this, View.GONE, null);
        }
    }

    private void startSetMealCarboFactor()
    {
        Intent newActivity = new Intent(getBaseContext(), NewCarbohydrateFactorWizardActivity.class);
        MealModel selectedMeal = measure.getMeal();

        // The selected meal travels as an extra, so MealModel must be Serializable or Parcelable
        // for this putExtra overload.
        newActivity.putExtra("meal", selectedMeal);

        startActivityForResult(newActivity, REQUEST_CODE_SET_CARBO_FACTOR);
    }

    private void setCarbohydratesGrams()
    {
        // The sum of intake carbohydrates over the added foods controls whether the sum row is
        // shown: it is hidden at exactly 0.
        double sum = new IngredientManager().getSumOfIntakeCarbohydrates(measure.getFoods());

        if (sum != 0)
        {
            ((RelativeLayout)findViewById(R.id.activity_food_sum_carbohydrates_layout)).setVisibility(View.VISIBLE);
        }
        else
        {
            ((RelativeLayout)findViewById(R.id.activity_food_sum_carbohydrates_layout)).setVisibility(View.GONE);
        }

        // Shown through RoundNumberManager.format, while the unrounded value is stored in the
        // measure for later steps.
        tvSumOfGrams.setText(new RoundNumberManager().format(sum));
        measure.setSumOfCarbs(sum);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_ADD_FOOD)
        {
            if (resultCode == RESULT_OK)
            {
                // Stores the ids returned by the picker, reloads their models from the database,
                // redraws the table, and updates the required-food warning.
                measure.setSelectedFoodsDrinksIds(data.getIntegerArrayListExtra("selectedFoods"));
                setAddedUpdatedFood();
                int foodAddedCount = getAddedIngredientsCount();
                showHideFoodAddedWarning(foodAddedCount);
            }
        }
        else if (requestCode == REQUEST_CODE_EDIT_FOOD)
        {
            if (resultCode == RESULT_OK)
            {
                // An edit keeps the current id list and only reloads and redraws the foods.
                setAddedUpdatedFood();
            }
        }
        else if (requestCode == REQUEST_CODE_SET_CARBO_FACTOR)
        {
            if (resultCode == RESULT_OK)
            {
                // A missing extra yields -1, the same value that means the factor is not set.
                double factor = data.getDoubleExtra("carboFactor", -1);
                measure.getMeal().setCarbohydratesFactor(factor);

                // Once the factor is saved, the flow goes straight on to the result screen.
                startResultActivity();
            }
        }
        else if (requestCode == MEASURE_DONE)
        {
            if (resultCode == RESULT_OK)
            {
                // A finished measurement is passed up to the caller and this step closes.
                setResult(RESULT_OK);
                finish();
            }
            else if (resultCode == Const.RESULT_REFRESH_OH_FACTOR)
            {
                // The result screen asked for the factor label to be refreshed from the current
                // meal.
                setMealOhFactor ();
            }
            else if (resultCode == Const.RESULT_MEASURE_CANCELED)
            {
                // A cancelled measurement is passed up with the same result code, and this step
                // closes.
                setResult(Const.RESULT_MEASURE_CANCELED);
                finish();
            }
        }
    }

    /**
     * Loads the selected ingredient models by id. If the query throws, foods is set to null, which
     * later counts as zero foods.
     */
    private void setAddedUpdatedFood()
    {
        ArrayList<Integer> selectedIds = measure.getSelectedFoodsDrinksIds();
        List<IngredientModel> selectedFoods = null;

        try
        {
            selectedFoods = new IngredientMapper(getApplicationContext()).getItemsById(selectedIds);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        measure.setFoods(selectedFoods);
        checkAndGenerateFoodDrinkData ();
    }

    private void startResultActivity()
    {
        // Opened with MEASURE_DONE so its outcome reaches the last branch of onActivityResult.
        Intent resultAcitivity = new Intent(getBaseContext(), ResultWizardActivity.class);

        startActivityForResult(resultAcitivity, MEASURE_DONE);
        new IntentTransitionAnimation(this).rightToLeft();
    }

    private void alertAddFood()
    {
        // OK opens the food picker and Cancel only dismisses the dialog.
        new AlertDialog.Builder(this).setMessage(getString(R.string.food_required_validation_text)).setPositiveButton(getString(R.string.simple_ok), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                startMyFoodIntent();
            }
        }).setNegativeButton(getString(R.string.simple_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        }).show();
    }

    private void setMealToMeasure(int position)
    {
        // Calls made before the meals load are ignored; position must be a valid index into meals.
        if (meals != null)
        {
            MealModel selectedMeal = meals.get(position);
            measure.setMeal(selectedMeal);
            // Records both the meal and its position so later screens can read either one.
            measure.setWhichMealIsThisIndex(position);

            setMealOhFactor();
        }
    }

    private void setMealOhFactor ()
    {
        double factor = measure.getMeal().getCarbohydratesFactor();
        // The -1 sentinel shows the localized not-set text; any other value is shown as its plain
        // double string, such as 12.5.
        if (factor != -1)
        {
            String factorText = String.valueOf(measure.getMeal().getCarbohydratesFactor());
            tvOhFactor.setText(factorText);
        }
        else
        {
            tvOhFactor.setText(getString(R.string.not_set));
        }
    }

    private void generateWhenWillYouEatTable()
    {
        // The stored index chooses both the highlighted row and the label, so it must be within 0
        // to 5.
        int eatIndex = measure.getWhenWillYouEatIndex();

        new WhenWillYouEatTable(FoodWizardActivity.this, eatIndex, table, items, getBaseContext()).generateTable();

        tvEatTime.setText(items[eatIndex]);
    }

    /**
     * Swaps the collapsed eat-time row and the expanded choice table, then updates the flag so the
     * next call does the opposite.
     */
    private void showHideWhenWillYouEatTable()
    {
        // If the table was visible.
        if (isVisibleWhenYouEat)
        {
            eatTimeLayout.setVisibility(View.VISIBLE);
            eatTimeTableLayout.setVisibility(View.GONE);
            isVisibleWhenYouEat = false;
        }
        else
        {
            eatTimeLayout.setVisibility(View.GONE);
            eatTimeTableLayout.setVisibility(View.VISIBLE);
            setScrollViewToBottom();
            isVisibleWhenYouEat = true;

            tvTableWhenWillYouEat.setText(getResources().getString(R.string.eat_time_question_wizard_future));
        }
    }

    private void setScrollViewToBottom()
    {
        // Posted so the scroll happens after the newly shown table has been laid out; scrolling at
        // once would use the old height.
        scrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void setOnDialogItemListener(int position)
    {
        // Stores the chosen position, shows its label in blue, and collapses the table again.
        String eatingTime = items[position];
        measure.setWhenWillYouEatIndex(position);

        tvEatTime.setTextColor(getResources().getColor(R.color.blue_new));
        tvEatTime.setText(eatingTime);

        showHideWhenWillYouEatTable();
    }

    private void setMealTypeGestureDetector()
    {
        // The slider keeps left, center and right indices over meals.size() items; swipes and side
        // taps move it.
        whichMealWidget = new HorizontalSliderComponent(meals.size());
        whichMealListener = new OnSwipeTouchListener(FoodWizardActivity.this, getBaseContext());
        whichMealLayout.setOnTouchListener(whichMealListener);

        setMealItems();
    }

    private void setMealItems()
    {
        // If left most item is shown.
        if (whichMealWidget.getLeftPositionIndex() < 0)
        {
            mealLeftItem.setText("");
        }
        else
        {
            mealLeftItem.setText(meals.get(whichMealWidget.getLeftPositionIndex()).getTitle());
        }

        mealCenterItem.setText(meals.get(whichMealWidget.getCenterPositionIndex()).getTitle());

        // If right most item is shown.
        if (whichMealWidget.getRightPositionIndex() == meals.size())
        {
            mealRightItem.setText("");
        }
        else
        {
            mealRightItem.setText(meals.get(whichMealWidget.getRightPositionIndex()).getTitle());
        }

        // The centred meal is always the one written into the measure.
        setMealToMeasure(whichMealWidget.getCenterPositionIndex());
    }

    public void onClickRightItem(View view)
    {
        setSwipeLeft();
    }

    private void setSwipeLeft()
    {
        // Moves to the next meal only while the left-swipe counter is below its maximum, so the
        // center never passes the last meal.
        if (whichMealWidget.getLeftSwipeCounter() != whichMealWidget.getMaxLeftSwipe())
        {
            whichMealWidget.incrementPositions();
            setMealItems();
        }
    }

    public void onClickLeftItem(View view)
    {
        setSwipeRight();
    }

    private void setSwipeRight()
    {
        // The mirror of setSwipeLeft: moves back one meal until the right-swipe limit is reached.
        if (whichMealWidget.getRightSwipeCounter() != whichMealWidget.getMaxRightSwipe())
        {
            whichMealWidget.decrementPositions();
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

    @Override
    public void setTableItemClick(IngredientModel item)
    {
        Intent foodIntent = new Intent(getBaseContext(), MyFoodWizardActivity.class);

        if (measure.getSelectedFoodsDrinksIds().size() > 0)
        {
            foodIntent.putIntegerArrayListExtra("selectedFoods", measure.getSelectedFoodsDrinksIds());
        }

        // Opens the picker with the tapped food and the current selection; it comes back through
        // the add-food branch of onActivityResult.
        foodIntent.putExtra("food", item);

        startActivityForResult(foodIntent, REQUEST_CODE_ADD_FOOD);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Events are dispatched normally first; then the meal layout's parent is told not to
        // intercept, and false is returned whether or not a view handled the event.
        super.dispatchTouchEvent(ev);

        whichMealLayout.getParent().requestDisallowInterceptTouchEvent(true);

        return false;
    }

    /*
     * The back navigation button on the device.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // The left-to-right transition runs after the activity starts finishing, the reverse of
        // the animation used when moving forward.
        new IntentTransitionAnimation(this).leftToRight();
    }

    @Override
    public void onStop()
    {
        super.onStop();

    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        verificationMeasureProcess();
    }

    private void setViewTextForPastMeasure()
    {
        // Only the question texts change; the controls are the same as for a future meal.
        if (measure.isAddedForPast())
        {
            tvWhichMealIsThis.setText(getResources().getString(R.string.meal_type_question_wizard_past));
            tvWhatWillYouEat.setText(getResources().getString(R.string.ingredient_list_question_wizard_past));
            tvWhenWillYouEat.setText(getResources().getString(R.string.eat_time_question_wizard_past));
        }
    }
}
