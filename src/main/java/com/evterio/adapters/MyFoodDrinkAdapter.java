/*
 * Shows ingredients in a striped list with a fast-scroll index of first letters, and shows a
 * delete button only on the row whose ingredient id equals idActionItem. Two lists are kept, all
 * items and shown items, and the constructor and refill fill them identically. The index is built
 * from the full list, so its positions match the shown rows only while the two lists agree. A
 * delete tap goes to foodIntakeListener, which must be assigned before any delete button is used.
 */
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
import com.evterio.interfaces.IIngredients;
import com.evterio.ormmodels.IngredientModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MyFoodDrinkAdapter extends ArrayAdapter<IngredientModel> implements SectionIndexer {
  private ArrayList<IngredientModel> foodDrinkItems;
  private ArrayList<IngredientModel> foodDrinkFilterItems;
  private int itemLayout;
  private LayoutInflater inflater;
  private int foodDrinkPositionIndex = -1;
  private int idActionItem = -1;

  public IIngredients foodIntakeListener;

  /**
   * Maps each uppercase first letter to the first position of a name starting with it; the
   * LinkedHashMap keeps insertion order.
   */
  HashMap<String, Integer> mapIndex;
  /**
   * Sorted letters taken from mapIndex, used as the section labels.
   */
  String[] sections;

  public MyFoodDrinkAdapter(Context context, int res, List<IngredientModel> objects) {
    super(context, res, objects);
    this.itemLayout = res;
    this.inflater = LayoutInflater.from(context);
    this.foodDrinkItems = new ArrayList<IngredientModel>();
    foodDrinkItems.addAll(objects);
    this.foodDrinkFilterItems = new ArrayList<IngredientModel>();
    foodDrinkFilterItems.addAll(objects);

    // The index is built here and rebuilt when refill replaces the lists.
    setSectionIndexer();
  }

  @Override public int getCount() {
    return foodDrinkFilterItems != null ? foodDrinkFilterItems.size() : 0;
  }

  @Override public IngredientModel getItem(int position) {
    return foodDrinkFilterItems.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    IngredientModel food = foodDrinkFilterItems.get(position);

    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = inflater.inflate(itemLayout, parent, false);
      viewHolder.text = (TextView) convertView.findViewById(R.id.food_name);
      viewHolder.btnDelete = (MyButton) convertView.findViewById(R.id.food_item_delete);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    // Rebinding on every call ties a recycled delete button to the current row's ingredient, not
    // to the one the button was first created for.
    setBtnDeleteListener(viewHolder,food);
    setActivityView(viewHolder, food);
    viewHolder.text.setText(food.getName());
    // Using position - 1 makes row 0 white, because -1 % 2 is -1 in Java; after that, rows
    // alternate gray and white.
    foodDrinkPositionIndex = position - 1;
    setOddColorRow(convertView);
    return convertView;
  }

  private void setSectionIndexer() {
    mapIndex = new LinkedHashMap<String, Integer>();
    for (int x = 0; x < foodDrinkItems.size(); x++) {
      // Names must be non-empty for substring(0, 1). For example, "apple", "Bread", "avocado" map
      // A to 0 and B to 1, so the sections become A and B.
      String ch = foodDrinkItems.get(x).getName().substring(0, 1);
      ch = ch.toUpperCase(Locale.getDefault());

      // HashMap will prevent duplicates
      if (!mapIndex.containsKey(ch)) {
        mapIndex.put(ch, x);
      }
    }

    Set<String> sectionLetters = mapIndex.keySet();

    // create a list from the set to sort
    ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

    // Sorting uses String order, so the labels are alphabetical whatever order the letters first
    // appear in.
    Collections.sort(sectionList);

    sections = new String[sectionList.size()];

    sectionList.toArray(sections);
  }
  //INDEXER
  @Override public Object[] getSections() {
    return sections;
  }

  @Override public int getPositionForSection(int sectionIndex) {
    // Looks up the label's first position; an index outside sections throws. With the example
    // above, index 1 ("B") returns 1.
    return mapIndex.get(sections[sectionIndex]);
  }

  @Override public int getSectionForPosition(int position) {
    // Always 0, so every position reports the first section.
    return 0;
  }

  class ViewHolder {
    TextView text;
    MyButton btnDelete;
  }

  public void setActionItem(int id) {
    // Only stores the id; the caller must refresh the list before the delete button moves.
    idActionItem = id;
  }

  public ArrayList<IngredientModel> getItems(){
    return foodDrinkFilterItems;
  }

  private void setOddColorRow(View v) {
    if (foodDrinkPositionIndex % 2 == 0) {
      v.setBackgroundResource(R.color.gray_row);
    } else {
      v.setBackgroundColor(Color.WHITE);
    }
    foodDrinkPositionIndex++;
  }

  public void refill(List<IngredientModel> groupedActivityItems, boolean isFilterEmpty) {
    foodDrinkPositionIndex = -1;
    // The lists and the index are replaced only when isFilterEmpty is true; otherwise the stripes
    // restart and the rows redraw.
    if(isFilterEmpty) {
      foodDrinkFilterItems.clear();
      foodDrinkFilterItems.addAll(groupedActivityItems);
      foodDrinkItems.clear();
      foodDrinkItems.addAll(groupedActivityItems);
      setSectionIndexer();
    }
    notifyDataSetChanged();
  }

  private void setActivityView(ViewHolder viewHolder, IngredientModel food) {
    if (idActionItem == food.getIngredientId()) {
      viewHolder.btnDelete.setVisibility(View.VISIBLE);
    } else {
      viewHolder.btnDelete.setVisibility(View.GONE);
    }
  }

  private void setBtnDeleteListener(ViewHolder viewholder, final IngredientModel food) {
    viewholder.btnDelete.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        deleteFood(food);
      }
    });
  }

  private void deleteFood(IngredientModel item) {
      // The listener does the removal; this adapter's lists stay unchanged.
      foodIntakeListener.deleteFood(item);
  }

  public int getIdActionItem() {
    return idActionItem;
  }
}
