/*
 * Shows glucose measurements in a picker dialog, one row per item giving its date and time,
 * glucose value and unit, with the row background set from its position by Utils.setOddRowBg.
 */
package com.evterio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evterio.R;
import com.evterio.helpers.classes.PickerMeasureModel;
import com.evterio.helpers.classes.Utils;

import java.util.List;

public class PickAMeasureAdapter extends ArrayAdapter<PickerMeasureModel> {
	private List<PickerMeasureModel> items;

	private Context context;
	private LayoutInflater inflater;

	public PickAMeasureAdapter(Context context, List<PickerMeasureModel> items) {
		// Passes resource 0 because getView inflates its own row layout.
		super(context, 0, items);
		this.items = items;

		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PickerMeasureModel getItem(int i) {
		return items.get(i);
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		PickerMeasureModel item = items.get(position);

		ViewHolder viewholder;

		if (v == null) {
			viewholder = new ViewHolder();
			// Views are looked up only when a row is first inflated; recycled rows reuse the
			// holder stored as their tag.
			v = inflater.inflate(R.layout.measure_dialog_picker_item, parent, false);

			viewholder.tvDateTime = (TextView) v.findViewById(R.id.measure_picker_datetime);
			viewholder.tvGlucoseValue = (TextView) v.findViewById(R.id.measure_picker_glucose_value);
			viewholder.tvGlucoseUnit = (TextView) v.findViewById(R.id.measure_picker_glucose_unit);

			v.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) v.getTag();
		}

		viewholder.tvDateTime.setText(item.getDateTime());
		viewholder.tvGlucoseValue.setText(String.valueOf(item.getGlucoseValue()));
		viewholder.tvGlucoseUnit.setText(item.getGlucoseUnit());
		
		Utils.setOddRowBg(position, v);

		return v;
	}


	class ViewHolder {
		TextView tvDateTime;
		TextView tvGlucoseValue;
		TextView tvGlucoseUnit;
	}
}
