/*
 * Renders an editable name/value row for each checked AdvancedFood in a given TableLayout and
 * writes typed values back into the same list. generate() clears the target and adds a fresh inner
 * table. createTableRows skips unchecked items and calls addRow, which inflates the row, fills it
 * and attaches a watcher that updates the model at that index as the user types.
 */
package com.evterio.helpers.viewcomponents;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evterio.R;
import com.evterio.helpermodels.AdvancedFood;

import java.util.List;

public class AdvancedFoodTable {

	private Context context;
	private TableLayout tableData;
	private List<AdvancedFood> foodsDrinks;

	public AdvancedFoodTable(Context context, TableLayout tableData, List<AdvancedFood> savedItems) {
		this.context = context;
		this.tableData = tableData;
		this.foodsDrinks = savedItems;
	}

	public void generate() {
		// No-op when the table or list is null; repeated calls rebuild from scratch.
		if (tableData != null && foodsDrinks != null) {
			tableData.removeAllViewsInLayout();
			TableLayout MainLayout = new TableLayout(context);
			MainLayout.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			createTableRows(MainLayout);
			tableData.addView(MainLayout, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private void createTableRows(TableLayout MainLayout) {
		for (int i = 0; i < foodsDrinks.size(); i++) {

			AdvancedFood item = foodsDrinks.get(i);
			
			if (item.isChecked()) {
				TableRow rowN = new TableRow(context);
				// Passes the index in the full list, not the position among checked items; both
				// row striping and the write-back rely on it.
				addRow(MainLayout, item, i);
				MainLayout.addView(rowN);
			}
		}
	}

	private void addRow(TableLayout MainLayout, final AdvancedFood item, final int pos) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dividerView = inflater.inflate(R.layout.activity_food_entry_advanced_item, null);
		// Odd full-list indices get the gray background, so with only items 0 and 2 checked,
		// neither row is gray.
		if (pos%2 != 0) {
			dividerView.setBackgroundResource(R.color.gray_row);
		}
		
		TextView name = (TextView) dividerView.findViewById(R.id.advanced_item_name);
		final EditText value = (EditText) dividerView.findViewById(R.id.advanced_item_value);
		
		name.setText(item.getName());
		// -1 marks a missing value and leaves the field empty.
		if (item.getValue() != -1) {
			value.setText(String.valueOf(item.getValue()));
		}
		value.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field, or text that is no int (such as a value beyond the int
				// range), leaves the stored value unchanged.
				if (!value.getText().toString().equalsIgnoreCase("")) {
					try {
						// Writes into the list given to the constructor, so the caller reads the
						// edited values from its own list.
						foodsDrinks.get(pos).setValue(Integer.valueOf(value.getText().toString()));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		});

		MainLayout.addView(dividerView);
	}

}
