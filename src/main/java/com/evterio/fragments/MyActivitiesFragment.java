/*
 * Lists the user's activities in ascending order, with a search box that filters the adapter, add
 * and edit screens, and a long press that marks one row for deletion. Each load runs getDataAsync.
 * It fetches all activities into activityItems on a worker thread, then sorts them on the UI
 * thread and either builds the adapter or refills it. A long press stores the row's id and
 * position and marks it in the adapter; a later tap on that same row clears the mark instead of
 * opening the editor. The adapter reports deletions back through deleteActivity, which deletes the
 * item and reloads.
 */
package com.evterio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.activities.MainActivity;
import com.evterio.activities.NewActivityActivity;
import com.evterio.adapters.MyActivityAdapter;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.KeyboardManager;
import com.evterio.helpers.classes.OnTouchDownListener;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.MyButton;
import com.evterio.helpers.viewcomponents.ToastManager;
import com.evterio.interfaces.IActivity;
import com.evterio.managers.ActivityManager;
import com.evterio.ormmodels.ActivityModel;

import java.util.List;

public class MyActivitiesFragment extends Fragment implements IActivity {

    private View rootView;
    private ListView stickyList;
    private EditText editSearch;
    private List<ActivityModel> activityItems;
    private MyActivityAdapter adapter;
    /**
     * Flipped on each tap of the search layout; it decides whether the tap shows or hides the
     * search box.
     */
    private boolean isSearchVisible;
    private MyButton btnAddActivity;
    private static final int REQUEST_CODE_ADD_ACTIVITY = 1001;
    private static final int REQUEST_CODE_EDIT_ACTIVITY = 8899;
    /**
     * Both values start at -1, meaning no long press yet. hideDeleteButton does not reset them; it
     * only clears the adapter's action id.
     */
    private int lastDeleteActionId = -1;
    private int lastDeleteActionIndex = -1;
    private ImageView emptyListImage;
    private RelativeLayout searchLayout;

    public MyActivitiesFragment() {
        // Required empty public constructor
    }

