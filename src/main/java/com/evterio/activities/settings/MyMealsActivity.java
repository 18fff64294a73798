/*
 * Shows the stored meals in a list and lets the user edit a meal with a tap, add one, or delete
 * one after a long press. Meals flow from MealMapper through MealManager into the `meals` field,
 * and the click handlers index that field by list position, so every change reloads it through
 * refreshListviewItems. The row layout and adapter mode depend on whether DiabetesTypeManager
 * reports type 2 or no diabetes, so init must run before setListviewItemResource and
 * setMyMealsAdapter. Adding and editing happen in NewCarbohydrateFactorActivity under two request
 * codes, and a successful change is passed on to this screen's caller with setResult(RESULT_OK).
 */
package com.evterio.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.adapters.MyMealAdapter;
import com.evterio.dataaccesslayer.MealMapper;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.interfaces.IListviewAction;
import com.evterio.managers.DiabetesTypeManager;
import com.evterio.managers.MealManager;
import com.evterio.ormmodels.MealModel;

import java.sql.SQLException;
import java.util.List;

public class MyMealsActivity extends ActionBarActivity implements
		IListviewAction {

	private static final int REQUEST_CODE_ADD_ITEM = 200;
	protected static final int REQUEST_CODE_EDIT_ITEM = 201;
	private ListView listviewMyMeals;
	private MyMealAdapter adapter;
	/**
	 * The id and list position of the row last marked for deletion by a long press, with -1 before
	 * any such press. The tap handler compares both with the adapter's action item.
	 */
	private int lastDeleteActionId = -1;
	private int lastDeleteActionIndex = -1;
	/**
	 * Replaced on every reload by getMyMealsData, so its positions line up with the adapter rows
	 * that were last filled.
	 */
	private List<MealModel> meals;
	private TextView tvTitle;
	private boolean isType2OrNone;
	/**
	 * Holds the default layout from init, which setListviewItemResource swaps for the type 2 or
	 * none layout.
	 */
	private int listviewItemId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_meals);
		// init and setCustomActionBar look up the views that later steps write into. getBundleData
		// then replaces the default toolbar title with the caller's title.
		init();
		setCustomActionBar();
		getBundleData();
		setListviewItemResource();
		setMyMealsAdapter();
		setOnItemLongClickListener();
	}

	private void setListviewItemResource() {
		if(isType2OrNone){
			listviewItemId = R.layout.activity_my_meals_item_type2_or_none;
		}
	}

	private void getBundleData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String activtiyTitle = extras.getString("activityTitle");
			tvTitle.setText(activtiyTitle);
		}
	}

	private void setOnItemLongClickListener() {
		listviewMyMeals
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int pos, long id) {
						// Returning true consumes the long press, so the ordinary item click does
						// not also fire.
						onItemLongClickDeleteAction(pos);
						return true;
					}
				});
	}

	private void setCustomActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ImageView leftIcon = (ImageView) toolbar
				.findViewById(R.id.custom_actionbar_left_icon);
		leftIcon.setImageResource(R.drawable.back);
		ImageView rightIcon = (ImageView) toolbar
				.findViewById(R.id.custom_actionbar_right_icon);
		rightIcon.setImageResource(R.drawable.plus);
		// The plus icon is hidden, so adding starts from onClickAddMeal rather than from the
		// toolbar.
		rightIcon.setVisibility(View.GONE);
		tvTitle = (TextView) toolbar
				.findViewById(R.id.custom_actionbar_title);
		tvTitle.setText(getResources()
				.getString(R.string.insulin_to_carbohydrate_ratios));
		setLeftIconListener(leftIcon);
	}

	private void setLeftIconListener(ImageView leftIcon) {
		leftIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void init() {
		new DisplayChecker().setScreenOrientation(this);
		listviewMyMeals = (ListView) findViewById(R.id.my_meals_listview);
		isType2OrNone = new DiabetesTypeManager().isType2OrNoneDiabetic();
		this.listviewItemId = R.layout.activity_my_meals_item;
	}

	/**
	 * Setting the action item to -1 unmarks every row, and the reload redraws the list without the
	 * delete control.
	 */
	private void hideDeleteButton() {
		adapter.setActionItem(-1);
		refreshListviewItems();
	}

	private void setListViewItemClick() {
		listviewMyMeals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap on the row that is still marked closes its delete control instead of
				// opening the editor. For example, a long press on row 3 holding meal id 17 stores
				// 17 and 3, and the adapter's action item becomes 17. A tap on row 3 then hides
				// the control and sets the action item to -1, so a second tap on row 3 opens the
				// editor.
				boolean isDeleteActionOn = adapter.getIdActionItem() == lastDeleteActionId
						& position == lastDeleteActionIndex;

				if (isDeleteActionOn) {
					hideDeleteButton();
				} else {
					MealModel item = meals.get(position);
					startChangeMealCarboFactor(item);
				}
			}
		});
	}

	private void startChangeMealCarboFactor(MealModel item) {
		Intent newActivity = new Intent(MyMealsActivity.this,
				NewCarbohydrateFactorActivity.class);
		// Any extras put NewCarbohydrateFactorActivity into edit mode, where it changes this
		// MealModel in place.
		newActivity.putExtra("meal", item);
		startActivityForResult(newActivity,
				REQUEST_CODE_EDIT_ITEM);
	}

	private void setMyMealsAdapter() {
		adapter = new MyMealAdapter(this, listviewItemId,
				getMyMealsData(), isType2OrNone);
		listviewMyMeals.setAdapter(adapter);
		// The click listener is registered here because it reads the adapter and `meals`.
		setListViewItemClick();
	}

	private List<MealModel> getMyMealsData() {
		// When the table is empty, the default meals from MealManager are inserted before the full
		// list is read. A failed count also returns 0 and so also triggers seeding. An insert
		// error is only logged.
		if (getMymealsCount() == 0) {
			List<MealModel> meals = new MealManager()
					.getMyMealsItems();
			try {
				new MealMapper(getApplicationContext())
						.addMeals(meals);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		this.meals = new MealManager()
				.getAllMeals(getApplicationContext());
		return meals;
	}

	/**
	 * Gives 0 when the query throws SQLException.
	 */
	private long getMymealsCount() {
		long mealsCount = 0;
		try {
			mealsCount = new MealMapper(getApplicationContext())
					.getMealCount();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mealsCount;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_ADD_ITEM) {
			if (resultCode == RESULT_OK) {
				refreshListviewItems();
				setResult(RESULT_OK);
			}
		}else if (requestCode == REQUEST_CODE_EDIT_ITEM){
			if (resultCode == RESULT_OK) {
				refreshListviewItems();
				setResult(RESULT_OK);
			}else if (resultCode == RESULT_CANCELED && adapter.getIdActionItem() != -1){
				hideDeleteButton();
			}
		}
	}

	private void addNewMyMealItem() {
		Intent corFactor = new Intent(MyMealsActivity.this,
				NewCarbohydrateFactorActivity.class);
		startActivityForResult(corFactor, REQUEST_CODE_ADD_ITEM);
	}

	/**
	 * A delete error is only logged, but the list is still reloaded and RESULT_OK is still set.
	 */
	@Override
	public void deleteItem(int itemId) {
		try {
			new MealMapper(getBaseContext()).deleteMealById(itemId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		refreshListviewItems();
		setResult(RESULT_OK);
	}

	private void refreshListviewItems() {
		getMyMealsData();
		// Refills the adapter already attached, or builds one if the list has no adapter yet.
		if (listviewMyMeals.getAdapter() == null) {
			setMyMealsAdapter();
		} else {
			((MyMealAdapter) listviewMyMeals.getAdapter()).refill(meals);
		}
	}

	public void onClickAddMeal(View v) {
		addNewMyMealItem();
	}

	private void onItemLongClickDeleteAction(int pos) {
		// At least one meal is kept: when the stored count is 1, the long press does nothing.
		// Otherwise the row's id and position are stored and the adapter is told which row to show
		// the delete control for.
		if (getMymealsCount() == 1) {
			return;
		} else {
			MealModel selectedItem = meals.get((int) pos);
			lastDeleteActionId = selectedItem.getMealId();
			lastDeleteActionIndex = (int) pos;
			adapter.setActionItem(selectedItem.getMealId());
			refreshListviewItems();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		new IntentTransitionAnimation(this).leftToRight();
		setResult(RESULT_OK);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records a screen view on every resume, not only on the first display.
		App.getInstance().trackScreenView(Const.MY_MEALS);
	}
}
