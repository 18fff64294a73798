/*
 * Shows activity models in a searchable, letter-indexed list in which each row switches between a
 * plain view, an edit-and-delete view, a percentage entry view and a selected view. Two copies of
 * the data are kept: activities holds every item, and activitiesFilter holds the rows shown, which
 * ItemFilter or refill replaces. The host sets row state through setSelectedIndex, setActionItem
 * or setUpdateItem and then refreshes the list, and getView reads those ids on each render.
 * Results go back through activitySelectListener, which must be assigned before a selected row is
 * drawn or an accept or unselect button is used.
 */
package com.evterio.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;

import com.evterio.R;
import com.evterio.activities.NewActivityActivity;
import com.evterio.helpers.classes.EditTextManager;
import com.evterio.helpers.classes.KeyboardManager;
import com.evterio.helpers.classes.StringMatcher;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.MyButton;
import com.evterio.helpers.viewcomponents.MyEditText;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.interfaces.IActivitySelect;
import com.evterio.managers.ActivityManager;
import com.evterio.managers.DiabetesTypeManager;
import com.evterio.ormmodels.ActivityModel;

import java.util.ArrayList;
import java.util.List;

public class MyActivityWizardIndexableAdapter extends ArrayAdapter<ActivityModel> implements SectionIndexer {
   /**
    * Section labels for the fast-scroll index: index 0 stands for names starting with a digit, and
    * indexes 1 to 26 stand for the letters A to Z.
    */
   private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
   private ArrayList<ActivityModel> activities;
   /**
    * Rows actually shown; getCount, getItem and getView read only this list, not the superclass's
    * own item storage.
    */
   private ArrayList<ActivityModel> activitiesFilter;
   /**
    * Ids passed to setSelectedIndex that still await acceptance; checkSelectedFood drops an id
    * once it handles that activity. The getter hands out this same list.
    */
   private ArrayList<Integer> selectedIds;
   private int rowResource;
   /**
    * Stripe counter, reset to -1 by refill and set to position - 1 by getView just before
    * setOddColorRow reads it.
    */
   private int activityPositionIndex = -1;
   /**
    * Id of a checked activity whose percentage is being edited again; -1 means none. It is only
    * acted on for type 1 or pregnancy users.
    */
   private int idUpdateActivity = -1;
   /**
    * Id of the row that shows its action buttons (edit and delete, or unselect); -1 means none.
    */
   private int idActionItem = -1;
   private LayoutInflater inflater;
   private ItemFilter filter;
   private Activity context;
   public IActivitySelect activitySelectListener;
   private boolean isType1OrPregnancy;

   private static final int REQUEST_CODE_EDIT_ACTIVITY = 8899;
   private boolean isAddedFromLog = false;

   public MyActivityWizardIndexableAdapter(Activity context, int resource, List<ActivityModel> objects, boolean isAddedFromLog) {
      super(context, resource, objects);
      this.inflater = LayoutInflater.from(context);
      this.activities = new ArrayList<ActivityModel>();
      activities.addAll(objects);
      this.activitiesFilter = new ArrayList<ActivityModel>();
      activitiesFilter.addAll(objects);
      this.context = context;
      this.rowResource = resource;
      this.selectedIds = new ArrayList<Integer>();

      // Read once here, so the row behaviour chosen for type 1 or pregnancy diabetes stays fixed
      // for the adapter's life.
      this.isType1OrPregnancy = new DiabetesTypeManager().isType1OrPregnancyDiabetes();
      this.isAddedFromLog = isAddedFromLog;
   }

   @Override public int getCount() {
      return activitiesFilter != null ? activitiesFilter.size() : 0;
   }

   @Override public ActivityModel getItem(int i) {
      return activitiesFilter.get(i);
   }

   @Override public long getItemId(int position) {
      return position;
   }

