/*
 * Lets the user pick foods and drinks from the stored ingredient list, then returns the picked ids
 * to the caller as the "selectedFoods" integer list with RESULT_OK. The selection lives in the id
 * list of the app-wide MeasurementModel, not in the rows. Every change (row click, long click,
 * delete, unselect, intake result, return from the add or edit screen) edits that list or the
 * adapter, then starts a getDataAsync reload. Each reload fetches all ingredients on a background
 * thread. Back on the UI thread it re-derives each row's checked flag from the id list, sorts,
 * builds or refills the adapter, scrolls and toggles the empty-list hint. Back, the close icon,
 * the check icon and onClickClose all return that same list.
 */
package com.evterio.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.activities.NewFoodActivity;
import com.evterio.adapters.MyFoodIndexableAdapter;
import com.evterio.helpermodels.MeasurementModel;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.KeyboardManager;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.IndexableListView;
import com.evterio.helpers.viewcomponents.ToastManager;
import com.evterio.interfaces.IFoodIntake;
import com.evterio.managers.IngredientManager;
import com.evterio.ormmodels.IngredientModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The IFoodIntake callbacks below either change the shared id list (and possibly storage) or show
 * a warning toast.
 */
public class MyFoodWizardActivity extends ActionBarActivity implements IFoodIntake {
    private IndexableListView mListView;
    private List<IngredientModel> foodsItems;
    private EditText editSearch;
    boolean isSearchVisible;
    private MyFoodIndexableAdapter indexableAdapter;
    int selectedFoodIndex = -1;
    private Activity activity;
    private RelativeLayout searchLayout;
    private ProgressBar progressBar;
    /**
     * -1 means no new food is waiting to be shown. It is set from the add-food result and reset to
     * -1 by scrollToFoodItem, so each added food is scrolled to once.
     */
    private int addedFoodId = -1;
    /**
     * Read from the "food" extra. When set, the adapter marks it with setUpdateItem and the list
     * scrolls to it when the adapter is first created.
     */
    private IngredientModel foodToUpdate;
    /**
     * Taken from the application object, so its selected-id list outlives this screen. That list
     * decides which rows are checked and is what the activity returns.
     */
    private MeasurementModel measure;

