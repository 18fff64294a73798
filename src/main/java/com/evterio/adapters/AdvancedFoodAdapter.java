/*
 * Lists AdvancedFood items, each showing a name and a tappable accept label whose color reflects
 * the item's checked flag. Tapping the label flips that flag in the shared list, redraws the list
 * and saves every item through AdvancedIngredientManager.
 */
package com.evterio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evterio.R;
import com.evterio.helpermodels.AdvancedFood;
import com.evterio.helpers.classes.Utils;
import com.evterio.managers.AdvancedIngredientManager;

import java.util.List;

public class AdvancedFoodAdapter extends ArrayAdapter<AdvancedFood> {

    private Context context;
    /**
     * Same list object that is passed to ArrayAdapter; toggles change its items in place, and the
     * whole list is saved after each toggle.
     */
    private List<AdvancedFood> items;
    private int rowResource;

    public AdvancedFoodAdapter(Context context, int resource, List<AdvancedFood> objects) {
        super(context, resource, objects);
        this.items = objects;
        this.context = context;
        this.rowResource = resource;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdvancedFood getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        ViewHolderActivity viewHolder;

        // A holder is created only for a freshly inflated row and recycled rows reuse it, but the
        // views are still looked up again on every bind.
        if (v == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(rowResource, null);

            viewHolder = new ViewHolderActivity();
            v.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolderActivity) v.getTag();
        }

        // This guard is the same as position < items.size().
        if(items != null && position + 1 <= items.size()) {
            AdvancedFood item = items.get(position);
            viewHolder.tvTitle = (TextView)v.findViewById(R.id.advanced_food_title);
            Utils.setTextViewData(viewHolder.tvTitle, item.getName());

            // Set accept value and color
            viewHolder.tvAccept = (TextView)v.findViewById(R.id.advanced_food_accept);

            // Invert accept value so that a click toggles it
            boolean isChecked = item.isChecked();
            // Example: a checked item is drawn blue and its listener will set false; after the
            // redraw it is gray, with a listener that sets true.
            if(isChecked) {
                viewHolder.tvAccept.setTextColor(context.getResources().getColor(R.color.blue_new));
                isChecked = false; // Set next value to false
            }
            else {
                viewHolder.tvAccept.setTextColor(context.getResources().getColor(R.color.gray_new));
                isChecked = true; // Set next value to true
            }

            // Set btn listener and pass inverse value
            setFoodAccept(viewHolder, position, isChecked);

            Utils.setOddRowBg(position, v);
        }
        return v;
    }

    public static class ViewHolderActivity {
        public TextView tvTitle;
        public TextView tvRemove;
        public TextView tvAccept;
    }

    private void setFoodAccept(ViewHolderActivity viewHolder, final int position, final boolean isChecked) {
        viewHolder.tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.get(position).setChecked(isChecked);
                // notifyDataSetChanged runs getView again, which recolors the label and binds the
                // next inverted value.
                notifyDataSetChanged();
                new AdvancedIngredientManager().saveItems(context, items);
            }
        });
    }
}
