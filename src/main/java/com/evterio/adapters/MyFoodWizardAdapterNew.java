/*
 * Backs a sticky-header food list in which each IngredientModel row is drawn in one of three
 * forms: a plain row, a selected row showing its portion and unit, or an intake editor inflated in
 * place of the row. getView picks the form from selectedIds, idUpdateFood and idActionItem, which
 * the host sets through setSelectedIndex, setUpdateItem and setActionItem before the next redraw.
 * Accepting an intake writes the portion to the food, saves it through IngredientManager and
 * reports it to the host Activity, which must implement IFoodIntake. foods holds the full set and
 * foodsFilter the shown rows, rebuilt by ItemFilter or replaced by refill.
 */
package com.evterio.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evterio.R;
import com.evterio.activities.NewFoodActivity;
import com.evterio.helpermodels.IngredientUnitModel;
import com.evterio.helpers.classes.EditTextManager;
import com.evterio.helpers.classes.KeyboardManager;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.MyButton;
import com.evterio.helpers.viewcomponents.MyEditText;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.interfaces.IFoodIntake;
import com.evterio.managers.IngredientManager;
import com.evterio.managers.IngredientUnitManager;
import com.evterio.ormmodels.IngredientModel;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MyFoodWizardAdapterNew extends ArrayAdapter<IngredientModel> implements StickyListHeadersAdapter {

	/**
	 * Stripe counter: getView sets it to position minus one, and setOddColorRow tests its parity
	 * and then increments it.
	 */
	private int foodPositionIndex = -1;
	private LayoutInflater inflater;
	/**
	 * Full unfiltered list; ItemFilter copies from it under the adapter lock, and refill replaces
	 * its contents.
	 */
	private ArrayList<IngredientModel> foods;
	/**
	 * Rows actually shown; getCount, getItem, getView and both header methods index into this
	 * list, not into the base ArrayAdapter storage.
	 */
	private ArrayList<IngredientModel> foodsFilter;
	private Activity context;
	/**
	 * Ingredient ids selected but not yet accepted; an id is removed when its intake is accepted
	 * or when its stored portion is drawn.
	 */
	private ArrayList<Integer> selectedIds;
	private int rowResource;
	/**
	 * Records whether setSelectedIndex opened the soft keyboard, so the accept handler knows to
	 * hide it.
	 */
	private boolean isKeyboardShown;
	private ItemFilter filter;
	/**
	 * Ingredient id whose checked row should show the intake editor again; -1 means none, and
	 * accepting an intake resets it.
	 */
	private int idUpdateFood = -1;
	/**
	 * Ingredient id whose row shows its edit, delete or unselect buttons; -1 means none, and it is
	 * reset by accept, unselect, edit and by drawing any selected row.
	 */
	private int idActionItem = -1;
	/**
	 * Request code that the host Activity receives in onActivityResult after NewFoodActivity
	 * returns.
	 */
	private static final int REQUEST_CODE_EDIT_FOOD = 100;

	public IFoodIntake foodIntakeListener;

	/**
	 * Both lists start as separate copies of objects, so getView does not see later changes to the
	 * caller's list.
	 */
	public MyFoodWizardAdapterNew(Activity context, int resource,
			List<IngredientModel> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		foods = new ArrayList<IngredientModel>();
		foods.addAll(objects);
		foodsFilter = new ArrayList<IngredientModel>();
		foodsFilter.addAll(objects);
		this.context = context;
		rowResource = resource;
		selectedIds = new ArrayList<Integer>();
		// The cast throws ClassCastException if the Activity does not implement IFoodIntake.
		foodIntakeListener = (IFoodIntake) context;
	}

	@Override
	public int getCount() {
		int size = 0;
		if (foodsFilter != null) {
			size = foodsFilter.size();
		}
		return size;
	}

	@Override
	public IngredientModel getItem(int i) {
		return foodsFilter.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, final ViewGroup parent) {
		IngredientModel food = foodsFilter.get(position);
		ViewHolder viewholder;

		// Listeners bound here capture this position's food; the form setters below rebind the
		// buttons they use on each draw.
		if (v == null) {
			viewholder = new ViewHolder();
			v = inflater.inflate(rowResource, parent, false);

			viewholder.tvTitle = (MyTextView) v.findViewById(R.id.food_name);

			Utils.setTextViewData(viewholder.tvTitle, food.getName());

			viewholder.tvIntake = (MyTextView) v.findViewById(R.id.food_intake);

			viewholder.btnEdit = (MyButton) v.findViewById(R.id.food_item_edit);
			viewholder.btnDelete = (MyButton) v
					.findViewById(R.id.food_item_delete);
			viewholder.btnUnselect = (MyButton) v
					.findViewById(R.id.food_item_unselect);

			setBtnEditListener(viewholder, food);

			setBtnDeleteListener(viewholder, food);

			setBtnUnSelectListener(viewholder, food);

			v.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) v.getTag();

		}

		// If selected
		if ((selectedIds.contains((food.getIngredientId())))) {

			// Drawing any selected row clears idActionItem, which hides the action buttons on rows
			// drawn after it.
			resetActionItemId();

			// If selected and new
			if ((food.getUsualPortion() == -1)) {

				v = setFoodIntakeView(viewholder, inflater, food);
			}
			// If selected and edit
			else if (food.getUsualPortion() != -1) {
				if (food.isChecked() == true) {

					v = setFoodIntakeView(viewholder, inflater, food);
				} else {
					setSelectedFoodIntake(v, viewholder, food);

					// Removes the id from selectedIds and reports the food to the host as
					// accepted, so the next draw of this food takes the not-selected branch.
					checkSelectedFood(food);
				}
			}

		}
		// If NOT selected
		else {
			if (food.isChecked() == true) {
				// idUpdateFood, set through setUpdateItem, reopens the editor for a food that was
				// already accepted.
				if (idUpdateFood == food.getIngredientId()) {
					v = setFoodIntakeView(viewholder, inflater, food);

				} else {

					// Inflate a fresh row for the checked food
					v = inflater.inflate(rowResource, parent, false);

					setSelectedFoodIntake(v, viewholder, food);
				}
			} else {

				setFoodView(v, viewholder, food);

			}
		}

		// Runs for every returned view, including a freshly inflated editor, so each drawn row is
		// striped by its position.
		foodPositionIndex = position - 1;
		// Position 0 gives index -1, and -1 % 2 is -1 in Java, so that row is white. Position 1
		// gives 0 (gray) and position 3 gives 2 (gray), so odd positions are gray.
		setOddColorRow(v);

		return v;

	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.list_item_header, parent,
					false);
			holder.text = (TextView) convertView.findViewById(R.id.header);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// set the header title string by group position
		IngredientModel item = foodsFilter.get(position);

		// The header text is the first character of the name; the name must be non-empty, or
		// subSequence throws.
		String headerText = "" + item.getName().subSequence(0, 1).charAt(0);
		holder.text.setText(headerText);

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// the header id is the first letter of the food name
		IngredientModel catdDataItem = foodsFilter.get(position);

		// The char widens to a long, so rows that share a first character share one header; case
		// matters, so 'A' and 'a' make two headers.
		return catdDataItem.getName().subSequence(0, 1).charAt(0);
	}

	private void setFoodView(View v, ViewHolder viewHolder,
			IngredientModel food) {

		ViewHolder newViewHolder = new ViewHolder();

		newViewHolder.tvTitle = (MyTextView) v.findViewById(R.id.food_name);

		Utils.setTextViewData(newViewHolder.tvTitle, food.getName());

		newViewHolder.tvIntake = (MyTextView) v.findViewById(R.id.food_intake);

		newViewHolder.btnEdit = (MyButton) v.findViewById(R.id.food_item_edit);
		newViewHolder.btnDelete = (MyButton) v
				.findViewById(R.id.food_item_delete);
		newViewHolder.btnUnselect = (MyButton) v
				.findViewById(R.id.food_item_unselect);

		setBtnEditListener(newViewHolder, food);

		setBtnDeleteListener(newViewHolder, food);

		if (idActionItem == food.getIngredientId()) {
			if (newViewHolder.btnEdit != null) {
				newViewHolder.btnEdit.setVisibility(View.VISIBLE);
			}

			if (newViewHolder.btnDelete != null) {
				newViewHolder.btnDelete.setVisibility(View.VISIBLE);
			}

		} else {
			if (newViewHolder.btnEdit != null) {
				newViewHolder.btnEdit.setVisibility(View.GONE);
			}

			if (newViewHolder.btnDelete != null) {
				newViewHolder.btnDelete.setVisibility(View.GONE);
			}

			if (newViewHolder.btnUnselect != null) {
				newViewHolder.btnUnselect.setVisibility(View.GONE);
			}

		}

		newViewHolder.tvIntake.setVisibility(View.INVISIBLE);
		newViewHolder.tvTitle.setTextColor(context.getResources().getColor(
				R.color.black_text));

		RelativeLayout dealsRelativePreference = (RelativeLayout) v
				.findViewById(R.id.green_triangle);
		dealsRelativePreference.setVisibility(View.INVISIBLE);

	}

	private void setSelectedFoodIntake(View v, ViewHolder viewHolder,
			IngredientModel food) {

		ViewHolder newViewHolder = new ViewHolder();

		// Unit ids are 1-based and getFoodUnitByIndex takes a 0-based index, hence the minus one;
		// the resolved unit is stored on the food for the next line.
		food.setFoodUnit(new IngredientUnitManager(context)
				.getFoodUnitByIndex(food.getIngredientUnitId() - 1));

		String intakeValue = String.valueOf(food.getUsualPortion());
		String unit = food.getFoodUnit().getName();

		intakeValue += " " + unit;

		newViewHolder.tvTitle = (MyTextView) v.findViewById(R.id.food_name);
		Utils.setTextViewData(newViewHolder.tvTitle, food.getName());

		newViewHolder.btnUnselect = (MyButton) v
				.findViewById(R.id.food_item_unselect);
		newViewHolder.btnEdit = (MyButton) v.findViewById(R.id.food_item_edit);
		newViewHolder.btnDelete = (MyButton) v
				.findViewById(R.id.food_item_delete);

		newViewHolder.tvIntake = (MyTextView) v.findViewById(R.id.food_intake);

		setBtnUnSelectListener(newViewHolder, food);

		if (food.getIngredientId() == idActionItem) {

			newViewHolder.btnUnselect.setVisibility(View.VISIBLE);

		} else {

			newViewHolder.btnUnselect.setVisibility(View.GONE);

			newViewHolder.tvIntake.setVisibility(View.VISIBLE);
			Utils.setTextViewData(newViewHolder.tvIntake, intakeValue);

		}

		RelativeLayout dealsRelativePreference = (RelativeLayout) v
				.findViewById(R.id.green_triangle);
		dealsRelativePreference.setVisibility(View.VISIBLE);

		newViewHolder.tvTitle.setTextColor(context.getResources().getColor(
				R.color.blue_new));

	}

	private View setFoodIntakeView(ViewHolder viewHolder, LayoutInflater inflater,
			IngredientModel food) {

		int unitId;	
		
		View v = inflater.inflate(R.layout.activity_wizard_food_item_intake, null);

		ViewHolder newViewHolder = new ViewHolder();
		
		newViewHolder.editIntake = (MyEditText) v
				.findViewById(R.id.food_drink_intake_value);
		newViewHolder.tvUnit = (MyTextView) v.findViewById(R.id.food_drink_intake_unit);

		newViewHolder.btnAccept = (ImageView) v.findViewById(R.id.food_drink_intake_accept);

		setIntakeAcceptClickListener(newViewHolder, newViewHolder.editIntake, food);

		String foodUsualPortion = String.valueOf(food.getUsualPortion());

		if (TextUtils.equals(foodUsualPortion, "-1") == false) {
			newViewHolder.editIntake.setText(foodUsualPortion);
		}

		newViewHolder.editIntake.setFocusable(true);

		unitId = food.getIngredientUnitId();

		IngredientUnitModel unit = new IngredientUnitManager(context)
				.getFoodUnitByIndex(unitId - 1);

		newViewHolder.tvUnit.setText(unit.getName());

		newViewHolder.editIntake.requestFocus();

		return v;
	}

	private void setOddColorRow(View v) {
		if (foodPositionIndex % 2 == 0) {
			v.setBackgroundResource(R.color.gray_row);
		} else {
			v.setBackgroundColor(Color.WHITE);
		}

		foodPositionIndex++;
	}

	private void setIntakeAcceptClickListener(ViewHolder viewHolder,
			final MyEditText edit, final IngredientModel food) {
		final View v = viewHolder.btnAccept;

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickV) {
				try {
					new EditTextManager().checkInputValue(edit,
							"Please type intake value");
				
					final int usualPortion = Integer.valueOf(edit.getText().toString());

					food.setUsualPortion(usualPortion);

					updateFoodItem(food);

					checkSelectedFood(food);

					if (isKeyboardShown) {
						new KeyboardManager().hideSoftKeyboard(context);
						isKeyboardShown = false;
					}
					idUpdateFood = -1;

					resetActionItemId();

				} catch (Exception exception) {
					foodIntakeListener.showInputWarning(exception.getMessage());
				}
			}

		});
	}

	private void setBtnEditListener(ViewHolder viewholder, final IngredientModel food) {
		if (viewholder.btnEdit != null) {
			viewholder.btnEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickV) {
					startFoodEditActivity(food);
				}
			});
		}
	}

	private void setBtnDeleteListener(ViewHolder viewholder, final IngredientModel food) {
		if (viewholder.btnDelete != null) {
			viewholder.btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickV) {
					deleteFood(food);
				}

			});
		}

	}

	private void setBtnUnSelectListener(ViewHolder viewholder,
			final IngredientModel food) {
		if (viewholder.btnUnselect != null) {
			viewholder.btnUnselect
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View clickV) {

							unSelectFood(food);

						}

					});
		}

	}

	private void updateFoodItem(IngredientModel food) {
		new IngredientManager().update(context, food, false);
	}

	public void setSelectedIndex(int id, boolean isShowKey) {
		// Adds the id without checking for duplicates; the keyboard is shown through the
		// Activity's base context only when isShowKey is true.
		selectedIds.add(id);

		isKeyboardShown = isShowKey;

		if (isShowKey) {
			new KeyboardManager().showKeyboard(context.getBaseContext());
		}

	}

	public void setUpdateItem(int id, int listviewPosition) {
		// Only the id is kept; the editor appears on the next getView for that food, provided the
		// food is checked.
		idUpdateFood = id;
	}

	public void setActionItem(int id) {
		// Takes effect on the next redraw, which the caller must trigger.
		idActionItem = id;
	}

	public void refill(List<IngredientModel> foodDrinkData,
			boolean isFilterEmpty) {
		foodPositionIndex = -1;

		if (isFilterEmpty) {
			synchronized (this) {
				foodsFilter.clear();
				foodsFilter.addAll(foodDrinkData);
				foods.clear();
				foods.addAll(foodDrinkData);
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ItemFilter();
		}

		return filter;
	}

	/**
	 * performFiltering runs on a background thread and publishResults on the UI thread, so foods
	 * is copied under the adapter lock before it is scanned.
	 */
	private class ItemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String filterString = constraint.toString().toLowerCase();
			FilterResults results = new FilterResults();
			final ArrayList<IngredientModel> source;
			synchronized (MyFoodWizardAdapterNew.this) {
				source = new ArrayList<IngredientModel>(foods);
			}
			final int count = source.size();

			// A food matches when its lowercased toString contains the lowercased constraint, e.g.
			// a toString of "Green apple" matches "App".
			if (filterString.toString().length() > 0) {

				final ArrayList<IngredientModel> filteredItems = new ArrayList<IngredientModel>();

				String filterableString;

				for (int i = 0; i < count; i++) {
					IngredientModel filterableItem = source.get(i);
					filterableString = filterableItem.toString();

					if (filterableString.toLowerCase().contains(filterString)) {
						filteredItems.add(filterableItem);
					}
				}
				results.count = filteredItems.size();
				results.values = filteredItems;
			} else {
				// An empty constraint returns foods itself, not a copy, so once results are
				// published foodsFilter and foods are the same list object.
				synchronized (MyFoodWizardAdapterNew.this) {
					results.values = foods;
					results.count = foods.size();
				}
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The base ArrayAdapter storage is rebuilt to mirror the result, and
			// notifyDataSetInvalidated then tells the list to discard its current views.
			foodsFilter = (ArrayList<IngredientModel>) results.values;
			if (foodsFilter != null) {
				notifyDataSetChanged();
				clear();

				for (int i = 0, l = foodsFilter.size(); i < l; i++)
					add(foodsFilter.get(i));

				notifyDataSetInvalidated();
			}
		}
	}

	public ArrayList<IngredientModel> getItems() {
		// Returns the live shown list, not a copy.
		return foodsFilter;
	}

	private void checkSelectedFood(IngredientModel food) {
		removeFoodIdFromArray(food);

		foodIntakeListener.acceptFoodIntake(food);
	}

	private void deleteFood(IngredientModel food) {
		foodIntakeListener.deleteFood(food);
	}

	private void unSelectFood(IngredientModel food) {
		foodIntakeListener.unSelectFood(food);

		resetActionItemId();
	}

	/**
	 * remove(i) takes an int, so it removes by index, not by value; equals compares the boxed ids
	 * by value.
	 */
	private void removeFoodIdFromArray(IngredientModel food) {
		for (int i = 0; i < selectedIds.size(); i++) {
			if (selectedIds.get(i).equals(food.getIngredientId())) {
				selectedIds.remove(i);
			}
		}
	}

	private void startFoodEditActivity(IngredientModel food) {
		// Passes the food under the key "food", then clears idActionItem so the row's buttons hide
		// on the next draw.
		Intent editFood = new Intent(context, NewFoodActivity.class);

		editFood.putExtra("food", food);

		context.startActivityForResult(editFood, REQUEST_CODE_EDIT_FOOD);

		resetActionItemId();

	}

	private void resetActionItemId() {
		idActionItem = -1;
	}

	class HeaderViewHolder {
		TextView text;
	}

	/**
	 * Holds the views of one row form: plain and selected rows fill the title, intake and button
	 * fields, and the editor fills editIntake, tvUnit and btnAccept.
	 */
	public class ViewHolder {
		public MyTextView tvTitle;
		public MyTextView tvIntake;
		public MyTextView tvHeader;
		public ImageView btnAccept;
		public MyEditText editIntake;
		public MyTextView tvUnit;
		public MyButton btnEdit;
		public MyButton btnDelete;
		public MyButton btnUnselect;
	}
}
