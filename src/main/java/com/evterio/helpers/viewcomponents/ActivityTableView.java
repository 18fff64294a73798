/*
 * Builds a divider-separated list of activities inside a given TableLayout, one inflated
 * table_activity_item per ActivityModel, with optional tap handling. The constructor stores the
 * target table and items, and optionally the context as click listener. generate() rebuilds
 * everything: it clears the target, fills a fresh inner TableLayout through createTableRows, which
 * uses addItemView and addDivider, and then adds that inner table. A tap on a row passes its
 * ActivityModel to the listener.
 */
package com.evterio.helpers.viewcomponents;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evterio.R;
import com.evterio.interfaces.IActivityTableItemListener;
import com.evterio.ormmodels.ActivityModel;

import java.util.List;

public class ActivityTableView {

	private Context context;
	/**
	 * Set only when the constructor's setItemListener flag is true; while it is null, rows are not
	 * clickable.
	 */
	public IActivityTableItemListener tableItemListener;
	private boolean showProcentage;
	private TableLayout tableData;
	private List<ActivityModel> items;
	
	private static final int ADD_DATA = 1001;
	private static final int REQUEST_CODE_EDIT_FOOD = 1002;

	public ActivityTableView(Context context, TableLayout tableData, List<ActivityModel> savedItems, boolean setItemListener, boolean showProcentage) {
		this.context = context;
		this.tableData = tableData;
		this.items = savedItems;
		this.showProcentage = showProcentage;
		
		if (setItemListener) {
			// The context itself must implement IActivityTableItemListener, or this cast throws
			// ClassCastException.
			tableItemListener = (IActivityTableItemListener) context;
		}
	}

	/**
	 * Does nothing if the table or list is null; calling it again replaces earlier rows instead of
	 * appending, because the target is cleared first.
	 */
	public void generate() {

		if (tableData != null && items != null) {
			tableData.removeAllViewsInLayout();
			TableLayout MainLayout = new TableLayout(context);
			MainLayout.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			MainLayout.setStretchAllColumns(true);
			createTableRows(MainLayout);
			tableData.addView(MainLayout, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
	
	
	/**
	 * Emits rows and dividers alternately with one trailing divider: three items give row,
	 * divider, row, divider, row, divider.
	 */
	private void createTableRows(TableLayout MainLayout) {
		for (int i = 0; i < items.size(); i++) {
			final ActivityModel item = items.get(i);
			TableRow rowN = new TableRow(context);

			rowN.addView(addItemView(MainLayout, item));
			
			// The divider goes into the table before the row for every item but the first, so it
			// lands between rows.
			if (i != 0) {
				addDivider(MainLayout);
			}

			if (tableItemListener != null) {
				rowN.setClickable(true);
				rowN.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// item is captured per iteration, so each row reports its own model.
						tableItemListener.setTableItemClick(item);
					}
				});
			}
			rowN.setBackgroundResource(R.drawable.table_row_selector);
			MainLayout.addView(rowN);
		}
		// Closing divider under the last row; an empty list gets none.
		if (items.size() != 0) {
			addDivider(MainLayout);
		}
	}

	private void addDivider(TableLayout MainLayout) {

		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dividerView = inflater.inflate(R.layout.divider, null);
		MainLayout.addView(dividerView);
	}

	private View addItemView(TableLayout MainLayout, ActivityModel item) {

		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.table_activity_item, null);
		
		MyTextView tvName = (MyTextView) view.findViewById(R.id.table_activity_name);
		MyTextView tvProcentage = (MyTextView) view.findViewById(R.id.table_activity_procentage);
		MyUnitTextView tvProcentageUnit = (MyUnitTextView) view.findViewById(R.id.table_activity_unit);
		
		// fill data
		tvName.setText(item.getName());
		
		if (showProcentage) {
			tvProcentage.setText(String.valueOf(item.getPercentage()));
			tvProcentageUnit.setText("%");
		}
		else {
			// INVISIBLE keeps the views' space, so names stay in the same position whether or not
			// percentages show.
			tvProcentage.setVisibility(View.INVISIBLE);
			tvProcentageUnit.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	private TextView createTableRow(String text, int gravity, int color) {
		MyTextView dataTv = new MyTextView(context);
		dataTv.setText(text);
		dataTv.setTypeface(dataTv.getTypeface(), Typeface.NORMAL);
		dataTv.setEllipsize(TextUtils.TruncateAt.END);
		dataTv.setTextSize(16);
		dataTv.setPadding(16, 22, 16, 22);
		dataTv.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		dataTv.setTextColor(color);
		dataTv.setGravity(gravity);
		return dataTv;
	}

}
