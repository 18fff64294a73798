/*
 * Lets the user pick activities from an indexed, searchable list and hands the picked ids back to
 * the calling screen. The selection lives in the selected-ids list of the application-wide
 * MeasurementModel. Item clicks, IActivitySelect callbacks from the adapter, and results from the
 * add or edit screens all change that list. After each change a getDataAsync task reloads every
 * activity off the main thread, then re-marks checked rows, sorts, builds or refills the adapter
 * and scrolls to a pending activity. The back, close and check paths put the selected ids in the
 * result intent under "activitiesIds" and finish.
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
import com.evterio.activities.NewActivityActivity;
import com.evterio.adapters.MyActivityWizardIndexableAdapter;
import com.evterio.helpermodels.MeasurementModel;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.KeyboardManager;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.IndexableListView;
import com.evterio.helpers.viewcomponents.ToastManager;
import com.evterio.interfaces.IActivitySelect;
import com.evterio.managers.ActivityManager;
import com.evterio.ormmodels.ActivityModel;

import java.util.ArrayList;
import java.util.List;

public class MyActivitiesWizardActivity extends ActionBarActivity implements IActivitySelect {
    private static final int REQUEST_CODE_ADD_ACTIVITY = 1000;
    /**
     * Results with this code carry an ActivityModel under "item", which is added to the selection.
     */
    private static final int REQUEST_CODE_SET_INTAKE = 1001;
    private static final int REQUEST_CODE_EDIT_ACTIVITY = 8899;
    /**
     * Replaced by the full reloaded list in each onPostExecute, and null until the first load
     * completes.
     */
    private List<ActivityModel> activityItems;
    private IndexableListView mListView;
    private MyActivityWizardIndexableAdapter indexableAdapter;
    private EditText editSearch;
    private RelativeLayout searchLayout;
    private Activity activity;
    private ProgressBar progressBar;
    /**
     * Starts false, so the first search tap shows the field; onClickSearch flips it on every tap.
     */
    private boolean isSearchVisible;
    /**
     * -1 means there is nothing to scroll to; it is set from an add result and cleared by
     * scrollToActivity after the next reload.
     */
    private int addedActivityId = -1;
    /**
     * Shared through App; its selected-ids list is the selection this screen edits and returns.
     */
    private MeasurementModel measure;
    /**
     * Taken from the "activity" extra; it is highlighted and scrolled to only when the adapter is
     * first built.
     */
    private ActivityModel activityToUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before the first reload because the reload needs mListView and measure;
        // getBundleData also runs before it, so activityToUpdate is set when setActivitiesAdapter
        // reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activities);

        activity = this;

        init();
        getBundleData();

        // The String argument is never read by doInBackground; only the reload matters.
        new getDataAsync().execute(new String[] { "" });
        setCustomActionBar();
        setOnItemLongClickListener();
    }

    private void getBundleData() {
        Bundle data = getIntent().getExtras();

        if (data != null) {
            activityToUpdate = (ActivityModel) data.getSerializable("activity");
        }
    }

    private void setOnItemLongClickListener() {
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current items, which may be a filtered subset, so
                // activityItems is not used here.
                ActivityModel selectedItem = (ActivityModel) indexableAdapter.getItems().get(position);
                indexableAdapter.setActionItem(selectedItem.getActivityId());
                // Reloading makes the adapter redraw with the row's action state; returning true
                // consumes the long press so the normal item click does not also fire.
                new getDataAsync().execute(new String[] { "" });
                return true;
            }
        });
    }

    private void setCustomActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //setting toolbar left icon
        ImageView toolbarLeftIcon = (ImageView)toolbar.findViewById(R.id.custom_actionbar_left_icon);
        toolbarLeftIcon.setImageResource(R.drawable.close);

        //setting right toolbar icon
        ImageView toolbarRightIcon = (ImageView)toolbar.findViewById(R.id.custom_actionbar_right_icon);
        toolbarRightIcon.setImageResource(R.drawable.check);

        //setting toolbar title
        TextView toolbarTitle = (TextView)toolbar.findViewById(R.id.custom_actionbar_title);
        toolbarTitle.setText(getResources().getString(R.string.my_activities));

        setLeftIconListener(toolbarLeftIcon);
        setRightIconListener(toolbarRightIcon);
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
                getAndReturnSelectedActivityIds();
            }
        });
    }

    /**
     * Orientation is fixed before any view lookup; measure must be set here because
     * showFoodDrinkItems reads its selected ids on every load.
     */
    private void init() {
        new DisplayChecker().setScreenOrientation(this);
        measure = ((App)getApplicationContext()).getMeasure();

        mListView = (IndexableListView)findViewById(R.id.activity_indexable_listview);
        mListView.setFastScrollEnabled(true);
        editSearch = (EditText)findViewById(R.id.activity_my_activities_search_edit);
        searchLayout = (RelativeLayout)findViewById(R.id.search_list_layout);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar_loading);

        setListViewItemClick();
    }

    private void setListViewItemClick() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityModel selectedItem = (ActivityModel)indexableAdapter.getItems().get(position);
                onListviewItemClick(selectedItem);
            }
        });
    }

    private void onListviewItemClick(ActivityModel selectedItem) {
        // The adapter keys selection by activity id, not by list position, so it survives
        // re-sorting and filtering.
        indexableAdapter.setSelectedIndex(selectedItem.getActivityId());
        new getDataAsync().execute(new String[] { "" });
    }

    private void setActivitiesAdapter() {
        // isAddedForPast from the shared measurement is passed to the adapter, which changes how
        // its rows behave.
        boolean isAddedFromLog = measure.isAddedForPast();
        indexableAdapter = new MyActivityWizardIndexableAdapter(this, R.layout.activity_my_activtiy_item, activityItems, isAddedFromLog);
        // Makes this screen receive the adapter's check, accept, delete, unselect and warning
        // callbacks.
        indexableAdapter.activitySelectListener = this;
        mListView.setAdapter(indexableAdapter);

        setFoodItemToUpdate();
        scrollToActivityToUpdate();
        // This setup runs only once, when the list view has no adapter yet; later loads go through
        // refill, so the search listener is wired a single time.
        Utils.setFilterEditText(editSearch, indexableAdapter); //Setup listeners
    }

    private void setFoodItemToUpdate() {
        if (activityToUpdate != null) {
            indexableAdapter.setUpdateItem(activityToUpdate.getActivityId());
        }
    }

    private void scrollToActivityToUpdate() {
        if (activityToUpdate != null) {
            scrollToActivity(activityToUpdate.getActivityId());
        }
    }

    /**
     * Runs on the AsyncTask worker thread and must not touch views.
     */
    private List<ActivityModel> getActivityData() {
        return new ActivityManager().getAll(this.getBaseContext());
    }

    @Override
    public void onBackPressed() {
        // Sets the result and calls finish before the default back handling runs.
        getAndReturnSelectedActivityIds();
        super.onBackPressed();
    }

    public void onClickClose(View v) {
        getAndReturnSelectedActivityIds();
        finish();
    }

    public void onClickAddActivity(View v) {
        addNewActivity();
    }

    private void addNewActivity() {
        Intent intent = new Intent(this, NewActivityActivity.class);
        // Passes "syncData" as false to the new-activity screen.
        intent.putExtra("syncData", false);
        startActivityForResult(intent, REQUEST_CODE_ADD_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: an add returns RESULT_OK with activityId 42, so 42 is stored, added to the
        // selection and the list reloaded; onPostExecute then scrolls to 42 and resets the field
        // to -1. If -1 comes back, the list only reloads.
        if (requestCode == REQUEST_CODE_ADD_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                //get user added activity id to scroll to it
                addedActivityId = data.getIntExtra("activityId", -1);
                if (addedActivityId != -1) {
                    ActivityModel addedActivity = new ActivityModel();
                    addedActivity.setActivityId(addedActivityId);
                    addActivityIdToSelectedActivitiesIds(addedActivity);
                    new getDataAsync().execute(new String[]{""});
                }
                else {
                    new getDataAsync().execute(new String[]{""});
                }
            }
            else if (resultCode == RESULT_CANCELED) {
                //if it was long keep pressed item
                int editIndex = indexableAdapter.getActionItem();
                if (editIndex != -1) {
                    indexableAdapter.resetActionItemId();
                    new getDataAsync().execute(new String[]{""});
                }
            }
        }
        else if (requestCode == REQUEST_CODE_SET_INTAKE) {
            if (resultCode == RESULT_OK) {
                ActivityModel item = (ActivityModel) data.getSerializableExtra("item");
                setIntakeItem(item);
            }
        }
        else if (requestCode == REQUEST_CODE_EDIT_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                // A saved edit always clears the action item and reloads so the changed values
                // show.
                indexableAdapter.resetActionItemId();
                new getDataAsync().execute(new String[]{""});
            }
            else if (resultCode == RESULT_CANCELED) {
                //if it was long keep pressed item
                int editIndex = indexableAdapter.getActionItem();
                if (editIndex != -1) {
                    indexableAdapter.resetActionItemId();
                    new getDataAsync().execute(new String[]{""});
                }
            }
        }
    }

    private void setIntakeItem(ActivityModel item) {
        addActivityIdToSelectedActivitiesIds(item);
        new getDataAsync().execute(new String[] { "" });
    }

    private void sortItemsAsc() {
        new ActivityManager().sortItemsAsc(activityItems);
    }

    private void showFoodDrinkItems() {
        // Checked flags come from the selection on the full list first. While search text is
        // present, the adapter's displayed items are marked as well.
        markSelectedActivitiesNew();
        if (!isFilterEmpty()) {
            markSelectedFilterFoodsNew();
        }
        // Sorting comes after marking so refill or the new adapter receives the final order.
        sortItemsAsc();

        if (mListView.getAdapter() == null) {
            setActivitiesAdapter();
        }
        else {
            ((MyActivityWizardIndexableAdapter) mListView.getAdapter()).refill(activityItems, isFilterEmpty());
        }

        showHideHint();
    }

    private boolean isFilterEmpty() {
        String filterData = editSearch.getText().toString();
        return TextUtils.isEmpty(filterData);
    }

    /**
     * Each row is checked exactly when its id is in the selection; ids missing from the list are
     * ignored.
     */
    private void markSelectedActivitiesNew() {
        for (int i = 0; i < activityItems.size(); i++) {
            ActivityModel food = activityItems.get(i);
            if (measure.getSelectedActivitiesIds().contains(food.getActivityId())) {
                activityItems.get(i).setChecked(true);
            } else {
                activityItems.get(i).setChecked(false);
            }
        }
    }

    private void markSelectedFilterFoodsNew() {
        for (int i = 0; i < indexableAdapter.getItems().size(); i++) {
            ActivityModel food = (ActivityModel) indexableAdapter.getItems().get(i);
            if (measure.getSelectedActivitiesIds().contains(food.getActivityId())) {
                ((ActivityModel) indexableAdapter.getItems().get(i)).setChecked(true);
            } else {
                ((ActivityModel) indexableAdapter.getItems().get(i)).setChecked(false);
            }
        }
    }

    private void getAndReturnSelectedActivityIds() {
        //return data
        ArrayList<Integer> foodsIds = measure.getSelectedActivitiesIds();

        Intent intentOutput = new Intent();
        intentOutput.putIntegerArrayListExtra("activitiesIds", foodsIds);
        setResult(RESULT_OK, intentOutput);

        // The keyboard is hidden before finish so it does not stay up over the previous screen.
        new KeyboardManager().hideSoftKeyboard(activity);
        finish();
    }

    @Override
    public void checkActivity(ActivityModel item) {
        // A percentage of -1 means none was set, and such items are not added; this path does not
        // reload the list.
        if (item.getPercentage() != -1) { //only activities with a set percentage are selected
            addActivityIdToSelectedActivitiesIds(item);
        }
    }

    private void addActivityIdToSelectedActivitiesIds(ActivityModel item) {
        // Keeps ids unique: checking id 5 twice leaves one entry of 5.
        boolean isFoodIdExist = measure.getSelectedActivitiesIds().contains(item.getActivityId());
        if (!isFoodIdExist) {
            measure.getSelectedActivitiesIds().add(item.getActivityId());
        }
    }

    @Override
    public void acceptActivity(ActivityModel item) {
        setIntakeItem(item);
    }

    private void showHideHint() {
        // Based on the full loaded list, not the filtered one, so an unmatched search does not
        // show the empty hint.
        if (activityItems.size() > 0) {
            ((RelativeLayout) findViewById(R.id.empty_list_layout)).setVisibility(View.GONE);
        }
        else {
            ((RelativeLayout) findViewById(R.id.empty_list_layout)).setVisibility(View.VISIBLE);
        }
    }

    private void deleteActivityItem(ActivityModel item) {
        new ActivityManager().delete(getApplicationContext(), item, false);
    }

    private void removeActivityIdFromArray(int activityId) {
        for (int i = 0; i < measure.getSelectedActivitiesIds().size(); i++) {
            // equals autoboxes the int, so the Integer ids are compared by value, not by
            // reference.
            if (measure.getSelectedActivitiesIds().get(i).equals(activityId)) {
                measure.getSelectedActivitiesIds().remove(i);
            }
        }
    }

    @Override
    public void deleteActivity(ActivityModel item) {
        // The id leaves the selection before the record is deleted, and the reload afterwards
        // drops the row from the list.
        removeActivityIdFromArray(item.getActivityId());
        deleteActivityItem(item);
        new getDataAsync().execute(new String[] { "" });
    }

    @Override
    public void unSelectActivity(ActivityModel item) {
        removeActivityIdFromArray(item.getActivityId());
        new getDataAsync().execute(new String[] { "" });
    }

    @Override
    public void showInputWarning(String warningText) {
        new ToastManager().showWarningInfo(this, warningText);
    }

    public void onClickSearch(View v) {
        // Hiding clears any search text and drops focus; showing requests focus so the user can
        // type at once.
        if (isSearchVisible) {
            if (editSearch.getText().length() != 0)
                editSearch.setText("");
            editSearch.setVisibility(View.GONE);
            editSearch.clearFocus();
        }
        else {
            editSearch.setVisibility(View.VISIBLE);
            editSearch.requestFocus();
        }
        // Flips the flag: false becomes true and true becomes false.
        isSearchVisible = !isSearchVisible ? true : false;
    }

    /**
     * Loads all activities in doInBackground and applies them on the main thread in onPostExecute;
     * every selection change starts a new task.
     */
    private class getDataAsync extends AsyncTask<String, Void, Void> {
        private List<ActivityModel> loadedItems;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            loadedItems = getActivityData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Must be assigned before showFoodDrinkItems, which marks, sorts and displays this
            // list.
            activityItems = loadedItems;
            showFoodDrinkItems(); //must be after loading data
            // Uses the field, so only a reload started after an add scrolls; other reloads pass -1
            // and do nothing.
            scrollToActivity(addedActivityId);
        }
    }

    private void scrollToActivity(final int activityId) {
        // The id is a final parameter, so the posted runnable still has it after addedActivityId
        // is reset below.
        if (activityId != -1) {
            // Posting defers the search until the list view has handled the adapter change queued
            // before it.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    int listPosition = -1;
                    // Searches the adapter's displayed items; if the activity is filtered out,
                    // listPosition stays -1 and no scroll happens.
                    for (int i = 0; i < indexableAdapter.getItems().size(); i++) {
                        ActivityModel item = indexableAdapter.getItems().get(i);
                        if (item.getActivityId() == activityId) {
                            listPosition = i;
                            break;
                        }
                    }
                    if (listPosition == -1) {
                        return;
                    }

                    // smoothScrollToPositionFromTop exists from API 11: it scrolls the row to 300
                    // pixels below the top over 500 ms, while older devices jump with
                    // setSelection.
                    if (Build.VERSION.SDK_INT >= 11) {
                        mListView.smoothScrollToPositionFromTop(listPosition, 300, 500);
                    } else {
                        mListView.setSelection(listPosition);
                    }
                }
            });
        }
        // Reset on every call, including -1, so a later reload does not scroll to the same
        // activity again.
        addedActivityId = -1;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Plays the bottom-to-top transition and records a screen view each time the screen
        // returns to the foreground.
        new IntentTransitionAnimation(this).bottomToTop();
        App.getInstance().trackScreenView(Const.SELECT_ACTIVITY_MEASUREMENT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Plays the reverse, top-to-bottom transition when the screen leaves the foreground.
        new IntentTransitionAnimation(this).topToBottom();
    }
}
