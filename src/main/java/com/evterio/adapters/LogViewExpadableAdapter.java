/*
 * Feeds an expandable log list in which group and child rows share one layout and one
 * ViewHolderActivity. A group with children shows month and year with the day hidden; a childless
 * group and each child show the date and the day. Every bind starts a CalculateInRangeProcentage
 * task that computes the in-range percentage off the UI thread and colors the result. A tag on the
 * TextView lets a late result from a recycled row be dropped. Backgrounds alternate by group, and
 * children alternate starting with the opposite shade to their group row.
 */
package com.evterio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evterio.R;
import com.evterio.helpermodels.LogGroupItemModel;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.helpers.classes.Utils;
import com.evterio.managers.HomeStatisticManager;
import com.evterio.managers.RoundNumberManager;
import com.evterio.ormmodels.MeasureModel;

import java.util.List;

public class LogViewExpadableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LogGroupItemModel> groups;

    public LogViewExpadableAdapter(Context context, List<LogGroupItemModel> groups) {
        this.context = context;
        this.groups = groups;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children are LogGroupItemModel objects held in the group's own child list.
        LogGroupItemModel chList = groups.get(groupPosition).getChild().get(childPosition);
        return chList;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the position within the group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        LogGroupItemModel item = (LogGroupItemModel) getChild(groupPosition, childPosition);
        View v = convertView;
        ViewHolderActivity viewHolder;
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_log_measure_item_new, null);

            viewHolder = new ViewHolderActivity();
            viewHolder.tvDate = (TextView) v.findViewById(R.id.log_date);
            viewHolder.tvDateDay = (TextView) v.findViewById(R.id.log_date_day);
            viewHolder.tvInRangeProcent = (TextView) v.findViewById(R.id.log_inrange_status);
            v.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolderActivity) v.getTag();
        }

        // date
        String shortDate = new ISO8601DateTimeLogic().getDateAsString(context, item.getDate());
        Utils.setTextViewData(viewHolder.tvDate, shortDate);

        // day
        String day = new ISO8601DateTimeLogic().getDayAsString(context, item.getDate());
        Utils.setTextViewData(viewHolder.tvDateDay, day);

        // in range percentage value
        new CalculateInRangeProcentage(item.getLogItems(), viewHolder.tvInRangeProcent).execute();

        // parity stripes
        if (groupPosition % 2 == 0) {
            if (childPosition % 2 != 0) {
                v.setBackgroundResource(R.color.gray_row);
            } else {
                v.setBackgroundColor(Color.WHITE);
            }
        } else {
            if (childPosition % 2 == 0) {
                v.setBackgroundResource(R.color.gray_row);
            } else {
                v.setBackgroundColor(Color.WHITE);
            }
        }
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childCount = 0;
        List<LogGroupItemModel> chList = groups.get(groupPosition).getChild();
        // A group with a null child list counts as having no children, which getGroupView uses to
        // choose the full date display.
        if (chList != null) {
            childCount = chList.size();
        }
        return childCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        LogGroupItemModel item = (LogGroupItemModel) getGroup(groupPosition);
        View v = convertView;
        ViewHolderActivity viewHolder;
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_log_measure_item_new, null);

            viewHolder = new ViewHolderActivity();
            viewHolder.tvDate = (TextView) v.findViewById(R.id.log_date);
            viewHolder.tvDateDay = (TextView) v.findViewById(R.id.log_date_day);
            viewHolder.tvInRangeProcent = (TextView) v.findViewById(R.id.log_inrange_status);
            v.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolderActivity) v.getTag();
        }

        // Groups with children act as month headers; the day view is hidden here and shown again
        // in the else branch, because the row may be recycled.
        if (getChildrenCount(groupPosition) > 0) {
            String shortDate = new ISO8601DateTimeLogic().getMonthAndYearAsString(context, item.getDate());
            Utils.setTextViewData(viewHolder.tvDate, shortDate);
            viewHolder.tvDateDay.setVisibility(View.GONE);
        } else {
            // date
            String shortDate = new ISO8601DateTimeLogic().getDateAsString(context, item.getDate());
            Utils.setTextViewData(viewHolder.tvDate, shortDate);

            // day
            String day = new ISO8601DateTimeLogic().getDayAsString(context, item.getDate());
            Utils.setTextViewData(viewHolder.tvDateDay, day);

            viewHolder.tvDateDay.setVisibility(View.VISIBLE);
        }

        // in range percentage value
        new CalculateInRangeProcentage(item.getLogItems(), viewHolder.tvInRangeProcent).execute();

        // Even groups are gray and odd groups white, matching the child parity rule in
        // getChildView.
        if (groupPosition % 2 == 0) {
            v.setBackgroundResource(R.color.gray_row);
        } else {
            v.setBackgroundColor(Color.WHITE);
        }
        return v;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Calculates a percentage for one row's measures and writes it into that row's TextView. It is
     * created on the UI thread at bind time.
     */
    private class CalculateInRangeProcentage extends AsyncTask<Void, Void, Double> {

        TextView tvInRangeProcentage;
        List<MeasureModel> logItems;

        public CalculateInRangeProcentage(List<MeasureModel> items, TextView tvInRangeProcentage) {
            this.logItems = items;
            this.tvInRangeProcentage = tvInRangeProcentage;
            // Marks this task as the latest one for the view; a later bind on the same view
            // replaces the tag.
            tvInRangeProcentage.setTag(R.id.log_inrange_status, this);
        }

        @Override
        protected Double doInBackground(Void... params) {
            // Runs on a background thread, so it must not touch views.
            double inRangeProcent = new HomeStatisticManager().calcInRangePrecent(logItems);
            return inRangeProcent;
        }

        @Override
        protected void onPostExecute(Double inRangeProcent) {
            // A recycled view now tagged with a newer task means this result belongs to an earlier
            // row and is discarded.
            if (tvInRangeProcentage.getTag(R.id.log_inrange_status) != this) {
                return;
            }
            // Green by default, then overridden: below 30 is red, 30 up to but not including 60 is
            // orange, and 60 or more stays green. For example, 29.9 gives red, 45 gives orange and
            // 60 gives green.
            tvInRangeProcentage.setTextColor(context.getResources().getColor(R.color.log_green));
            if (inRangeProcent < 30) {
                tvInRangeProcentage.setTextColor(context.getResources().getColor(R.color.log_red));
            } else if (inRangeProcent < 60) {
                tvInRangeProcentage.setTextColor(context.getResources().getColor(R.color.log_orange));
            }
            // Shown with a percent sign appended, for example "45%".
            String inRangeText = new RoundNumberManager().format(inRangeProcent, 0);
            Utils.setTextViewData(tvInRangeProcentage, inRangeText + "%");
        }
    }

    /**
     * Shared by group and child rows, since both inflate the same layout.
     */
    public static class ViewHolderActivity {
        public TextView tvDate;
        public TextView tvDateDay;
        public TextView tvInRangeProcent;
    }
}
