/*
 * Renders a list of ingredients where each row is in one of three states: a plain row, a selected
 * row showing its portion, or an inline input for entering a portion. getView rebinds a
 * ViewHolder, shades rows alternately, then setViewByUserAction picks the state from selectedIds,
 * the checked flag, idUpdateFood and idActionItem. The host activity must implement IFoodIntake;
 * accept, delete and unselect actions go to it, and the edit button starts NewFoodActivity for a
 * result. ItemFilter searches the master list foods and replaces foodsFilter, the list that
 * getCount, getItem and getView read. Section indexing maps '#' plus A to Z to the first matching
 * row.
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
import com.evterio.activities.NewFoodActivity;
import com.evterio.helpermodels.IngredientUnitModel;
import com.evterio.helpers.classes.EditTextManager;
import com.evterio.helpers.classes.KeyboardManager;
import com.evterio.helpers.classes.StringMatcher;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.MyButton;
import com.evterio.helpers.viewcomponents.MyEditText;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.interfaces.IFoodIntake;
import com.evterio.managers.IngredientManager;
import com.evterio.managers.IngredientUnitManager;
import com.evterio.managers.RoundNumberManager;
import com.evterio.managers.WeightUnitManager;
import com.evterio.ormmodels.IngredientModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for listview and textviews in "Food Intake Wizard" screen
 */
public class MyFoodIndexableAdapter extends ArrayAdapter<IngredientModel> implements SectionIndexer {

  /**
   * Request code sent with the edit intent; the host activity gets it back in its result callback.
   */
  private static final int REQUEST_CODE_EDIT_FOOD = 100;
  /**
   * Index 0 ('#') stands for names starting with a digit in getPositionForSection; indexes 1 to 26
   * stand for letters.
   */
  private String sections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

  /**
   * Master list that ItemFilter searches; it is only replaced by refill, and it is also the lock
   * shared with the filter thread.
   */
  private ArrayList<IngredientModel> foods;
  private LayoutInflater inflater;
  private Activity context;
  private ItemFilter filter;
  /**
   * Rows currently shown; the constructor copies the caller's items into a new list, so later
   * changes to that list do not reach it.
   */
  private ArrayList<IngredientModel> foodsFilter;
  private int rowResource;
  /**
   * Shading counter, set to position - 1 by getView and reset to -1 by refill.
   */
  private int foodPositionIndex = -1;
  /**
   * Ingredient id whose checked row should show the input again on the next bind; -1 means none.
   */
  private int idUpdateFood = -1;
  /**
   * Ingredient id whose row shows its action buttons: edit and delete on a plain row, unselect on
   * a selected row; -1 means none.
   */
  private int idActionItem = -1;
  /**
   * Id last recorded by setSelectedIndex, used to close that row's input when another tap arrives.
   */
  private int selectedId = -1;
  private boolean isAddedFromLog;
  private boolean isKeyboardShown;
  private boolean intakeViewOpened = false;
  /**
   * Ids tapped but not yet accepted or cancelled; the same id can appear more than once.
   */
  private ArrayList<Integer> selectedIds;
  public IFoodIntake foodIntakeListener;

  /**
   * Throws ClassCastException if the activity does not implement IFoodIntake, because the listener
   * is cast from it.
   */
  public MyFoodIndexableAdapter(Activity c, int resource, List<IngredientModel> objects, boolean isAddedFromLog) {
    super(c, resource, objects);
    inflater = LayoutInflater.from(c);
    this.foods = new ArrayList<IngredientModel>();
    foods.addAll(objects);
    this.foodsFilter = new ArrayList<IngredientModel>();
    foodsFilter.addAll(objects);
    this.context = c;
    this.rowResource = resource;
    this.isAddedFromLog = isAddedFromLog;
    selectedIds = new ArrayList<Integer>();
    foodIntakeListener = (IFoodIntake) c;
  }