    /**
     * setSearchListener runs after init, so its listener replaces the one from
     * setOnSearchClickListener, and the keyboard-handling version is the one in effect.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_activities, container, false);
        init();
        setCustomActionBar();
        Utils.executeAsyncTask(new getDataAsync());
        setSearchListener();
        setOnItemLongClickListener();
        return rootView;
    }

    /**
     * pos indexes adapter.getItems() rather than activityItems. Returning true consumes the press,
     * so no ordinary click follows it, and the reload redraws the rows with the mark.
     */
    private void setOnItemLongClickListener() {
        stickyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {

                ActivityModel selectedItem = adapter.getItems().get(pos);

                adapter.setActionItem(selectedItem.getActivityId());
                lastDeleteActionId = selectedItem.getActivityId();
                lastDeleteActionIndex = pos;
                new getDataAsync().execute("");
                return true;
            }
        });
    }

    private void setSearchListener() {
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is cleared before the box is hidden, so a hidden box never holds a
                // filter.
                if (isSearchVisible) {
                    if (editSearch.getText().length() != 0)
                        editSearch.setText("");
                    editSearch.setVisibility(View.GONE);
                    editSearch.clearFocus();
                    new KeyboardManager().hideSoftKeyboard(getActivity());
                } else {
                    editSearch.setVisibility(View.VISIBLE);
                    editSearch.requestFocus();
                    new KeyboardManager().showKeyboardForEdit(getActivity(), editSearch);
                }
                isSearchVisible = !isSearchVisible ? true : false;
            }
        });
    }

    /**
     * The right toolbar icon is hidden on this screen, and the same MainActivity cast applies as
     * for the drawer toggle.
     */
    private void setCustomActionBar() {
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);
        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setVisibility(View.GONE);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.my_activities));
        setLeftIconListener(leftIcon);
    }

    private void setLeftIconListener(ImageView leftIcon) {
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showHideLeftDrawer();
            }
        });
    }

    /**
     * Both overloads open the add screen: one is used for the add button and one for the
     * empty-list image.
     */
    private void setBtnActivityListener(MyButton btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewActivityIntent();
            }
        });
    }

    private void setBtnActivityListener(ImageView img) {
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewActivityIntent();
            }
        });
    }

    /**
     * The views must be found before the listeners that use them are attached.
     */
    private void init() {
        stickyList = (ListView) rootView.findViewById(R.id.list);
        editSearch = (EditText) rootView.findViewById(R.id.activity_my_activities_search_edit);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.search_list_layout);
        setOnSearchClickListener();
        setListViewItemClick();
        btnAddActivity = (MyButton) rootView.findViewById(R.id.fragment_my_activity_add_btn);
        emptyListImage = (ImageView) rootView.findViewById(R.id.empty_list_image);
        setBtnActivityListener(btnAddActivity);
        setBtnActivityListener(emptyListImage);
    }

    /**
     * The same toggle without keyboard handling; setSearchListener later replaces it on the same
     * view.
     */
    private void setOnSearchClickListener() {
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSearchVisible) {
                    if (editSearch.getText().length() != 0)
                        editSearch.setText("");
                    editSearch.setVisibility(View.GONE);
                    editSearch.clearFocus();
                } else {
                    editSearch.setVisibility(View.VISIBLE);
                    editSearch.requestFocus();
                }
                isSearchVisible = !isSearchVisible ? true : false;
            }
        });
    }

    /**
     * Skipped while detached; stickyList then has no adapter, so the next load tries again.
     * Registering this fragment as activitySelectListener is how the adapter reaches
     * deleteActivity.
     */
    private void setActivitiesAdapter() {
        if (getActivity() != null) {
            adapter = new MyActivityAdapter(getActivity(), R.layout.fragment_my_activtiy_item, activityItems);
            adapter.activitySelectListener = this;
            stickyList.setAdapter(adapter);
            Utils.setFilterEditText(editSearch, adapter);
        }
    }

    private void setListViewItemClick() {
        stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Example: a long press on row 2 with id 15 stores 15 and 2; a tap on row 2
                // matches both and clears the mark. Tapping again finds an action id of -1, not
                // 15, so the editor opens.
                boolean condition1 = adapter.getIdActionItem() == lastDeleteActionId ? true : false;
                boolean condition2 = position == lastDeleteActionIndex ? true : false;
                if (condition1 & condition2) {
                    hideDeleteButton();

                } else {
                    ActivityModel selectedActivity = adapter.getItems().get(position);
                    startUpdateActivityIntent(selectedActivity);
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The empty text is set from the old activityItems before the reload finishes;
        // onPostExecute sets it again with the new count.
        if (requestCode == REQUEST_CODE_ADD_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                new getDataAsync().execute("");
                Utils.setEmptyListText(rootView, activityItems.size());
            }
        } else if (requestCode == REQUEST_CODE_EDIT_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {//edit
                hideDeleteButton();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel, the reload is skipped when no row is marked.
                if (adapter.getIdActionItem() != -1)
                    hideDeleteButton();
            }
        }
    }

    private void addNewActivityIntent() {
        Intent activity = new Intent(getActivity(), NewActivityActivity.class);
        startActivityForResult(activity, REQUEST_CODE_ADD_ACTIVITY);
    }

    /**
     * Stores the list in the field as well as returning it; runs on the worker thread.
     */
    private List<ActivityModel> getActivityData() {
        activityItems = new ActivityManager().getAll(getActivity());
        return activityItems;
    }

    /**
     * Its String parameter is ignored. A new instance is created for every load, because an
     * AsyncTask runs only once.
     */
    private class getDataAsync extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            // 300 shows the progress bar
            Utils.showHideProgressBar(rootView, Const.SHOW);
        }

        @Override
        protected Void doInBackground(String... params) {
            getActivityData();
            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            // 301 hides the progress bar
            Utils.showHideProgressBar(rootView, Const.HIDE);
            showActivityItems();
        }
    }

    /**
     * Hands the ordering to ActivityManager; any return value is not used.
     */
    private void sortItemsAsc() {
        new ActivityManager().sortItemsAsc(activityItems);
    }

    /**
     * The first load builds the adapter. Later loads refill it and pass whether the search box is
     * empty.
     */
    private void showActivityItems() {
        sortItemsAsc();
        if (stickyList.getAdapter() == null)
            setActivitiesAdapter();
        else {
            ((MyActivityAdapter) stickyList.getAdapter()).refill(activityItems, isFilterEmpty());
        }
        Utils.setEmptyListText(rootView, activityItems.size());
    }

    /**
     * True for empty or null search text.
     */
    private boolean isFilterEmpty() {
        String filterData = editSearch.getText().toString();
        if (TextUtils.isEmpty(filterData))
            return true;
        return false;
    }

    /**
     * A swipe down shows the box and sets the flag; a swipe up hides it but leaves isSearchVisible
     * true, so the next tap takes the hide branch.
     */
    private void setSearchTouchDownListener() {
        searchLayout.setOnTouchListener(new OnTouchDownListener(getActivity()) {
            public void onSwipeDown() {
                super.onSwipeDown();
                editSearch.setVisibility(View.VISIBLE);
                editSearch.requestFocus();
                isSearchVisible = true;
            }

            public void onSwipeTop() {
                super.onSwipeTop();
                editSearch.setVisibility(View.GONE);
                editSearch.clearFocus();
            }
        });

    }

    private void deleteActivityItem(ActivityModel item) {

        new ActivityManager().delete(getActivity(), item, true);
    }

    /**
     * The search text is cleared so the reloaded list is shown unfiltered.
     */
    @Override
    public void deleteActivity(ActivityModel item) {
        deleteActivityItem(item);
        editSearch.setText("");
        new ToastManager().showSuccessInfo(getActivity(), "Deleted");
        new getDataAsync().execute("");
    }

    /**
     * -1 clears the mark in the adapter; the reload redraws the rows without it.
     */
    private void hideDeleteButton() {
        adapter.setActionItem(-1);
        new getDataAsync().execute("");
    }

    /**
     * The add screen is reused for editing, with the model passed under the "activity" key.
     */
    private void startUpdateActivityIntent(ActivityModel selectedActivity) {
        Intent editActivity = new Intent(getActivity(), NewActivityActivity.class);
        editActivity.putExtra("activity", selectedActivity);
        startActivityForResult(editActivity, REQUEST_CODE_EDIT_ACTIVITY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counted on every resume, not only on first creation.
        App.getInstance().trackScreenView(Const.MY_ACTIVITIES);
    }

}
