package com.evterio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evterio.R;
import com.evterio.helpers.viewcomponents.MyButton;
import com.evterio.interfaces.IActivity;
import com.evterio.ormmodels.ActivityModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * List adapter for activities with a fast-scroll index by first letter. Rows come from
 * activitiesFilter, while the section index is built from activities.
 */
public class MyActivityAdapter extends ArrayAdapter<ActivityModel> implements SectionIndexer {

    private ArrayList<ActivityModel> activities;
    private ArrayList<ActivityModel> activitiesFilter;
    public IActivity activitySelectListener;

    private LayoutInflater inflater;

    private int activityPositionIndex = -1; // position of current activity item ( used for getView() )
    private int idActionItem = -1;

    /**
     * Both lists get their own copies of the given items. The section index is built here and
     * rebuilt by refill() whenever it replaces activities.
     */
    public MyActivityAdapter(Context context, int textViewResourceId, List<ActivityModel> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        activities = new ArrayList<ActivityModel>();
        activities.addAll(objects);
        activitiesFilter = new ArrayList<ActivityModel>();
        activitiesFilter.addAll(objects);
        setSectionIndexer();
    }

    @Override
    public int getCount() {
        int size = 0;
        if (activitiesFilter != null) {
            size = activitiesFilter.size();
        }
        return size;
    }

    @Override
    public ActivityModel getItem(int position) {
        return activitiesFilter.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ActivityModel item = activitiesFilter.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.fragment_my_activtiy_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.activity_name);
            holder.btnDelete = (MyButton) convertView.findViewById(R.id.activity_item_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setBtnDeleteListener(holder, item);
        setActivityView(holder, item);
        holder.text.setText(item.getName());
        activityPositionIndex = position - 1;
        setOddColorRow(convertView);
        return convertView;
    }

    public void setActionItem(int id) {
        this.idActionItem = id;
    }

    public ArrayList<ActivityModel> getItems() {
        return activitiesFilter;
    }


    /**
     * Stripes follow the row position: getView sets the counter to position - 1, and -1 % 2 is -1
     * in Java, so the first row is white and the second is gray.
     */
    private void setOddColorRow(View v) {
        if (activityPositionIndex % 2 == 0) {
            v.setBackgroundResource(R.color.gray_row);
        } else {
            v.setBackgroundColor(Color.WHITE);
        }
        activityPositionIndex++;
    }


    /**
     * When isFilterEmpty is false both lists are left untouched; only the stripe counter is reset
     * and the list redrawn.
     */
    public void refill(List<ActivityModel> groupedActivityItems, boolean isFilterEmpty) {
        activityPositionIndex = -1;
        if (isFilterEmpty) {
            activitiesFilter.clear();
            activitiesFilter.addAll(groupedActivityItems);
            activities.clear();
            activities.addAll(groupedActivityItems);
            setSectionIndexer();
        }
        notifyDataSetChanged();
    }

    /*
    *
    *   Adapter View Methods
    *
    */

    private void setActivityView(ViewHolder viewHolder, ActivityModel item) {
        // The delete button shows only on the row whose activity id equals idActionItem.
        if (idActionItem == item.getActivityId()) {
            viewHolder.btnDelete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnDelete.setVisibility(View.GONE);
        }
    }

    /*
    *
    *
    *   Button Listeners setup
    *
    *
    * */

    private void setBtnDeleteListener(ViewHolder viewholder, final ActivityModel food) {
        viewholder.btnDelete.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteFood(food);
                    }
                }

        );
    }


    /*
    *
    * Food Action Methods
    *
    * */

    private void deleteFood(ActivityModel item) {
        activitySelectListener.deleteActivity(item);
    }


    /*
      Holder class
    */
    static class ViewHolder {
        TextView text;
        MyButton btnDelete;
    }

    public int getIdActionItem() {
        return idActionItem;
    }


    HashMap<String, Integer> mapIndex;
    String[] sections;

    /**
     * Each uppercased first letter maps to the first position starting with it, because later
     * entries are not stored. Names must not be empty or substring throws. Example: "apple",
     * "Avocado", "bike" give A→0, B→2 and sections [A, B].
     */
    private void setSectionIndexer() {
        mapIndex = new LinkedHashMap<String, Integer>();
        for (int x = 0; x < activities.size(); x++) {
            String ch = activities.get(x).getName().substring(0, 1);
            // update key to uppercase
            ch = ch.toUpperCase(Locale.getDefault());
            if (!mapIndex.containsKey(ch)) {
                mapIndex.put(ch, x);
            }
        }
        Set<String> sectionLetters = mapIndex.keySet();
        // convert section letters into array for section adapter method
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex must lie within sections. The stored position refers to activities as they
        // were at the last index build.
        return mapIndex.get(sections[sectionIndex]);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Always reports section 0.
        return 0;
    }
}