  /**
   * Counts the filtered list rather than ArrayAdapter's own list; returns 0 while foodsFilter is
   * null.
   */
  public int getCount() {
    int count = 0;
    if (foodsFilter != null) {
      count = foodsFilter.size();
    }
    return count;
  }

  public IngredientModel getItem(int position) {
    return foodsFilter.get(position);
  }

  /**
   * Position doubles as the id, so ids change whenever filtering reorders the rows.
   */
  public long getItemId(int position) {
    return position;
  }

  /**
   * Views are looked up and listeners reattached on every bind, so a recycled row always acts on
   * the food now at this position. The state is applied last so its visibility settings win over
   * the defaults.
   */
  public View getView(int position, View view, ViewGroup parent) {
    ViewHolder holder;

    if (view == null) {
      holder = new ViewHolder();
      view = inflater.inflate(rowResource, parent, false);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    IngredientModel food = foodsFilter.get(position);

    initBasicView(view, holder, food);
    initIntakeView(view, holder, food);
    foodPositionIndex = position - 1;
    setOddColorRow(view);

    setViewByUserAction(holder, food);

    return view;
  }

  /**
   * A tapped row with no usual portion, or with one and already checked, opens the input. A
   * tapped, unchecked row with a portion is accepted at once: with portion 150 it shows the
   * summary and calls acceptFoodIntake while binding. checkSelectedFood drops its id, so the next
   * bind does not accept it again. An untapped, checked row reopens the input only if it is
   * idUpdateFood.
   */
  private void setViewByUserAction(ViewHolder holder, IngredientModel food) {
    if (selectedIds.contains((food.getIngredientId()))) {
      resetActionItemId();
      if (food.getUsualPortion() <= 0) {
        setFoodIntakeView(holder, food);
      } else if (food.getUsualPortion() > 0 && food.isChecked()) {
        setFoodIntakeView(holder, food);
      } else {
        setSelectedFoodIntake(holder, food);
        checkSelectedFood(food);
        intakeViewOpened = false;
      }

    } else if (food.isChecked()) {
      if (idUpdateFood == food.getIngredientId()) {
        setFoodIntakeView(holder, food);
      } else {
        setSelectedFoodIntake(holder, food);
        intakeViewOpened = false;
      }
    } else {
      setFoodView(holder, food);
    }
  }

  /**
   * From a log entry the header switches to the future-tense question.
   */
  private void initIntakeView(View view, ViewHolder holder, IngredientModel food) {
    holder.tvHeader = (MyTextView) view.findViewById(R.id.food_drink_intake_how_will_eat_text);
    if (isAddedFromLog) {
      holder.tvHeader.setText(context.getResources().getString(R.string.food_wizard_question_future));
    }
    holder.editIntake = (MyEditText) view.findViewById(R.id.food_drink_intake_value);
    holder.tvUnit = (MyTextView) view.findViewById(R.id.food_drink_intake_unit);
    holder.btnAccept = (ImageView) view.findViewById(R.id.food_drink_intake_accept);
    holder.selectedViewItem = (RelativeLayout) view.findViewById(R.id.food_wizard_selected_item);
    holder.inputViewItem = (RelativeLayout) view.findViewById(R.id.food_wizard_intake_item);

    setIntakeAcceptClickListener(holder, food);
  }

  private void initBasicView(View view, ViewHolder holder, IngredientModel food) {
    holder.tvTitle = (MyTextView) view.findViewById(R.id.food_name);
    Utils.setTextViewData(holder.tvTitle, food.getName());
    holder.tvIntake = (MyTextView) view.findViewById(R.id.food_intake);
    holder.btnEdit = (MyButton) view.findViewById(R.id.food_item_edit);
    holder.btnDelete = (MyButton) view.findViewById(R.id.food_item_delete);
    holder.btnUnselect = (MyButton) view.findViewById(R.id.food_item_unselect);
    holder.greenTriangle = (RelativeLayout) view.findViewById(R.id.green_triangle);
    setBtnEditListener(holder, food);
    setBtnDeleteListener(holder, food);
    setBtnUnSelectListener(holder, food);
  }

  @Override
  public Object[] getSections() {
    String[] sects = new String[sections.length()];
    for (int i = 0; i < sections.length(); i++)
      sects[i] = String.valueOf(sections.charAt(i));
    return sects;
  }

  /**
   * Scans sections from the requested one down to 0 and returns the first row whose first
   * character matches, as StringMatcher.match judges. For example, section 3 ('C') with no C names
   * but some B names gives the first B row; if nothing matches, 0. Section 0 tries digits 0 to 9.
   * Every name must be non-empty, since charAt(0) is read.
   */
  public int getPositionForSection(int section) {

    for (int i = section; i >= 0; i--) {
      for (int j = 0; j < getCount(); j++) {
        if (i == 0) {
          for (int k = 0; k <= 9; k++) {
            if (StringMatcher.match(String.valueOf(getItem(j).getName().charAt(0)), String.valueOf(k)))
              return j;
          }
        } else {
          if (StringMatcher.match(String.valueOf(getItem(j).getName().charAt(0)),
              String.valueOf(sections.charAt(i))))
            return j;
        }
      }
    }
    return 0;
  }

  /**
   * Every position reports section 0.
   */
  public int getSectionForPosition(int position) {
    return 0;
  }

  /**
   * Edit and delete appear only on the idActionItem row. The intake text is made INVISIBLE, so it
   * keeps its space, while the buttons are GONE.
   */
  private void setFoodView(ViewHolder viewHolder, IngredientModel food) {
    showSelectedView(viewHolder);
    setBtnEditListener(viewHolder, food);
    setBtnDeleteListener(viewHolder, food);
    if (idActionItem == food.getIngredientId()) {
      viewHolder.btnEdit.setVisibility(View.VISIBLE);
      viewHolder.btnDelete.setVisibility(View.VISIBLE);
    } else {
      showHideEditAndDeleteButton(viewHolder, View.GONE);
    }
    showHideIntakeValue(viewHolder, View.INVISIBLE);
    showHideUnselectButton(viewHolder, View.GONE);
    if (viewHolder.tvTitle != null) {
      viewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.black_text));
    }
    if (viewHolder.greenTriangle != null) {
      viewHolder.greenTriangle.setVisibility(View.INVISIBLE);
    }
  }

  private void showHideIntakeValue(ViewHolder viewHolder, int showHideIndex) {
    if (viewHolder.tvIntake != null) {
      viewHolder.tvIntake.setVisibility(showHideIndex);
    }
  }

  /**
   * Unit ids are one-based, so id 3 gives index 2. The stored portion is converted to the user's
   * weight unit and formatted with RoundNumberManager. For an index other than 0 and a portion
   * above 1, the unit name comes from getUnitNameByQuantity with the portion truncated: 2.5 asks
   * for quantity 2. On the action row the text is hidden and unselect is shown instead.
   */
  private void setSelectedFoodIntake(ViewHolder viewHolder, IngredientModel food) {
    showSelectedView(viewHolder);
    int ingredientUnitIndex = food.getIngredientUnitId() - 1;
    food.setFoodUnit(new IngredientUnitManager(context).getFoodUnitByIndex(ingredientUnitIndex));
    double usualPortion = food.getUsualPortion();
    usualPortion = new WeightUnitManager().calculateToUserWeightUnit(ingredientUnitIndex, usualPortion);
    String usualPortionText = new RoundNumberManager().format(usualPortion, 1);

    
    String ingredientUnitName = food.getFoodUnit().getName();
    if (ingredientUnitIndex != 0 && usualPortion > 1) {
    	ingredientUnitName = new IngredientUnitManager(context).getUnitNameByQuantity(ingredientUnitIndex, (int) usualPortion);
    }
    String intakeValueAndUnits = usualPortionText + " " + ingredientUnitName;
    setBtnUnSelectListener(viewHolder, food);
    if (food.getIngredientId() == idActionItem) {
      showHideIntakeValue(viewHolder, View.INVISIBLE);
      viewHolder.btnUnselect.setVisibility(View.VISIBLE);
    } else {
      viewHolder.btnUnselect.setVisibility(View.GONE);
      viewHolder.tvIntake.setVisibility(View.VISIBLE);
      Utils.setTextViewData(viewHolder.tvIntake, intakeValueAndUnits);
    }
    showHideEditAndDeleteButton(viewHolder, View.GONE);
    if (viewHolder.greenTriangle != null) {
      viewHolder.greenTriangle.setVisibility(View.VISIBLE);
    }
    viewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.blue_new));
  }

  private void showHideEditAndDeleteButton(ViewHolder viewHolder, int showHideIndex) {
    if (viewHolder.btnEdit != null) {
      viewHolder.btnEdit.setVisibility(showHideIndex);
    }
    if (viewHolder.btnDelete != null) {
      viewHolder.btnDelete.setVisibility(showHideIndex);
    }
  }

  private void showHideUnselectButton(ViewHolder viewHolder, int showHideIndex) {
    if (viewHolder.btnUnselect != null) {
      viewHolder.btnUnselect.setVisibility(showHideIndex);
    }
  }

  /**
   * Prefills the converted portion through String.valueOf, without the rounding the summary uses,
   * or leaves the field empty when there is no portion. It then puts the cursor after the text and
   * requests focus.
   */
  private void setFoodIntakeView(ViewHolder viewHolder, IngredientModel food) {
    intakeViewOpened = true;
    showIntakeView(viewHolder);
    setIntakeAcceptClickListener(viewHolder, food);

    int ingredientUnitIndex = food.getIngredientUnitId() - 1;
    if (food.getUsualPortion() > 0) {
      double usualPortion = food.getUsualPortion();
      String foodUsualPortion = String.valueOf(new WeightUnitManager().calculateToUserWeightUnit(ingredientUnitIndex, usualPortion));
      viewHolder.editIntake.setText(foodUsualPortion);
      new EditTextManager().setCursorAfterText(viewHolder.editIntake);
    } else {
      viewHolder.editIntake.setText("");
    }
    viewHolder.editIntake.setCursorVisible(true);
    viewHolder.editIntake.setFocusable(true);
    IngredientUnitModel unit = new IngredientUnitManager(context).getFoodUnitByIndex(ingredientUnitIndex);
    viewHolder.tvUnit.setText(unit.getName());
    viewHolder.editIntake.requestFocus();
  }

  /**
   * Uses the counter getView just set, then advances it.
   */
  private void setOddColorRow(View view) {
    if (view != null) {
      // Row shading follows the row position: getView sets the counter to position - 1, so the
      // first row is white because -1 % 2 is -1 in Java, the second gray, the third white.
      if (foodPositionIndex % 2 == 0) {
        view.setBackgroundResource(R.color.gray_row);
      } else {
        view.setBackgroundResource(R.color.white_bg);
      }
      foodPositionIndex++;
    }
  }

  /**
   * Empty input cancels: the id is removed, the activity unselects the food and all markers reset.
   * Otherwise the text is parsed, converted by setWeightUnitForSaved, saved and reported as
   * accepted. Typing "abc" makes Double.valueOf throw, and its message goes to showInputWarning
   * while the row stays open.
   */
  private void setIntakeAcceptClickListener(final ViewHolder viewHolder, final IngredientModel food) {

    viewHolder.btnAccept.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String intakeValue = viewHolder.editIntake.getText().toString();
        if (TextUtils.isEmpty(intakeValue)) {
          removeFoodIdFromArray(food);
          unSelectFood(food);
          idUpdateFood = -1;
          resetActionItemId();
          selectedId = -1;
          intakeViewOpened = false;
          if (isKeyboardShown) {
            new KeyboardManager().hideSoftKeyboard(context);
            isKeyboardShown = false;
          }
        } else {
          try {
            double usualPortion = Double.valueOf(viewHolder.editIntake.getText().toString());
            int ingredientUnitIndex = food.getIngredientUnitId() - 1;
            usualPortion = new WeightUnitManager().setWeightUnitForSaved(ingredientUnitIndex, usualPortion);
            food.setUsualPortion(usualPortion);

            updateFoodItem(food);

            checkSelectedFood(food);
            if (isKeyboardShown) {
              new KeyboardManager().hideSoftKeyboard(context);
              isKeyboardShown = false;
            }
            idUpdateFood = -1;
            resetActionItemId();
            selectedId = -1;
          } catch (Exception e) {
            foodIntakeListener.showInputWarning(e.getMessage());
          }
        }
      }
    });
  }

  /**
   * The food goes in the "food" extra, which putExtra accepts only for a Serializable or
   * Parcelable type.
   */
  private void setBtnEditListener(ViewHolder viewholder, final IngredientModel food) {
    if (viewholder.btnEdit != null) {
      viewholder.btnEdit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startFoodEditActivity(food);
        }
      });
    }
  }

  private void setBtnDeleteListener(ViewHolder viewholder, final IngredientModel food) {
    if (viewholder.btnDelete != null) {
      viewholder.btnDelete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          deleteFood(food);
        }
      });
    }
  }

  private void setBtnUnSelectListener(ViewHolder viewholder, final IngredientModel food) {
    if (viewholder.btnUnselect != null) {
      viewholder.btnUnselect.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          unSelectFood(food);
        }
      });
    }
  }

  private void updateFoodItem(IngredientModel food) {
    new IngredientManager().update(context, food, false);
  }

  /**
   * Input and summary panels are shown one at a time; showSelectedView does the reverse.
   */
  private void showIntakeView(ViewHolder viewHolder) {
    viewHolder.inputViewItem.setVisibility(View.VISIBLE);
    viewHolder.selectedViewItem.setVisibility(View.GONE);
  }

  private void showSelectedView(ViewHolder viewHolder) {
    viewHolder.inputViewItem.setVisibility(View.GONE);
    viewHolder.selectedViewItem.setVisibility(View.VISIBLE);
  }

  /**
   * A field stays null if the row layout lacks that id; only some helpers check for null.
   */
  public static class ViewHolder {
    MyTextView tvTitle;
    MyTextView tvIntake;
    MyTextView tvHeader;
    MyEditText editIntake;
    MyTextView tvUnit;
    ImageView btnAccept;
    MyButton btnEdit;
    MyButton btnDelete;
    MyButton btnUnselect;
    RelativeLayout inputViewItem;
    RelativeLayout selectedViewItem;
    RelativeLayout greenTriangle;
  }

  /**
   * Acts as a toggle. While an input is open, a tap closes the open row (selectedId) through a
   * temporary model carrying only that id, and the id argument is not recorded. Otherwise the id
   * is recorded, so the next bind opens it. When isShowKey is true the keyboard is shown
   * afterwards, even after hideKeyboard on the closing path.
   */
  public void setSelectedIndex(int id, boolean isShowKey) {
    if (intakeViewOpened) {
      IngredientModel ingredient = new IngredientModel();
      ingredient.setIngredientId(selectedId);
      removeFoodIdFromArray(ingredient);
      unSelectFood(ingredient);
      idUpdateFood = -1;
      resetActionItemId();
      selectedId = -1;
      isKeyboardShown = isShowKey;
      intakeViewOpened = false;
      new KeyboardManager().hideKeyboard(context.getBaseContext());
    } else {
      selectedId = id;
      selectedIds.add(id);
      isKeyboardShown = isShowKey;
    }
    if (isShowKey) {
      new KeyboardManager().showKeyboard(context.getBaseContext());
    }
  }

  /**
   * Marks a checked row to reopen its input on the next bind.
   */
  public void setUpdateItem(int id, int listviewPosition) {
    idUpdateFood = id;
  }

  public void setActionItem(int id) {
    idActionItem = id;
  }

  public int getActionItem() {
    return idActionItem;
  }

  /**
   * Both lists are replaced only when the filter is empty; otherwise it only resets shading and
   * redraws. The lock on foods matches the one the filter thread takes.
   */
  public void refill(List<IngredientModel> foodDrinkData, boolean isFilterEmpty) {
    foodPositionIndex = -1;
    if (isFilterEmpty) {
      synchronized (foods) {
        foodsFilter.clear();
        foodsFilter.addAll(foodDrinkData);
        foods.clear();
        foods.addAll(foodDrinkData);
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Created once and reused, so there is only one filter per adapter.
   */
  public Filter getFilter() {
    if (filter == null) {
      filter = new ItemFilter();
    }

    return filter;
  }

  /**
   * Returns the live shown list, not a copy.
   */
  public ArrayList<IngredientModel> getItems() {
    return foodsFilter;
  }

  /**
   * performFiltering runs on Filter's worker thread. It does a case-insensitive substring match on
   * each item's toString, and the constraint must be non-null. An empty constraint returns foods
   * itself, so foodsFilter then holds the same list as foods.
   */
  private class ItemFilter extends Filter {
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {

      constraint = constraint.toString().toLowerCase();
      FilterResults result = new FilterResults();
      if (constraint.toString().length() > 0) {
        ArrayList<IngredientModel> filteredItems = new ArrayList<IngredientModel>();

        synchronized (foods) {
          for (int i = 0, l = foods.size(); i < l; i++) {
            IngredientModel ingredient = foods.get(i);
            if (ingredient.toString().toLowerCase().contains(constraint))
              filteredItems.add(ingredient);
          }
        }
        result.count = filteredItems.size();
        result.values = filteredItems;
      } else {
        synchronized (foods) {
          result.values = foods;
          result.count = foods.size();
        }
      }
      return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      foodsFilter = (ArrayList<IngredientModel>) results.values;
      if (foodsFilter != null) {
        notifyDataSetChanged();
        clear();
        for (int i = 0, l = foodsFilter.size(); i < l; i++) {
          add(foodsFilter.get(i));
        }
        notifyDataSetInvalidated();
      }
    }

  }

  /**
   * The id is removed before notifying the activity so that later binds do not accept the row
   * again.
   */
  private void checkSelectedFood(IngredientModel food) {
    removeFoodIdFromArray(food);
    foodIntakeListener.acceptFoodIntake(food);
  }

  private void deleteFood(IngredientModel food) {
    foodIntakeListener.deleteFood(food);
  }

  /**
   * Also clears the action item, so the unselect button disappears.
   */
  private void unSelectFood(IngredientModel food) {
    foodIntakeListener.unSelectFood(food);
    resetActionItemId();
  }

  /**
   * Removes every copy of the id; equals compares the stored Integer with the boxed id.
   */
  private void removeFoodIdFromArray(IngredientModel food) {
    for (int i = 0; i < selectedIds.size(); i++) {
      if (selectedIds.get(i).equals(food.getIngredientId())) {
        selectedIds.remove(i);
        // stay on this index, the next element has shifted into it
        i--;
      }
    }
  }

  private void startFoodEditActivity(IngredientModel food) {
    Intent editFood = new Intent(context, NewFoodActivity.class);
    editFood.putExtra("food", food);
    context.startActivityForResult(editFood, REQUEST_CODE_EDIT_FOOD);
  }

  public void resetActionItemId() {
    idActionItem = -1;
  }

  /**
   * Tells the accept handler whether it must hide the keyboard.
   */
  public void setKeyboardShown(boolean isKeyboardShown) {
    this.isKeyboardShown = isKeyboardShown;
  }
}
