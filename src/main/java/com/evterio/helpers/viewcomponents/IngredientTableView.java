/*
 * Renders a list of IngredientModel items into a caller-supplied TableLayout, one row per item
 * showing its name, usual portion with unit, and carbohydrate amount. generate() clears the target
 * layout and builds a fresh inner table through createTableRows. createTableRows resolves each
 * item's unit, inflates the row content through addItemView, and puts dividers between rows. When
 * the constructor is told to set a listener, a row click hands that row's item to the Context
 * acting as IFoodTableItemListener.
 */
package com.evterio.helpers.viewcomponents;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evterio.R;
import com.evterio.helpermodels.IngredientUnitModel;
import com.evterio.interfaces.IFoodTableItemListener;
import com.evterio.managers.IngredientManager;
import com.evterio.managers.IngredientUnitManager;
import com.evterio.managers.RoundNumberManager;
import com.evterio.managers.WeightUnitManager;
import com.evterio.ormmodels.IngredientModel;

import java.util.List;

public class IngredientTableView {
	private static final int ADD_DATA = 1001;
	private static final int REQUEST_CODE_EDIT_FOOD = 1002;
	private TableLayout tableData;
	private Context context;
	private List<IngredientModel> foodsDrinks;
	public IFoodTableItemListener tableItemListener;

	/**
	 * Passing setItemListener true casts the Context itself to IFoodTableItemListener, so that
	 * Context must implement it or the cast throws ClassCastException; passing false leaves
	 * tableItemListener null and the rows not clickable.
	 */
	public IngredientTableView(Context context, TableLayout tableData, List<IngredientModel> savedItems, boolean setItemListener) {
		this.context = context;
		this.tableData = tableData;
		this.foodsDrinks = savedItems;

		if (setItemListener) {
			this.tableItemListener = (IFoodTableItemListener) context;
		}
	}

	/**
	 * Add items to table data.
	 */
	public void generate() {

		// A null layout or list leaves the table untouched, while an empty list still clears it
		// and adds an inner table with no rows.
		if (tableData == null || foodsDrinks == null) {
			return;
		} else {
			tableData.removeAllViewsInLayout();
		}

		TableLayout MainLayout = new TableLayout(context);
		MainLayout.setLayoutParams(new TableRow.LayoutParams(-1, -1));
		MainLayout.setStretchAllColumns(true);

		createTableRows(MainLayout);
		// In Android LayoutParams -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the inner table
		// fills the width and wraps its height.
		tableData.addView(MainLayout, new TableLayout.LayoutParams(-1, -2));

	}

	private void createTableRows(TableLayout MainLayout) {

		for (int i = 0; i < foodsDrinks.size(); i++) {
			final IngredientModel item = foodsDrinks.get(i);
			// The resolved unit is stored on the item before addItemView runs, because addItemView
			// reads item.getFoodUnit() for the unit name and for the carbohydrate calculation.
			IngredientUnitModel foodUnit = new IngredientUnitManager(context).getFoodUnitById(item.getIngredientUnitId());
			item.setFoodUnit(foodUnit);

			TableRow rowN = new TableRow(context);
			rowN.addView(addItemView(item));

			// A divider goes before every row except the first, so n rows get n-1 dividers.
			if (i != 0) {
				addDivider(MainLayout);
			}

			if (tableItemListener != null) {
				rowN.setClickable(true);
				rowN.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						// item is the final local captured in this iteration, so each row reports
						// its own model.
						tableItemListener.setTableItemClick(item);
					}
				});
			}

			rowN.setBackgroundResource(R.drawable.table_row_selector);
			MainLayout.addView(rowN);
		}
	}

	private void addDivider(TableLayout MainLayout) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dividerView = inflater.inflate(R.layout.divider, null);
		MainLayout.addView(dividerView);
	}

	private View addItemView(IngredientModel item) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.table_food_item, null);

		MyTextView tvName = (MyTextView) view.findViewById(R.id.table_food_name);
		MyTextView tvCarbohydratesTaken = (MyTextView) view.findViewById(R.id.table_food_carbo_taken);

		double usualPortion = item.getUsualPortion();
		// Unit ids are 1-based and this index is 0-based, so id 1 gives index 0 and id 4 gives
		// index 3.
		int ingredientUnitIndex = item.getIngredientUnitId() - 1;
		usualPortion = new WeightUnitManager().calculateToUserWeightUnit(ingredientUnitIndex, usualPortion);
		String usualPortionText;
		// Indices 0 and 3 show one decimal place; every other unit is rounded to a whole number.
		if (ingredientUnitIndex == 0 || ingredientUnitIndex == 3) {
			usualPortionText = new RoundNumberManager().format(usualPortion, 1);
		} else {
			usualPortionText = new RoundNumberManager().format(usualPortion, 0);
		}
		String ingredientUnitText = item.getFoodUnit().getName();

		// Index 0 uses the weight abbreviation from WeightUnitManager. Otherwise a portion above 1
		// asks for a quantity-specific name with the portion truncated (2.7 passes 2), and a
		// portion of 1 or less keeps the unit's stored name.
		if (ingredientUnitIndex == 0) {
			ingredientUnitText = new WeightUnitManager().getWeightUnitShortText();
		} else if (usualPortion > 1) {
			ingredientUnitText = new IngredientUnitManager(context).getUnitNameByQuantity(ingredientUnitIndex, (int) usualPortion);
		}

		String foodNameAndPortion = item.getName() + ", " + usualPortionText + " " + ingredientUnitText;

		tvName.setText(foodNameAndPortion);

		double foodCarbohydratesIntake = new IngredientManager().getFoodIntakeCarbohydrates(item, item.getFoodUnit());
		String formattedCarbohydrates = new RoundNumberManager().format(foodCarbohydratesIntake);
		tvCarbohydratesTaken.setText(formattedCarbohydrates);

		return view;
	}

	@SuppressWarnings("deprecation")
	private TextView createTableRow(String text, int gravity, int color) {

		// Builds one styled cell; because it is a MyTextView, its setText changes the case of the
		// text and re-applies the app font.
		MyTextView textView = new MyTextView(context);
		textView.setText(text);
		textView.setTypeface(textView.getTypeface());
		textView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setTextSize(16);
		textView.setPadding(22, 22, 20, 22);
		textView.setTextColor(color);
		textView.setGravity(gravity);

		return textView;
	}
}
