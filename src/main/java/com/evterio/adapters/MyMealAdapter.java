/*
 * Lists saved meals, each showing its title and, unless isType2OrNone is set, its carbohydrate
 * factor, or a placeholder when that factor is not positive. The host Activity must implement
 * IListviewAction. It marks one meal as the action item through setActionItem, and only that row
 * shows a delete button, which reports the meal id back to the host. refill replaces the contents
 * of the list passed to the constructor.
 */
package com.evterio.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evterio.R;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.MyButton;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.interfaces.IListviewAction;
import com.evterio.ormmodels.MealModel;

import java.util.List;

public class MyMealAdapter extends ArrayAdapter<MealModel> {
	private int rowResource;
	/**
	 * The same list object the caller passed in; getCount and getItem read it, and refill changes
	 * it in place.
	 */
	private List<MealModel> items;
	private LayoutInflater inflater;
	private Activity context;
	private int idActionItem = -1;
	/**
	 * Fixed per adapter; when true, rows show only the title.
	 */
	private boolean isType2OrNone;
	private int blueColor;
	private int grayColor;

	public IListviewAction listviewListener;

	public MyMealAdapter(Activity context, int resource,
			List<MealModel> objects, boolean isType2OrNone) {
		super(context, resource, objects);

		this.items = objects;
		this.context = context;
		rowResource = resource;
		this.isType2OrNone = isType2OrNone;

		inflater = LayoutInflater.from(context);
		
		// Colours are resolved once, so getView does not look them up for each row.
		blueColor = context.getResources().getColor(R.color.blue_new);

		grayColor = context.getResources().getColor(R.color.gray_text);

		listviewListener = (IListviewAction) context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MealModel getItem(int i) {
		return items.get(i);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderActivity viewHolder = null;

		View v = convertView;

		if (v == null) {
			// Inflated with no parent; the holder's fields are filled on every bind, not here.
			v = inflater.inflate(this.rowResource, null);

			viewHolder = new ViewHolderActivity();
			v.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolderActivity) v.getTag();
		}

		// A position past the end returns the view unbound, e.g. position 5 with 5 meals.
		if (items == null || position + 1 > items.size()) {
			return v;
		}

		MealModel item = items.get(position);

		setMealDataByDiabetesType(v, viewHolder, item);

		viewHolder.btnDelete = (MyButton) v.findViewById(R.id.activity_item_delete);

		// The listener is rebound on every draw so a recycled row deletes the meal it now shows.
		setBtnDeleteListener(viewHolder, item.getMealId());

		if (item.getMealId() == idActionItem) {
			viewHolder.btnDelete.setVisibility(View.VISIBLE);
		} else {
			viewHolder.btnDelete.setVisibility(View.GONE);
		}

		Utils.setOddRowBg(position, v);

		return v;
	}

	private void setMealDataByDiabetesType(View v,
			ViewHolderActivity viewHolder, MealModel item) {
		if (isType2OrNone) {

			viewHolder.tvTitle = (MyTextView) v.findViewById(R.id.my_meals_title);

			Utils.setTextViewData(viewHolder.tvTitle, item.getTitle());

		} else {

			viewHolder.tvTitle = (MyTextView) v.findViewById(R.id.my_meals_title);
			Utils.setTextViewData(viewHolder.tvTitle, item.getTitle());

			viewHolder.tvCarbo = (MyTextView) v.findViewById(R.id.my_meals_carbo);
			String carboValue = String.valueOf(item.getCarbohydratesFactor());

			// A factor of 0 or less shows the placeholder text in gray instead of the number.
			if (item.getCarbohydratesFactor() > 0) {

				viewHolder.tvCarbo.setTextColor(blueColor);
				Utils.setTextViewData(viewHolder.tvCarbo, carboValue);
			} else {
				viewHolder.tvCarbo.setTextColor(grayColor);
				Utils.setTextViewData(viewHolder.tvCarbo,
						context.getResources().getString(
								R.string.set_ratio_placeholder));
			}
		}
	}

	private void setBtnDeleteListener(ViewHolderActivity viewholder,
			final int itemId) {
		viewholder.btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickV) {
				listviewListener.deleteItem(itemId);
			}
		});
	}

	public void setActionItem(int id) {
		idActionItem = id;
	}

	public static class ViewHolderActivity {
		public MyTextView tvTitle;
		public MyTextView tvCarbo;
		public MyButton btnDelete;
	}

	public void refill(List<MealModel> myMealItems) {
		// Clears before adding, so passing the adapter's own list in would leave it empty.
		items.clear();
		items.addAll(myMealItems);
		notifyDataSetChanged();
	}

	public int getIdActionItem() {
		return idActionItem;
	}
}