    /**
     * Each request code routes a returning result to its own branch in onActivityResult.
     */
    protected static final int REQUEST_CODE_SET_INTAKE = 1001;
    private static final int REQUEST_CODE_EDIT_FOOD = 100;
    private static final int REQUEST_CODE_ADD_FOOD = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_food_wizard);
        activity = this;
        init();
        // Starting the load before the toolbar and listeners are set is harmless. onPostExecute
        // runs on the main thread, so it can only run after onCreate has returned.
        new getDataAsync().execute("");
        setCustomActionBar();
        setOnItemLongClickListener();
    }

    private void setOnItemLongClickListener() {
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                // pos indexes the adapter's current, possibly filtered, items, not foodsItems.
                IngredientModel selectedItem = indexableAdapter.getItems().get(pos);
                // Marks the row as the action item before redrawing. The mark is cleared with
                // resetActionItemId when the add or edit screen returns.
                indexableAdapter.setActionItem(selectedItem.getIngredientId());
                new getDataAsync().execute("");
                return true;
            }
        });
    }


    private void setCustomActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.close);
        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setImageResource(R.drawable.check);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.my_food_drink));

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
                getAndReturnSelectedFoodDrinkIds();
            }
        });
    }


    /**
     * Runs on every reload, not once. Whenever any extras exist it re-marks checks and re-reads
     * foodToUpdate. Without extras foodToUpdate stays null.
     */
    private void getBundleData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            markSelectedFoodsNew();
            foodToUpdate = (IngredientModel) extras.getSerializable("food");
        }
    }


    /**
     * Overwrites every loaded item's flag from id-list membership, so no flag from an earlier
     * reload survives. For example, ids [3, 7] check items 3 and 7 and uncheck all others.
     */
    private void markSelectedFoodsNew() {
        for (int i = 0; i < foodsItems.size(); i++) {
            IngredientModel food = foodsItems.get(i);
            if (measure.getSelectedFoodsDrinksIds().contains(food.getIngredientId())) {
                foodsItems.get(i).setChecked(true);
            } else {
                foodsItems.get(i).setChecked(false);
            }
        }
    }



    /**
     * Repeats the marking on the adapter's own items, which differ from foodsItems while a search
     * filter is active.
     */
    private void markSelectedFilterFoodsNew() {
        for (int i = 0; i < indexableAdapter.getItems().size(); i++) {
            IngredientModel food = indexableAdapter.getItems().get(i);
            if (measure.getSelectedFoodsDrinksIds().contains(food.getIngredientId())) {
                indexableAdapter.getItems().get(i).setChecked(true);
            } else {
                indexableAdapter.getItems().get(i).setChecked(false);
            }
        }
    }

    private void init() {
        new DisplayChecker().setScreenOrientation(this);
        measure = ((App)getApplicationContext()).getMeasure();
        mListView = (IndexableListView) findViewById(R.id.food_wizard_listview);
        mListView.setFastScrollEnabled(true);
        mListView.setDrawingCacheEnabled(true);
        mListView.setOnItemClickListener(onFoodDrinkItemClick);
        editSearch = (EditText) findViewById(R.id.activity_my_food_wizard_search_edit);
        searchLayout = (RelativeLayout) findViewById(R.id.search_list_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
    }

    private AdapterView.OnItemClickListener onFoodDrinkItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedFoodIndex = position;
            // position is relative to the adapter's current items, the same list the long-click
            // handler reads.
            IngredientModel selectedItem = indexableAdapter.getItems().get(position);
            onListviewItemClick(selectedItem);
        }

    };

    private void onListviewItemClick(IngredientModel selectedItem) {
        boolean isChecked = selectedItem.isChecked();
        //check if usual portion of food isn't set by user, then always select food which haven't usual portion
        boolean isUsualPortionNotSet = selectedItem.getUsualPortion() == -1 || selectedItem.getUsualPortion() == 0;
        boolean selected;
        if (isUsualPortionNotSet) {
            selected = true;
        } else {
            selected = isChecked;
        }
        // For example, a row with usual portion 150 that is unchecked passes false, while portion
        // 0 or -1 passes true. The reload then re-marks the rows from the id list.
        indexableAdapter.setSelectedIndex(selectedItem.getIngredientId(), selected);
        new getDataAsync().execute("");
    }

    private void setFoodAdapter() {
        boolean isAddedFromLog = measure.isAddedForPast();
        // The measure's isAddedForPast flag is passed through to the adapter.
        indexableAdapter = new MyFoodIndexableAdapter(this, R.layout.activity_wizard_food_item, foodsItems, isAddedFromLog);
        // The update item is marked before the adapter is attached. The scroll comes after, so the
        // list has rows to search.
        setFoodItemToUpdate();
        mListView.setAdapter(indexableAdapter);
        scrollToUpdateFoodItem();
        Utils.setFilterEditText(editSearch, indexableAdapter);
    }

    private void setFoodItemToUpdate() {
        if (foodToUpdate != null) {
            indexableAdapter.setUpdateItem(foodToUpdate.getIngredientId(), 1);
        }
    }

    private void scrollToUpdateFoodItem() {
        if (foodToUpdate != null) {
            scrollToFoodItem(foodToUpdate.getIngredientId());
        }
    }

    private void sortAsc() {
        new IngredientManager().sortItemsAsc(foodsItems);
    }


    private List<IngredientModel> getFoodItems() {
        List<IngredientModel> items = new IngredientManager().getAll(getApplicationContext());
        return items;
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, so going back delivers the selection
        // rather than a cancel.
        getAndReturnSelectedFoodDrinkIds();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ADD_FOOD) {
            if (resultCode == RESULT_OK) {
                // A missing "foodId" extra gives -1. If the lookup finds no ingredient, the list
                // is only reloaded.
                addedFoodId = data.getIntExtra("foodId", -1);
                IngredientModel ingredient = new IngredientManager().get(getBaseContext(), addedFoodId);
                if (ingredient != null) {
                    ingredient.setChecked(true);
                    // The new food is sent through the same path as a tap. That path starts the
                    // reload whose onPostExecute scrolls to addedFoodId.
                    onListviewItemClick(ingredient);
                } else {
                    new getDataAsync().execute("");
                }

            }else if(resultCode == RESULT_CANCELED){
                // On cancel, the action item is reset and the list reloaded only when one was set
                // (-1 means none).
                int editIndex = indexableAdapter.getActionItem();
                if(editIndex != -1){
                    indexableAdapter.resetActionItemId();
                    new getDataAsync().execute("");
                }
            }

        } else if (requestCode == REQUEST_CODE_SET_INTAKE) {
            if (resultCode == RESULT_OK) {
                // The intake screen returns the item under "foodItem". setIntakeItem adds its id
                // to the selection if absent.
                IngredientModel item = (IngredientModel) data.getSerializableExtra("foodItem");
                setIntakeItem(item);
            }
        } else if (requestCode == REQUEST_CODE_EDIT_FOOD) {
            if (resultCode == RESULT_OK) {
                indexableAdapter.resetActionItemId();
                new getDataAsync().execute("");
            }else if(resultCode == RESULT_CANCELED){
                int editIndex = indexableAdapter.getActionItem();
                if(editIndex != -1){
                    indexableAdapter.resetActionItemId();
                    new getDataAsync().execute("");
                }
            }
        }


    }

    private void showFoodDrinkItems() {
        // The order matters: flags are set before sorting and before the adapter is filled, so it
        // receives the current checks.
        markSelectedFoodsNew();
        if (!isFilterEmpty()) {
            markSelectedFilterFoodsNew();
        }
        sortAsc();
        // The first reload creates and attaches the adapter. Later reloads refill the attached one
        // and tell it whether the search text is empty.
        if (mListView.getAdapter() == null) {
            setFoodAdapter();
        } else {
            ((MyFoodIndexableAdapter) mListView.getAdapter()).refill(foodsItems, isFilterEmpty());
        }
    }

    private boolean isFilterEmpty() {
        String filterData = editSearch.getText().toString();
        return TextUtils.isEmpty(filterData);
    }

    public void onClickClose(View v) {
        getAndReturnSelectedFoodDrinkIds();
        finish();
    }


    private void addNewFood() {
        Intent newFood = new Intent(this, NewFoodActivity.class);
        newFood.putExtra("syncData", false);
        startActivityForResult(newFood, REQUEST_CODE_ADD_FOOD);
    }

    private void getAndReturnSelectedFoodDrinkIds() {
        // Returns the shared list object itself, not a copy made here.
        ArrayList<Integer> foodsIds = measure.getSelectedFoodsDrinksIds();
        Intent output = new Intent();
        output.putIntegerArrayListExtra("selectedFoods", foodsIds);
        setResult(RESULT_OK, output);
        new KeyboardManager().hideSoftKeyboard(activity);
        finish();
    }

    private void setIntakeItem(IngredientModel item) {
        addFoodIdToSelectedFoodItemsIds(item);
        new getDataAsync().execute("");
    }

    @Override
    public void checkFoodIntake(IngredientModel item) {
        // Unlike acceptFoodIntake, this only records the id and starts no reload.
        addFoodIdToSelectedFoodItemsIds(item);
    }

    /**
     * Adds only when absent, so the list stays free of duplicates. For example, adding 7 to [3, 7]
     * leaves it unchanged.
     */
    private void addFoodIdToSelectedFoodItemsIds(IngredientModel item) {
        boolean isFoodIdExist = measure.getSelectedFoodsDrinksIds().contains(item.getIngredientId());
        if (!isFoodIdExist) {
            measure.getSelectedFoodsDrinksIds().add(Integer.valueOf(item.getIngredientId()));
        }
    }

    @Override
    public void acceptFoodIntake(IngredientModel item) {
        setIntakeItem(item);
    }

    private void showHideImageHint() {
        if (foodsItems.size() > 0) {
            ((RelativeLayout) findViewById(R.id.empty_list_layout)).setVisibility(View.GONE);
        } else {
            ((RelativeLayout) findViewById(R.id.empty_list_layout)).setVisibility(View.VISIBLE);
        }
    }

    private void deleteFoodItem(IngredientModel food) {
        new IngredientManager().delete(getApplicationContext(), food, false);
    }

    @Override
    public void deleteFood(IngredientModel item) {
        // The id is dropped from the selection before the row is deleted from storage, so a
        // deleted food is never returned. The reload then removes its row.
        removeFoodIdFromArray(item);
        deleteFoodItem(item);
        new getDataAsync().execute("");
    }

    @Override
    public void unSelectFood(IngredientModel item) {
        removeFoodIdFromArray(item);
        new getDataAsync().execute("");
    }


    @Override
    public void showInputWarning(String warningText){
        new ToastManager().showWarningInfo(this, warningText);
    }

    private void removeFoodIdFromArray(IngredientModel food) {
        for (int i = 0; i < measure.getSelectedFoodsDrinksIds().size(); i++) {
            // equals compares the boxed Integer by value. remove(i) takes an int, so it removes by
            // position, not by value.
            if (measure.getSelectedFoodsDrinksIds().get(i).equals(food.getIngredientId())) {
                measure.getSelectedFoodsDrinksIds().remove(i);
            }
        }
    }

    /**
     * doInBackground only loads. Every field and view change happens in onPostExecute on the UI
     * thread. The string parameter is ignored.
     */
    private class getDataAsync extends AsyncTask<String, Void, Void> {
        private List<IngredientModel> loadedItems;

        @Override
        protected Void doInBackground(String... params) {
            loadedItems = getFoodItems();
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // foodsItems is replaced wholesale by the fresh list on each reload.
            foodsItems = loadedItems;
            getBundleData();
            showFoodDrinkItems();
            // Runs after showFoodDrinkItems, so the search inside sees the adapter's new rows.
            scrollToFoodItem(addedFoodId);
            showHideImageHint();
        }

        @Override
        protected void onPreExecute() {

        }

    }

    public void onClickAddFoodDrink(View v) {
        addNewFood();
    }

    public void onClickSearch(View v) {
        if (isSearchVisible) {
            if (editSearch.getText().length() != 0) {
                // Emptying the text on hide makes isFilterEmpty report true on later reloads.
                editSearch.setText("");
            }
            editSearch.setVisibility(View.GONE);
            editSearch.clearFocus();
        } else {
            editSearch.setVisibility(View.VISIBLE);
            editSearch.requestFocus();
        }
        // Flips the flag.
        isSearchVisible = isSearchVisible ? false : true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        new IntentTransitionAnimation(this).bottomToTop();
        App.getInstance().trackScreenView(Const.SELECT_INGREDIENT_MEASUREMENT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        new IntentTransitionAnimation(this).topToBottom();
    }

    private void scrollToFoodItem(final int foodId) {
        if (foodId != -1) {
            // Posted to the list's message queue, so the search runs after the current refill has
            // reached the list.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    IngredientModel item;
                    int listPosition = -1;

                    for (int i = 0; i < indexableAdapter.getItems().size(); i++) {
                        item = indexableAdapter.getItems().get(i);
                        if (item.getIngredientId() == foodId) {
                            listPosition = i;
                            break;
                        }
                    }
                    if (listPosition == -1) {
                        // The food is not among the shown rows, so there is nothing to scroll to.
                    } else if (Build.VERSION.SDK_INT >= 11) {
                        // smoothScrollToPositionFromTop needs API 11. It puts the row 200 px below
                        // the top over 500 ms. Older devices jump with setSelection.
                        mListView.smoothScrollToPositionFromTop(listPosition, 200, 500);
                    } else {
                        mListView.setSelection(listPosition);
                    }
                    // The keyboard is shown even when the food was not found among the rows.
                    new KeyboardManager().showKeyboard(getApplicationContext());
                    indexableAdapter.setKeyboardShown(true);
                }
            });
            // Reset straight away, before the posted runnable runs. The runnable uses the captured
            // foodId.
            addedFoodId = -1;
        }

    }

}
