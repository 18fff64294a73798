/*
 * Shows numbered correction factor rows, each with a formatted value and a delete button. The
 * button is visible only on rows whose database id matches the current action id. The hosting
 * Activity must implement IListviewAction, because delete clicks are forwarded to it with the
 * row's correction factor id. setActionItem chooses which row shows its button, and refill
 * replaces the whole list contents and redraws.
 */
package com.evterio.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evterio.R;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.MyButton;
import com.evterio.interfaces.IListviewAction;
import com.evterio.managers.RoundNumberManager;
import com.evterio.ormmodels.CorrectionFactorModel;

import java.util.List;

public class CorrectionFactorAdapter extends ArrayAdapter<CorrectionFactorModel> {

    private Activity context;
    private List<CorrectionFactorModel> activities;
    private int rowResource;
    public IListviewAction listviewListener;

    int selectedIndex = -1; // -1 means no selection
    private int idActionItem = -1;  // Id of the item whose delete button is shown

    // ------------------------------------------------------------------------------------------ //
    public CorrectionFactorAdapter(Activity context, int resource, List<CorrectionFactorModel> objects) {
        super(context, resource, objects);
        this.activities = objects;
        this.context = context;
        this.rowResource = resource;
        // The cast throws ClassCastException if the activity does not implement IListviewAction.
        listviewListener = (IListviewAction)context;
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public CorrectionFactorModel getItem(int i) {
        return activities.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolderActivity viewHolder;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(rowResource, null);

            viewHolder = new ViewHolderActivity();
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderActivity) v.getTag();
        }

        // This guard is the same as position < activities.size().
        if(activities != null && position + 1 <= activities.size()) {
            CorrectionFactorModel item = activities.get(position);

            viewHolder.tvName = (TextView) v.findViewById(R.id.correction_factor_text);
            viewHolder.tvValue = (TextView) v.findViewById(R.id.correction_factor_value);

            // Labels count from 1, so position 0 reads "1. " followed by the correction factor
            // string.
            String corrFactorPosition = String.valueOf(position + 1);
            Utils.setTextViewData(viewHolder.tvName, corrFactorPosition + ". " + context.getString(R.string.correction_factor));
            viewHolder.tvValue.setText(new RoundNumberManager().format(item.getCorrectionValue()));

            viewHolder.btnDelete = (MyButton)v.findViewById(R.id.activity_item_delete);
            // Passes the database id, not the position, so the listener identifies the record
            // whatever the row order.
            setBtnDeleteListener(viewHolder, item.getCorrectionFactorId());

            // Set button visibility
            if(item.getCorrectionFactorId() == idActionItem) {
                viewHolder.btnDelete.setVisibility(View.VISIBLE); // Show this button for deleting
            } else {
                viewHolder.btnDelete.setVisibility(View.GONE); // Hide unuseful visible buttons
            }

            // Set correct row color
            if(position % 2 == 0) {
                v.setBackgroundResource(R.color.gray_row);
            } else {
                v.setBackgroundColor(Color.WHITE);
            }
        }
        return v;
    }

    // ------------------------------------------------------------------------------------------ //
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    // id from database (not zero-based index)
    public void setActionItem(int id) {
        // This setter does not redraw; the new value shows only on the next getView, for example
        // after notifyDataSetChanged or refill.
        this.idActionItem = id;
    }

    public static class ViewHolderActivity {
        public TextView tvName;
        public TextView tvValue;
        public MyButton btnDelete;
    }

    private void setBtnDeleteListener(ViewHolderActivity viewholder, final int itemId) {
        viewholder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listviewListener.deleteItem(itemId);
            }
        });
    }

// -----------------------------------------------------------------------------------------------//
// Refresh the list with items
    public void refill(List<CorrectionFactorModel> myMealItems) {
        // Clears and refills the same list object the ArrayAdapter was built with, so getCount and
        // getItem see the new contents.
        activities.clear();
        activities.addAll(myMealItems);
        this.notifyDataSetChanged();
    }

    // Id of the item whose delete button is visible, or -1
    public int getIdActionItem() {
        return idActionItem;
    }
}