   @Override public View getView(int position, View view, ViewGroup parent) {
      ViewHolder viewHolder = null;
      // A row is inflated only when no recycled view is given, but the init methods below look up
      // the holder fields again on every call.
      if (view == null) {
         viewHolder = new ViewHolder();
         view = inflater.inflate(rowResource, parent, false);
         view.setTag(viewHolder);
      } else {
         viewHolder = (ViewHolder) view.getTag();
      }

      ActivityModel activity = activitiesFilter.get(position);
      initBasicView(view, viewHolder, activity);
      initInputView(view, viewHolder, activity);
      // Set before setOddColorRow so the stripe depends on this row's position, not on how many
      // rows were drawn before it.
      activityPositionIndex = position - 1;
      setOddColorRow(view);
      // Runs last because it decides which of the views found above are visible for this activity.
      showViewByUserAction(viewHolder, activity);
      return view;
   }

   private void showViewByUserAction(ViewHolder viewHolder, ActivityModel activity) {
      // A pending selection wins over the checked flag. For type 1 or pregnancy users the row
      // opens its percentage field. For other users the activity goes to checkActivity and is
      // accepted at once through checkSelectedFood, which also drops its id, so later renders no
      // longer take this branch.
      if (selectedIds.contains(activity.getActivityId())) {
         resetActionItemId();
         if (isType1OrPregnancy) {
            setActivitySelectView(viewHolder, activity);
         } else {
            setActivityIntakeViewForNonDiabetic(viewHolder, activity);
            activitySelectListener.checkActivity(activity);
            checkSelectedFood(activity);
         }
      } else if (activity.isChecked()) {
         // A checked activity named by setUpdateItem reopens its entry field for type 1 or
         // pregnancy users; other checked rows show their stored state.
         if (idUpdateActivity == activity.getActivityId() && isType1OrPregnancy) {
            setActivitySelectView(viewHolder, activity);
         } else if (isType1OrPregnancy) {
            setActivityIntakeView(viewHolder, activity);
         } else {
            setActivityIntakeViewForNonDiabetic(viewHolder, activity);
         }
      } else {
         setActivityView(viewHolder, activity);
      }
   }

   private void initInputView(View view, ViewHolder viewHolder, ActivityModel activity) {
      viewHolder.editIntake = (MyEditText) view.findViewById(R.id.my_activity_select_duration_value);
      viewHolder.imgAccept = (ImageView) view.findViewById(R.id.my_activity_select_accept);
      viewHolder.tvHint = (MyTextView) view.findViewById(R.id.my_activity_select_hint);
      if (isAddedFromLog) {
         viewHolder.tvHint.setText(context.getResources().getString(R.string.activity_impact_wizard_question_future));
      }
      viewHolder.selectedViewItem = (RelativeLayout) view.findViewById(R.id.activity_wizard_selected_item);
      viewHolder.inputViewItem = (RelativeLayout) view.findViewById(R.id.activity_wizard_input_item);

      setAcceptActivityListener(viewHolder, viewHolder.editIntake, activity);
   }

   private void initBasicView(View view, ViewHolder viewHolder, ActivityModel activity) {
      viewHolder.tvTitle = (MyTextView) view.findViewById(R.id.activity_name);
      Utils.setTextViewData(viewHolder.tvTitle, activity.getName());
      viewHolder.tvPercentage = (MyTextView) view.findViewById(R.id.activity_perc);
      viewHolder.btnEdit = (MyButton) view.findViewById(R.id.activity_item_edit);
      viewHolder.btnDelete = (MyButton) view.findViewById(R.id.activity_item_delete);
      viewHolder.btnUnselect = (MyButton) view.findViewById(R.id.activity_item_unselect);
      viewHolder.greenTriangle = (RelativeLayout)view.findViewById(R.id.green_triangle);

      setBtnEditListener(viewHolder, activity);
      setBtnDeleteListener(viewHolder, activity);
      setBtnUnSelectListener(viewHolder, activity);
   }

   private void showIntakeView(ViewHolder viewHolder) {
      viewHolder.inputViewItem.setVisibility(View.VISIBLE);
      viewHolder.selectedViewItem.setVisibility(View.GONE);
   }

   private void showSelectedView(ViewHolder viewHolder) {
      viewHolder.inputViewItem.setVisibility(View.GONE);
      viewHolder.selectedViewItem.setVisibility(View.VISIBLE);
   }

