/*
 * Lists the user's own ingredients and lets them be searched, added, edited and deleted. Each load
 * runs getDataAsync. Its background step reads every ingredient through IngredientManager into
 * foodsItems. Its post step sorts that list and then either builds the MyFoodDrinkAdapter or
 * refills it. A long press marks one row as the adapter's action item and records it in
 * lastDeleteActionId and lastDeleteActionIndex; a later tap on that same row clears the mark
 * instead of opening the editor. Results from NewFoodActivity, and deletions the adapter reports
 * through deleteFood, each start a fresh load.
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
import com.evterio.activities.NewFoodActivity;
import com.evterio.adapters.MyFoodDrinkAdapter;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.MyButton;
import com.evterio.helpers.viewcomponents.ToastManager;
import com.evterio.interfaces.IIngredients;
import com.evterio.managers.IngredientManager;
import com.evterio.ormmodels.IngredientModel;

import java.util.List;

public class MyFoodDrinkFragment extends Fragment implements IIngredients {
    /**
     * These codes tell add results from edit results in onActivityResult, so they only need to
     * differ from each other.
     */
    private static final int REQUEST_CODE_ADD_FOOD = 500;
    private static final int REQUEST_CODE_EDIT_FOOD = 8889;
    private MyButton btnAddFoodDrink;
    private RelativeLayout searchLayout;
    private EditText editSearch;
    private View rootView;
    private ListView stickyList;
    /**
     * Each load replaces this list on the background thread, and sorting and display then read it
     * on the UI thread.
     */
    private List<IngredientModel> foodsItems;
    private MyFoodDrinkAdapter adapter;
    private boolean isSearchVisible;
    private ImageView emptyListImage;
    /**
     * Id of the last long-pressed ingredient, -1 until a long press. A tap compares it with the
     * adapter's action item to decide whether to clear the mark.
     */
    private int lastDeleteActionId = -1;
    /**
     * List position of that long press, also -1 at first. A tap must hit this same position for
     * the mark to be cleared.
     */
    private int lastDeleteActionIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must be inflated first, because init and setCustomActionBar look their views
        // up in rootView.
        rootView = inflater.inflate(R.layout.fragment_my_food, container, false);
        init();
        setCustomActionBar();
        // The first load goes through Utils.executeAsyncTask, while later reloads call execute
        // directly. The list appears only once onPostExecute runs.
        Utils.executeAsyncTask(new getDataAsync());
        setOnItemLongClickListener();
        return rootView;
    }

    private void setCustomActionBar() {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);
        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);

        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setVisibility(View.GONE);

        TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.my_food_drink));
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

    private void setBtnAddFoodDrinkListener(MyButton btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewFoodIntent();
            }
        });
    }

    /**
     * The empty-list image opens the same add screen as the button.
     */
    private void setBtnAddFoodDrinkListener(ImageView img) {
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewFoodIntent();
            }
        });
    }

    private void init() {
        stickyList = (ListView) rootView.findViewById(R.id.list);
        editSearch = (EditText) rootView.findViewById(R.id.fragment_my_food_search_edit);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.search_list_layout);
        btnAddFoodDrink = (MyButton) rootView.findViewById(R.id.fragment_my_food_wizard_add_btn);
        emptyListImage = (ImageView) rootView.findViewById(R.id.empty_list_image);
        setBtnAddFoodDrinkListener(btnAddFoodDrink);
        setBtnAddFoodDrinkListener(emptyListImage);
        stickyList.setOnItemClickListener(onMyFoodItemClick);
    }

    private void setSearchListener() {
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSearchVisible) {
                    if(editSearch.getText().length() != 0)
                        editSearch.setText("");
                    editSearch.setVisibility(View.GONE);
                    editSearch.clearFocus();
                }else{
                    editSearch.setVisibility(View.VISIBLE);
                    editSearch.requestFocus();
                }
                isSearchVisible = !isSearchVisible ? true : false;
            }
        });
    }

    private void setFoodDrinkItems() {
        foodsItems = getFoodItems();
    }
    private void setOnItemLongClickListener(){
        stickyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                // The row is looked up in the adapter's own item list at the pressed position.
                IngredientModel selectedItem = adapter.getItems().get(pos);
                adapter.setActionItem(selectedItem.getIngredientId());
                lastDeleteActionId = selectedItem.getIngredientId();
                lastDeleteActionIndex = pos;
                // Redraws from the current foodsItems without reloading, so the adapter can show
                // the newly marked row.
                showFoodDrinkItems();
                return true;
            }
        });
    }
    private void setFoodAdapter() {
        // Skipped when a load ends after the fragment has left its activity.
        if (getActivity() != null) {
            // The adapter is built only once; later loads refill it through showFoodDrinkItems.
            adapter = new MyFoodDrinkAdapter(getActivity(), R.layout.fragment_food_item, foodsItems);
            // Lets the adapter call deleteFood on this fragment.
            adapter.foodIntakeListener = this;
            stickyList.setAdapter(adapter);
            Utils.setFilterEditText(editSearch, adapter);
        }
    }

    private List<IngredientModel> getFoodItems() {
         List<IngredientModel> items = new IngredientManager().getAll(getActivity());
        return items;
    }
    private void startEditFoodActivity(int position) {
        IngredientModel selectedFood = adapter.getItems().get(position);
        Intent food = new Intent(getActivity(), NewFoodActivity.class);
        food.putExtra("edit", true);
        food.putExtra("food", selectedFood);
        startActivityForResult(food, REQUEST_CODE_EDIT_FOOD);
    }

    private void hideDeleteButton() {
        // -1 means no row is marked. The whole list is then reloaded.
        adapter.setActionItem(-1);
        new getDataAsync().execute("");
    }


    private AdapterView.OnItemClickListener onMyFoodItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // For example, a long press on row 3 of ingredient 42 sets the action item and
            // lastDeleteActionId to 42 and the index to 3. A tap on row 3 then clears the mark. A
            // tap on row 5, or on row 3 after the mark was reset to -1, opens the editor.
            if(adapter.getIdActionItem() == lastDeleteActionId & position == lastDeleteActionIndex) {
                hideDeleteButton();
            }else{
                startEditFoodActivity(position);
            }
        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed add reloads; a cancelled add changes nothing.
        if(requestCode == REQUEST_CODE_ADD_FOOD) {
            if (resultCode == Activity.RESULT_OK) {
                new getDataAsync().execute("");
                // This runs just after the load starts, so it sees the size foodsItems had before
                // that load. showFoodDrinkItems sets the text again when the load ends.
                Utils.setEmptyListText(rootView, foodsItems.size());
            }
        }else if (requestCode == REQUEST_CODE_EDIT_FOOD) {
                if (resultCode == Activity.RESULT_OK) {
                    // A confirmed edit always drops the mark and reloads. A cancelled edit does so
                    // only when a row is still marked.
                    hideDeleteButton();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if(adapter.getIdActionItem() != -1) {
                        hideDeleteButton();
                    }
                }
            }
        }

    private boolean isFilterEmpty() {
        String filterData = editSearch.getText().toString();
        // Empty search text counts as no filter. refill receives this flag.
        return TextUtils.isEmpty(filterData);
    }

    private void showFoodDrinkItems() {
        // Sorting comes before either branch, so a new adapter and a refill both get the ascending
        // order from IngredientManager.sortItemsAsc.
        sortAsc();
        if (stickyList.getAdapter() == null)
            setFoodAdapter();
        else
            ((MyFoodDrinkAdapter)stickyList.getAdapter()).refill(foodsItems,isFilterEmpty());
            // Runs after both branches and updates the empty-list text from the loaded count.
            Utils.setEmptyListText(rootView, foodsItems.size());
    }


    @Override
    public void deleteFood(IngredientModel item) {
        // The delete passes true as the third argument to IngredientManager.delete. Clearing the
        // search before the reload brings back the full list.
        deleteFoodItem(item);
        editSearch.setText("");
        new ToastManager().showSuccessInfo(getActivity(), "Deleted");
        new getDataAsync().execute("");
    }

    private void deleteFoodItem(IngredientModel food) {
        new IngredientManager().delete(getActivity(), food, true);
    }

    private void sortAsc() {
        new IngredientManager().sortItemsAsc(foodsItems);
    }

    public void addNewFoodIntent() {
        Intent newFood = new Intent(getActivity(), NewFoodActivity.class);
        startActivityForResult(newFood, REQUEST_CODE_ADD_FOOD);
    }

    private class getDataAsync extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            Utils.showHideProgressBar(rootView, Const.SHOW);
        }

        @Override
        protected Void doInBackground(String... params) {
            // Runs off the UI thread; the String parameters are ignored.
            setFoodDrinkItems();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Back on the UI thread, the progress bar is hidden before the list is drawn.
            Utils.showHideProgressBar(rootView, Const.HIDE);
            showFoodDrinkItems();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to the app's screen tracking each time the fragment resumes.
        App.getInstance().trackScreenView(Const.MY_FOOD_DRINK);
    }
}
