/*
 * Fills a list with name, value and unit rows from HowItWorksModel items, reusing recycled row
 * views through a ViewHolder kept in each view's tag. refill replaces the contents of the list the
 * adapter was built with and asks the list to redraw.
 */
package com.evterio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evterio.R;
import com.evterio.helpermodels.HowItWorksModel;
import com.evterio.helpers.classes.Utils;

import java.util.List;

public class HowItWorksAdapter extends ArrayAdapter<HowItWorksModel> {

    private List<HowItWorksModel> items;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Caches the three TextView lookups so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView tvTitle;
        TextView tvUnit;
        TextView tvValue;
    }

    public HowItWorksAdapter(Context context, List<HowItWorksModel> objects) {
        super(context, 0, objects);
        this.items = objects;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HowItWorksModel getItem(int i) {
        return items.get(i);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        ViewHolder holder;
        HowItWorksModel item = items.get(position);

        // Inflates with the parent but without attaching, so the parent's layout params apply and
        // the list adds the row itself.
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.activity_measure_info_item, parent, false);
            holder.tvTitle = (TextView) v.findViewById(R.id.activity_how_it_works_name);
            holder.tvValue = (TextView) v.findViewById(R.id.activity_how_it_works_value);
            holder.tvUnit = (TextView) v.findViewById(R.id.activity_how_it_works_unit);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // All three texts are set on every bind, because a recycled row still shows the previous
        // row's values.
        holder.tvTitle.setText(item.getName());
        holder.tvValue.setText(item.getValue());
        holder.tvUnit.setText(item.getUnit());

        // Given the current position on every bind, since a recycled row may come from a different
        // position.
        Utils.setOddRowBg(position, v);

        return v;
    }

    public void refill(List<HowItWorksModel> items, int type) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