   @Override public Object[] getSections() {
      String[] sections = new String[mSections.length()];
      for (int i = 0; i < mSections.length(); i++) sections[i] = String.valueOf(mSections.charAt(i));
      return sections;
   }

   @Override public int getPositionForSection(int section) {
      // Walks back from the requested section until some row's first character matches, so a
      // letter with no entries jumps to the nearest earlier letter that has one. For example,
      // section 3 ("C") with no C names tries "B", then "A", then the digits 0 to 9 at section 0,
      // and returns 0 if nothing matches. Each name must be non-empty, since charAt(0) is read.
      for (int i = section; i >= 0; i--) {
         for (int j = 0; j < getCount(); j++) {
            if (i == 0) {
               for (int k = 0; k <= 9; k++) {
                  if (StringMatcher.match(String.valueOf(getItem(j).getName().charAt(0)), String.valueOf(k))) return j;
               }
            } else {
               if (StringMatcher.match(String.valueOf(getItem(j).getName().charAt(0)), String.valueOf(mSections.charAt(i)))) return j;
            }
         }
      }
      return 0;
   }

   @Override public int getSectionForPosition(int i) {
      // Always 0, so every position reports the "#" section.
      return 0;
   }

   private void setActivityView(ViewHolder viewHolder, ActivityModel activity) {
      showSelectedView(viewHolder);
      // The action item shows edit and delete. Any other plain row hides them and the unselect
      // button, so a recycled row never keeps buttons from its previous activity.
      if (idActionItem == activity.getActivityId()) {
         showHideEditAndDeleteButton(viewHolder, View.VISIBLE);
         setBtnEditListener(viewHolder, activity);
         setBtnDeleteListener(viewHolder, activity);
      } else {
         hideUnselectButton(viewHolder);
         showHideEditAndDeleteButton(viewHolder, View.GONE);
      }

      // Undoes the blue title, the percentage label and the green marker that a recycled row may
      // carry from a checked state.
      if (viewHolder.tvPercentage != null) viewHolder.tvPercentage.setVisibility(View.GONE);
      if (viewHolder.tvTitle != null) viewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.black_text));
      if (viewHolder.greenTriangle != null) viewHolder.greenTriangle.setVisibility(View.INVISIBLE);
   }

   private void showHideEditAndDeleteButton(ViewHolder viewHolder, int showHideIndex) {
      if (viewHolder.btnEdit != null) viewHolder.btnEdit.setVisibility(showHideIndex);
      if (viewHolder.btnDelete != null) viewHolder.btnDelete.setVisibility(showHideIndex);
   }

   private void hideUnselectButton(ViewHolder viewHolder) {
      if (viewHolder.btnUnselect != null) viewHolder.btnUnselect.setVisibility(View.GONE);
   }

   private void setActivityIntakeView(ViewHolder viewHolder, ActivityModel activity) {
      showSelectedView(viewHolder);
      setBtnUnSelectListener(viewHolder, activity);
      // For example, a percentage of 40 shows as "40%".
      String activityPercentage = String.valueOf(activity.getPercentage()) + "%";
      // For the action item only the unselect button is made visible; other rows show the
      // percentage and hide that button.
      if (activity.getActivityId() == idActionItem) {
         viewHolder.btnUnselect.setVisibility(View.VISIBLE);
      } else {
         viewHolder.tvPercentage.setVisibility(View.VISIBLE);
         Utils.setTextViewData(viewHolder.tvPercentage, activityPercentage);
         hideUnselectButton(viewHolder);
      }
      showHideEditAndDeleteButton(viewHolder, View.GONE);
      if (viewHolder.greenTriangle != null) viewHolder.greenTriangle.setVisibility(View.VISIBLE);
      viewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.blue_new));
   }

   private void setActivityIntakeViewForNonDiabetic(ViewHolder viewHolder, ActivityModel activity) {
      showSelectedView(viewHolder);
      setBtnUnSelectListener(viewHolder, activity);
      // No percentage label is set here; only the unselect button depends on the action item.
      if (activity.getActivityId() == idActionItem) {
         viewHolder.btnUnselect.setVisibility(View.VISIBLE);
      } else {
         viewHolder.btnUnselect.setVisibility(View.GONE);
      }
      if (viewHolder.greenTriangle != null) viewHolder.greenTriangle.setVisibility(View.VISIBLE);
      if (viewHolder.tvTitle != null) viewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.blue_new));
   }

   /**
    * Stripes follow the row position: getView sets the counter to position - 1, and in Java
    * -1 % 2 is -1, not 0, so the first row is white, then gray, white, and so on.
    */
   private void setOddColorRow(View v) {
      if (activityPositionIndex % 2 == 0) v.setBackgroundResource(R.color.gray_row); else v.setBackgroundResource(R.color.white_bg);
      activityPositionIndex++;
   }

   public void setSelectedIndex(int id) {
      // Duplicate ids are kept as given; the row switches to its selected state on the next
      // getView.
      selectedIds.add(Integer.valueOf(id));
      if (isType1OrPregnancy) {
         // The keyboard opens only for type 1 or pregnancy users, whose rows ask for a percentage.
         new KeyboardManager().showKeyboard(context.getBaseContext());
      }
   }

   private void setActivitySelectView(ViewHolder viewHolder, ActivityModel activity) {
      showIntakeView(viewHolder);
      setAcceptActivityListener(viewHolder, viewHolder.editIntake, activity);
      String percentage = String.valueOf(activity.getPercentage());
      // A percentage of -1 empties the field, which a reused row may still fill.
      if(!TextUtils.equals(percentage, "-1")) {
         viewHolder.editIntake.setText(percentage);
      } else {
         viewHolder.editIntake.setText("");
      }

      // Focus and cursor placement let the user type as soon as the field appears; the activity is
      // then passed to the host's checkActivity.
      viewHolder.editIntake.setFocusable(true);
      viewHolder.editIntake.requestFocus();
      new EditTextManager().setCursorAfterText(viewHolder.editIntake);
      activitySelectListener.checkActivity(activity);
   }

   private void setAcceptActivityListener(ViewHolder viewHolder, final MyEditText edit, final ActivityModel activity) {
      viewHolder.imgAccept.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v) {
            try {
               // Any exception, from this check or from a non-numeric value in Integer.valueOf,
               // lands in the catch and shows the generic warning.
               new EditTextManager().checkInputValue(edit, "Please type percentage value");
               int percentage = Integer.valueOf(edit.getText().toString());
               // Only values above 100 are rejected here: "150" warns and leaves the model
               // unchanged, while "40" is stored.
               if(percentage > 100) {
                  activitySelectListener.showInputWarning("Percentage should be between 1 and 100%");
               } else {
                  // Stores the value, saves it through ActivityManager, drops the id from
                  // selectedIds and reports acceptance. It then closes the keyboard and clears
                  // both the update and action ids, so neither id singles out this row on the next
                  // render.
                  activity.setPercentage(percentage);
                  updateFoodItem(activity);
                  checkSelectedFood(activity);
                  new KeyboardManager().hideSoftKeyboard(context);
                  idUpdateActivity = -1;
                  resetActionItemId();
               }
            } catch (Exception e) {
               activitySelectListener.showInputWarning("Please, type percentage value");
            }
         }
      });
   }

   private void setBtnEditListener(ViewHolder viewholder, final ActivityModel food) {
      viewholder.btnEdit.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v) {
            startFoodEditActivity(food);
         }
      });
   }

   private void setBtnDeleteListener(ViewHolder viewholder, final ActivityModel food) {
      viewholder.btnDelete.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v) {
            deleteFood(food);
         }
      });
   }

   private void setBtnUnSelectListener(ViewHolder viewholder, final ActivityModel activity) {
      viewholder.btnUnselect.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v) {
            unSelectFood(activity);
         }
      });
   }

   //Actions on customised set
   private void startFoodEditActivity(ActivityModel item) {
      // Opens the edit screen with the model under the "activity" key. The result comes back to
      // the hosting Activity's onActivityResult with REQUEST_CODE_EDIT_ACTIVITY, not to this
      // adapter.
      Intent editFood = new Intent(context, NewActivityActivity.class);
      editFood.putExtra("activity", item);
      context.startActivityForResult(editFood, REQUEST_CODE_EDIT_ACTIVITY);
   }

   private void deleteFood(ActivityModel item) {
      // The host does the deletion; the adapter's lists are not changed here.
      activitySelectListener.deleteActivity(item);
   }

   private void unSelectFood(ActivityModel item) {
      activitySelectListener.unSelectActivity(item);
      // Clearing the action id hides the unselect button once the list is redrawn.
      resetActionItemId();
   }

   public void resetActionItemId() {
      idActionItem = -1;
   }
   //Manage data
   private void updateFoodItem(ActivityModel item) {
      new ActivityManager().update(context, item, false);
   }

   /**
    * Like setActionItem, this only records the id; the caller must refresh the list, for example
    * with notifyDataSetChanged, before rows change.
    */
   public void setUpdateItem(int id) {
      idUpdateActivity = id;
   }

   public void setActionItem(int id) {
      idActionItem = id;
   }

   public int getActionItem() {
      return idActionItem;
   }

   private void checkSelectedFood(ActivityModel item) {
      // Removes the activity's id from the pending selections before acceptActivity is called.
      for (int i = 0; i < selectedIds.size(); i++) {
         if (selectedIds.get(i).equals(item.getActivityId())) {
            selectedIds.remove(i);
         }
      }
      activitySelectListener.acceptActivity(item);
   }

   public void refill(List<ActivityModel> groupedActivityItems, boolean isFilterEmpty) {
      // The stripe counter is reset in both cases. The lists are replaced only when isFilterEmpty
      // is true; otherwise the current rows are just redrawn.
      activityPositionIndex = -1;
      if(isFilterEmpty) {
         activitiesFilter.clear();
         activitiesFilter.addAll(groupedActivityItems);
         activities.clear();
         activities.addAll(groupedActivityItems);
      }
      notifyDataSetChanged();
   }

   /**
    * Returns the live list of shown rows, so changes made by the caller affect the adapter.
    */
   public ArrayList<ActivityModel> getItems(){
      return activitiesFilter;
   }

   public static class ViewHolder {
      RelativeLayout selectedViewItem;
      RelativeLayout inputViewItem;
      MyEditText editIntake;
      ImageView imgAccept;
      MyTextView tvPercentage;
      MyTextView tvTitle;
      MyTextView tvHint;
      MyButton btnDelete;
      MyButton btnEdit;
      MyButton btnUnselect;
      RelativeLayout greenTriangle;
   }

   @Override public Filter getFilter() {
      // Created on first use and then reused, so every search goes through the same ItemFilter.
      if (filter == null) filter = new ItemFilter();
      return filter;
   }

   public ArrayList<Integer> getSelectedIds() {
      return selectedIds;
   }

   private class ItemFilter extends Filter {
      @Override protected FilterResults performFiltering(CharSequence constraint) {
         // Keeps items whose lowercase toString() contains the lowercase constraint; for example,
         // "run" matches an item whose toString() is "Running". The constraint must not be null.
         String filterString = constraint.toString().toLowerCase();
         FilterResults results = new FilterResults();
         if (filterString.toString().length() > 0) {
            ArrayList<ActivityModel>filteredItems = new ArrayList<ActivityModel>();
            for (int i = 0, l = activities.size(); i < l; i++) {
               ActivityModel item = activities.get(i);
               if (item.toString().toLowerCase().contains(filterString)) filteredItems.add(item);
            }
            results.count = filteredItems.size();
            results.values = filteredItems;
         } else {
            // An empty constraint yields the full activities list itself.
            synchronized (this) {
               results.values = activities;
               results.count = activities.size();
            }
         }
         return results;
      }

      @Override protected void publishResults(CharSequence constraint, FilterResults results) {
         // Filtered rows replace activitiesFilter, and the superclass's own item list is cleared
         // and refilled with the same items.
         activitiesFilter = (ArrayList<ActivityModel>) results.values;
         if (activitiesFilter != null) {
            notifyDataSetChanged();
            clear();
            for (int i = 0, l = activitiesFilter.size(); i < l; i++) add(activitiesFilter.get(i));
            notifyDataSetInvalidated();
         }
      }
   }
}
