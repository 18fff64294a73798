/*
 * Lists activities under sticky headers keyed by each name's first character, and lets the user
 * select an activity, give it a percentage and accept it. getView draws each row by its state. An
 * id in selectedIds gives an input row, or an immediate accept when isType1OrPregnancy is false. A
 * checked item gives an accepted row, and any other item a plain row whose edit and delete buttons
 * show only for idActionItem. Row actions go to activitySelectListener, which must be set before
 * such rows are drawn or clicked. The filter swaps activitiesFilter, which drives counts, items,
 * headers and rows, while activities keeps the full list for searching and refill.
 */
package com.evterio.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evterio.R;
import com.evterio.activities.NewActivityActivity;
import com.evterio.helpers.classes.EditTextManager;
import com.evterio.helpers.classes.KeyboardManager;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.MyButton;
import com.evterio.helpers.viewcomponents.MyEditText;
import com.evterio.interfaces.IActivitySelect;
import com.evterio.managers.ActivityManager;
import com.evterio.managers.DiabetesTypeManager;
import com.evterio.ormmodels.ActivityModel;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MyActivityWizardAdapterNew extends ArrayAdapter<ActivityModel> implements StickyListHeadersAdapter {


    private ArrayList<ActivityModel> activities;
    /**
     * Visible list. After a search with empty text it is the same object as activities, so a
     * change to one shows in the other.
     */
    private ArrayList<ActivityModel> activitiesFilter;
    private ItemFilter filter;
    public IActivitySelect activitySelectListener; // listener for activity select, accept, unselect and delete events
    private ArrayList<Integer> selectedIds; // ids of selected Activity items

    private int rowResource;
    private Activity context;
    private LayoutInflater inflater;

    private int activityPositionIndex = -1; // position of current activity item ( used for getView() )
    private int idUpdateActivity = -1; // id of activity in edit mode ( selected for update, only 1 item )
    private int idActionItem = -1; // id of activity in action mode ( action buttons shown for 1 item )

    /**
     * Read once in the constructor, so a change of diabetes type takes effect only in a new
     * adapter.
     */
    private boolean isType1OrPregnancy;

    /**
     * The edit screen's result reaches the hosting Activity's onActivityResult under this code,
     * not this adapter.
     */
    private static final int REQUEST_CODE_EDIT_ACTIVITY = 8899; // see startFoodEditActivity()

    public MyActivityWizardAdapterNew(Activity context, int textViewResourceId, List<ActivityModel> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        activities = new ArrayList<ActivityModel>();
        activities.addAll(objects);
        activitiesFilter = new ArrayList<ActivityModel>();
        activitiesFilter.addAll(objects);
        this.context = context;
        rowResource = textViewResourceId;
        selectedIds = new ArrayList<Integer>();
        isType1OrPregnancy = new DiabetesTypeManager().isType1OrPregnancyDiabetes();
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
    public ActivityModel getItem(int i) {
        return activitiesFilter.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift whenever the filter changes the visible
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityModel item = activitiesFilter.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // A new row comes from the layout passed as textViewResourceId; the title and
            // listeners set here are replaced by the state-specific setup below.
            convertView = inflater.inflate(rowResource, parent, false);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.activity_name);
            Utils.setTextViewData(holder.tvTitle, item.getName());
            holder.tvPercentage = (TextView) convertView.findViewById(R.id.activity_perc);
            holder.btnEdit = (MyButton) convertView.findViewById(R.id.activity_item_edit);
            holder.btnDelete = (MyButton) convertView.findViewById(R.id.activity_item_delete);
            holder.btnUnselect = (MyButton) convertView.findViewById(R.id.activity_item_unselect);
            setBtnEditListener(holder, item);
            setBtnDeleteListener(holder, item);
            setBtnUnSelectListener(holder, item);
            convertView.setTag(holder);
            // This stripe uses the counter left by the previous row and is overwritten by the call
            // made after the counter is reset below.
            setOddColorRow(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Setting the counter to position - 1 stripes by position. Position 0 gives -1, and -1 % 2
        // is -1 in Java, so the row is white; position 1 gives 0, so it is gray.
        activityPositionIndex = position - 1;
        setOddColorRow(convertView);
        // The selected branch comes before the checked one, so an accepted item that is selected
        // again shows the input row.
        if (selectedIds.contains(item.getActivityId())) {
            // chosen Activity item
            if (isType1OrPregnancy) {
                // The input row replaces convertView, so the recycled row, its stripe and its
                // holder are not used for this position.
                convertView = setActivitySelectView(holder, inflater, item);
            } else {
                // With no percentage to ask for, the item is accepted during this draw:
                // checkSelectedFood removes its id from selectedIds and calls acceptActivity, so
                // later draws skip this branch.
                setActivityIntakeViewForNonDiabetic(convertView, holder, item);
                activitySelectListener.checkActivity(item);
                checkSelectedFood(item);
            }
            // Selecting ends action mode, so on later draws no row shows action buttons until
            // setActionItem is called again.
            resetActionItemId();
        } else if (item.isChecked()) {
            // accepted Activity item
            if (idUpdateActivity == item.getActivityId() && isType1OrPregnancy) {
                // edit mode
                convertView = setActivitySelectView(holder, inflater, item);
            } else {
                // selected (after accept)
                convertView = inflater.inflate(rowResource, parent, false);
                // A fresh row was inflated just above instead of using convertView. Type 1 or
                // pregnancy rows show the stored percentage; other rows hide it.
                if (isType1OrPregnancy) {
                    setActivityIntakeView(convertView, holder, item);
                } else {
                    setActivityIntakeViewForNonDiabetic(convertView, holder, item);
                }
            }
        } else {
            // usual model - name, edit, delete
            setActivityView(convertView, holder, item);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.list_item_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        ActivityModel item = activitiesFilter.get(position);
        // The header is the name's first character as it stands, so names must not be empty, and
        // 'a' and 'A' get separate headers.
        String headerText = "" + item.getName().subSequence(0, 1).charAt(0);
        holder.text.setText(headerText);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        ActivityModel item = activitiesFilter.get(position);
        // The char widens to long, so the id is its code: a name starting with 'R' gives 82. Rows
        // whose names share a first character share a header.
        return item.getName().subSequence(0, 1).charAt(0);
    }


    class HeaderViewHolder {
        TextView text;
    }


    /**
     * Attached as the row's tag, but the state setup methods look their views up again from the
     * row instead of using this holder.
     */
    public class ViewHolder {
        TextView tvTitle;
        TextView tvPercentage;
        ImageView imgAccept;
        MyEditText editIntake;
        MyButton btnEdit;
        MyButton btnDelete;
        MyButton btnUnselect;
    }


    /**
     * Plain row with black title, hidden percentage and invisible green triangle. Views are looked
     * up from v on each call, so the edit and delete listeners bind to the item being drawn. The
     * unselect button is hidden only when the row is not the action item.
     */
    private void setActivityView(View v, ViewHolder viewHolder, ActivityModel item) {
        ViewHolder viewHolder1 = new ViewHolder();
        viewHolder1.tvTitle = (TextView) v.findViewById(R.id.activity_name);
        Utils.setTextViewData(viewHolder1.tvTitle, item.getName());
        viewHolder1.tvPercentage = (TextView) v.findViewById(R.id.activity_perc);
        viewHolder1.btnUnselect = (MyButton) v.findViewById(R.id.activity_item_unselect);
        viewHolder1.btnEdit = (MyButton) v.findViewById(R.id.activity_item_edit);
        viewHolder1.btnDelete = (MyButton) v.findViewById(R.id.activity_item_delete);
        setBtnEditListener(viewHolder1, item);
        setBtnDeleteListener(viewHolder1, item);
        if (idActionItem == item.getActivityId()) {
            viewHolder1.btnEdit.setVisibility(View.VISIBLE);
            viewHolder1.btnDelete.setVisibility(View.VISIBLE);
        } else {
            viewHolder1.btnEdit.setVisibility(View.GONE);
            viewHolder1.btnDelete.setVisibility(View.GONE);
            viewHolder1.btnUnselect.setVisibility(View.GONE);
        }

        viewHolder1.tvPercentage.setVisibility(View.GONE);
        viewHolder1.tvTitle.setTextColor(context.getResources().getColor(R.color.black_text));
        RelativeLayout rlGreen = (RelativeLayout) v.findViewById(R.id.green_triangle);
        rlGreen.setVisibility(View.INVISIBLE);
    }


    /**
     * Accepted row for type 1 or pregnancy, with blue title and visible green triangle. For other
     * rows the percentage shows with a percent sign, so 30 gives "30%". For the action item only
     * the unselect button is made visible and the percentage text is not set.
     */
    private void setActivityIntakeView(View v, ViewHolder viewHolder, ActivityModel item) {
        ViewHolder viewHolder1 = new ViewHolder();
        viewHolder1.tvTitle = (TextView) v.findViewById(R.id.activity_name);
        Utils.setTextViewData(viewHolder1.tvTitle, item.getName());
        viewHolder1.tvPercentage = (TextView) v.findViewById(R.id.activity_perc);
        viewHolder1.btnUnselect = (MyButton) v.findViewById(R.id.activity_item_unselect);
        viewHolder1.btnEdit = (MyButton) v.findViewById(R.id.activity_item_edit);
        viewHolder1.btnDelete = (MyButton) v.findViewById(R.id.activity_item_delete);
        setBtnUnSelectListener(viewHolder1, item);
        String activityPerc = String.valueOf(item.getPercentage()) + "%";
        if (item.getActivityId() == idActionItem) {
            viewHolder1.btnUnselect.setVisibility(View.VISIBLE);
        } else {
            viewHolder1.btnUnselect.setVisibility(View.GONE);
            viewHolder1.tvPercentage.setVisibility(View.VISIBLE);
            Utils.setTextViewData(viewHolder1.tvPercentage, activityPerc);
        }
        RelativeLayout rlGreen = (RelativeLayout) v.findViewById(R.id.green_triangle);
        rlGreen.setVisibility(View.VISIBLE);
        viewHolder1.tvTitle.setTextColor(context.getResources().getColor(R.color.blue_new));
    }

    /**
     * Accepted row when isType1OrPregnancy is false. It matches the intake row, but the percentage
     * is INVISIBLE, so it keeps its space. The unselect button shows only for the action item.
     */
    private void setActivityIntakeViewForNonDiabetic(View v, ViewHolder viewHolder, ActivityModel item) {
        ViewHolder viewHolder1 = new ViewHolder();

        viewHolder1.tvTitle = (TextView) v.findViewById(R.id.activity_name);

        Utils.setTextViewData(viewHolder1.tvTitle, item.getName());

        viewHolder1.tvPercentage = (TextView) v.findViewById(R.id.activity_perc);
        viewHolder1.tvPercentage.setVisibility(View.INVISIBLE);
        viewHolder1.btnUnselect = (MyButton) v.findViewById(R.id.activity_item_unselect);
        viewHolder1.btnEdit = (MyButton) v.findViewById(R.id.activity_item_edit);
        viewHolder1.btnDelete = (MyButton) v.findViewById(R.id.activity_item_delete);
        setBtnUnSelectListener(viewHolder1, item);

        if (item.getActivityId() == idActionItem) {
            viewHolder1.btnUnselect.setVisibility(View.VISIBLE);
        } else {
            viewHolder1.btnUnselect.setVisibility(View.GONE);
        }

        RelativeLayout rlGreen = (RelativeLayout) v.findViewById(R.id.green_triangle);
        rlGreen.setVisibility(View.VISIBLE);

        viewHolder1.tvTitle.setTextColor(context.getResources().getColor(R.color.blue_new));

    }


    /**
     * Picks the stripe from the shared counter and then advances it. getView resets the counter
     * before the call that sets a row's final color.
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
     * Duplicates are allowed, and checkSelectedFood removes every copy. The keyboard opens for
     * type 1 or pregnancy because their selected row shows a focused input field. Nothing is
     * redrawn here.
     */
    public void setSelectedIndex(int id) {
        selectedIds.add(id);
        if (isType1OrPregnancy) {
            new KeyboardManager().showKeyboard(context.getBaseContext());
        }

    }


    /*
    *
    *   Adapter View Methods
    *
    */

    private View setActivitySelectView(final ViewHolder viewHolder, LayoutInflater inflater, final ActivityModel item) {
        // A new input row is built on each draw and filled from the stored percentage, not from
        // earlier typing.
        View v = inflater.inflate(R.layout.activity_my_activity_select_item, null);
        ViewHolder viewHolder1 = new ViewHolder();
        viewHolder1.editIntake = (MyEditText) v.findViewById(R.id.my_activity_select_duration_value);
        viewHolder1.imgAccept = (ImageView) v.findViewById(R.id.my_activity_select_accept);
        setAcceptActivityListener(viewHolder1, viewHolder1.editIntake, item);

        String percentage = String.valueOf(item.getPercentage());
        // A stored percentage of -1 counts as unset and leaves the field empty; any other value is
        // prefilled.
        if (!TextUtils.equals(percentage, "-1")) {
            viewHolder1.editIntake.setText(percentage);
        }
        viewHolder1.editIntake.setFocusable(true);
        viewHolder1.editIntake.requestFocus();
        // checkActivity fires on every draw of the input row, not only when it first appears.
        activitySelectListener.checkActivity(item);
        return v;
    }

    /*
    *
    * Listener on Accept button to take Activity Percentage value inserted by User and assign this value to Activity for Percentage column
    *
    * */

    private void setAcceptActivityListener(final ViewHolder viewHolder, final MyEditText edit, final ActivityModel activity) {
        viewHolder.imgAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An exception from this check or from the parse below skips the remaining
                    // steps and passes its message to showInputWarning.
                    new EditTextManager().checkInputValue(edit, "Type percentage value");
                    // Text "45" becomes 45; text such as "4.5" or an empty field throws
                    // NumberFormatException.
                    int perc = Integer.valueOf(edit.getText().toString());
                    activity.setPercentage(perc);
                    // The percentage is set on the model before it is saved. checkSelectedFood
                    // then drops the id from selectedIds and reports acceptActivity.
                    updateFoodItem(activity);
                    checkSelectedFood(activity);
                    new KeyboardManager().hideSoftKeyboard(context);
                    // Clearing idUpdateActivity ends edit mode, so the item draws as an accepted
                    // row next time.
                    idUpdateActivity = -1;
                    resetActionItemId();
                } catch (Exception e) {
                    activitySelectListener.showInputWarning(e.getMessage());
                }
            }
        });
    }

    /*
    *
    *
    *   Button Listeners setup
    *
    *
    * */


    private void setBtnEditListener(ViewHolder viewholder, final ActivityModel food) {
        viewholder.btnEdit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFoodEditActivity(food);
                    }
                }

        );
    }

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

    private void setBtnUnSelectListener(ViewHolder viewholder, final ActivityModel food) {
        viewholder.btnUnselect.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unSelectFood(food);
                    }
                }
        );
    }


    /*
    *
    * Food Action Methods
    *
    * */

    private void startFoodEditActivity(ActivityModel item) {
        Intent editFood = new Intent(context, NewActivityActivity.class);
        editFood.putExtra("activity", item);
        // Action mode is cleared after the edit screen starts, so this row's buttons are hidden
        // the next time it is drawn.
        context.startActivityForResult(editFood, REQUEST_CODE_EDIT_ACTIVITY);
        resetActionItemId();
    }

    private void deleteFood(ActivityModel item) {
        activitySelectListener.deleteActivity(item);
    }

    private void unSelectFood(ActivityModel item) {
        // The listener decides what unselecting does to the item; the adapter itself only ends
        // action mode.
        activitySelectListener.unSelectActivity(item);
        resetActionItemId();
    }


    private void resetActionItemId() {
        this.idActionItem = -1;
    }

    private void updateFoodItem(ActivityModel item) {
        new ActivityManager().update(context, item, false);
    }

    /**
     * Puts one accepted item in edit mode, so for type 1 or pregnancy getView shows its input row
     * again. Accept clears it.
     */
    public void setUpdateItem(int id) {
        this.idUpdateActivity = id;
    }

    /**
     * Holds one id at a time. Selecting, editing, unselecting and accepting all reset it to -1.
     */
    public void setActionItem(int id) {
        this.idActionItem = id;
    }

    private void checkSelectedFood(ActivityModel item) {
        // Walks backward, so removing an entry does not shift the entries still to check. equals
        // compares the boxed ids by value.
        for (int i = selectedIds.size() - 1; i >= 0; i--) {
            if (selectedIds.get(i).equals(item.getActivityId())) {
                selectedIds.remove(i);
            }
        }
        activitySelectListener.acceptActivity(item);
    }

    /**
     * When isFilterEmpty is false, both lists are left as they are; only the stripe counter is
     * reset and the list redrawn.
     */
    public void refill(List<ActivityModel> groupedActivityItems, boolean isFilterEmpty) {
        activityPositionIndex = -1;
        if (isFilterEmpty) {
            activitiesFilter.clear();
            activitiesFilter.addAll(groupedActivityItems);
            activities.clear();
            activities.addAll(groupedActivityItems);
        }
        notifyDataSetChanged();
    }

    public ArrayList<ActivityModel> getItems() {
        return activitiesFilter;
    }

    /*
    *
    *   Filter Searching Helper Adapter Methods
    *
    */
    @Override
    public Filter getFilter() {
        // One filter is created on first use and reused for every search.
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }


    /*
    *   ItemFilter Inherited Class
    */

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching ignores case and uses each item's toString, so "run" matches "Running". A
            // null constraint throws here.
            CharSequence sequence = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (sequence.toString().length() > 0) {
                ArrayList<ActivityModel> filteredItems = new ArrayList<ActivityModel>();
                int l = activities.size();
                for (int i = 0; i < l; i++) {
                    ActivityModel item = activities.get(i);

                    if (item.toString().toLowerCase().contains(sequence)) {
                        filteredItems.add(item);
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // Empty text returns activities itself, not a copy, so after publishing both list
                // fields hold the same object.
                synchronized (this) {
                    result.values = activities;
                    result.count = activities.size();
                }
            }
            return result;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the visible list, then mirrors it into the base ArrayAdapter storage with
            // clear and add. getCount and getItem read activitiesFilter, not that storage.
            activitiesFilter = (ArrayList<ActivityModel>) results.values;
            if (activitiesFilter != null) {
                notifyDataSetChanged();
                clear();
                int l = activitiesFilter.size();
                for (int i = 0; i < l; i++) {
                    add(activitiesFilter.get(i));
                }
                notifyDataSetInvalidated();
            }
        }
    }


}
