/*
 * Builds the home screen's statistics pager pages from a list of HomeStatsPagerModel.
 * instantiateItem picks a layout for each position, using the showIOBSection flag and, when it is
 * off, the diabetes type reported by DiabetesTypeManager. Each page builder inflates its layout,
 * binds the shared TextView fields with an initGUI method, then fills them with a set...Data
 * method from the `item` field. Binding must come before filling, and the fields only ever point
 * at the most recently built page. refill swaps the list contents, and getItemPosition makes the
 * pager rebuild every page.
 */
package com.evterio.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.evterio.R;
import com.evterio.helpermodels.HomeStatsPagerModel;
import com.evterio.helpers.classes.Utils;
import com.evterio.managers.DiabetesTypeManager;

import java.util.List;

public class HomeStatsPagerAdapter extends PagerAdapter {

    /**
     * Model for the page being built; instantiateItem sets it just before calling a page builder,
     * and the set...Data methods read from it.
     */
    private HomeStatsPagerModel item;
    /**
     * Shared by all page layouts and rebound for each page built. A field the current initGUI
     * method does not set (for example unit2 after initGUIItemOne) still points at a view from an
     * earlier page.
     */
    private TextView text1, text2, value1, value2, unit1, unit2, unitHours, valueMin, unitMin;
    /**
     * Chooses between the four-page layout mapping and the mapping that depends on diabetes type.
     */
    private boolean showIOBSection;
    private static final int FIRST_SLIDER_ITEM = 0;
    private static final int SECOND_SLIDER_ITEM = 1;
    private static final int THIRD_SLIDER_ITEM = 2;
    private static final int FOURTH_SLIDER_ITEM = 3;

    private LayoutInflater inflater;
    private Context context;
    private List<HomeStatsPagerModel> items;

    public HomeStatsPagerAdapter(Context context, List<HomeStatsPagerModel> statsItems, boolean showIOBSection) {
        this.context = context;
        this.items = statsItems;
        this.showIOBSection = showIOBSection;

        // With a null context the inflater stays null.
        if (this.context != null) {
            inflater = LayoutInflater.from(this.context);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = null;
        // Set before the switch, because the data methods read `item` rather than taking the model
        // as an argument.
        item = items.get(position);

        // Page mapping for this mode: positions 0 and 1 use layout one, position 2 uses layout
        // two, and position 3 uses layout three.
        if (showIOBSection) {
            switch (position) {
                case FIRST_SLIDER_ITEM:
                    view = setAndShowFirstItem(position, inflater);
                    break;
                case SECOND_SLIDER_ITEM:
                    view = setAndShowFirstItem(position, inflater);
                    break;
                case THIRD_SLIDER_ITEM:
                    view = setAndShowSecondItem(position, inflater);
                    break;
                case FOURTH_SLIDER_ITEM:
                    view = setAndShowThirdItem(position, inflater);
                    break;
            }

        } else {
            // Checked on each instantiateItem call, so pages rebuilt after refill pick up the
            // current type. Type 2 or non-diabetic gives up to three single-value pages; otherwise
            // position 0 uses layout two and position 1 uses layout three.
            boolean type2OrNoneDiabetic = new DiabetesTypeManager().isType2OrNoneDiabetic();
            if (type2OrNoneDiabetic) {
                switch (position) {
                    case FIRST_SLIDER_ITEM:
                        view = setOneItemOnView(position, inflater);
                        break;
                    case SECOND_SLIDER_ITEM:
                        view = setOneItemOnView(position, inflater);
                        break;
                    case THIRD_SLIDER_ITEM:
                        view = setOneItemOnView(position, inflater);
                        break;

                }
            } else {
                switch (position) {
                    case FIRST_SLIDER_ITEM:
                        view = setAndShowSecondItem(position, inflater);
                        break;
                    case SECOND_SLIDER_ITEM:
                        view = setAndShowThirdItem(position, inflater);
                        break;
                }
            }
        }

        ((ViewPager) container).addView(view, 0);

        // The view itself is the page key that isViewFromObject compares against and destroyItem
        // removes.
        return view;
    }

    /**
     * Inflates with no parent; instantiateItem adds the view to the pager afterwards.
     * initGUIItemThree must run before setThirdItemData so the fields point into this view.
     */
    private View setAndShowThirdItem(int position, LayoutInflater inflater) {
        final View view;
        view = inflater.inflate(R.layout.home_fragment_slider_item_three, null);
        initGUIItemThree(view);
        setThirdItemData(position);
        return view;
    }

    private View setAndShowSecondItem(int position, LayoutInflater inflater) {
        final View view;
        view = inflater.inflate(R.layout.home_fragment_slider_item_two, null);
        initGUIItemTwo(view);
        setSecondItemData(position);
        return view;
    }

    private View setAndShowFirstItem(int position, LayoutInflater inflater) {
        final View view;
        view = inflater.inflate(R.layout.home_fragment_slider_item_one, null);
        initGUIItemOne(view);
        setFirstItemData(position);
        return view;
    }

    /**
     * Combined with refill's notifyDataSetChanged, this drops and re-instantiates every page, so
     * the layout mapping is evaluated again.
     */
    @Override
    public int getItemPosition(Object object) {
        // recreate all pages when data set changed
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * Left/right layout in which the right side has an hours unit and a minutes value and text
     * instead of unit2.
     */
    private void initGUIItemOne(View view) {

        text1 = (TextView) view.findViewById(R.id.home_fragment_slider_left_item_text);
        text2 = (TextView) view.findViewById(R.id.home_fragment_slider_right_item_text);
        value1 = (TextView) view.findViewById(R.id.home_fragment_slider_left_item_value);
        value2 = (TextView) view.findViewById(R.id.home_fragment_slider_right_item_value);
        unit1 = (TextView) view.findViewById(R.id.home_fragment_slider_left_item_unit);
        unitHours = (TextView) view.findViewById(R.id.home_fragment_slider_right_item_hours);
        valueMin = (TextView) view.findViewById(R.id.home_fragment_slider_right_item_min_value);
        unitMin = (TextView) view.findViewById(R.id.home_fragment_slider_right_item_min_text);
    }

    private void initGUIItemTwo(View view) {

        text1 = (TextView) view.findViewById(R.id.home_fragment_slider_left_item_text);
        text2 = (TextView) view.findViewById(R.id.home_fragment_slider_right_item_text);
        value1 = (TextView) view.findViewById(R.id.home_fragment_slider_left_item_value);
        value2 = (TextView) view.findViewById(R.id.home_fragment_slider_right_item_value);
        unit1 = (TextView) view.findViewById(R.id.home_fragment_slider_left_item_unit);
        unit2 = (TextView) view.findViewById(R.id.home_fragment_slider_right_item_unit);
    }

    /**
     * Single centered layout; only text1, value1 and unit1 are bound.
     */
    private void initGUIOneItemOnView(View view) {

        // text
        text1 = (TextView) view.findViewById(R.id.home_fragment_slider_center_item_text);

        // value
        value1 = (TextView) view.findViewById(R.id.home_fragment_slider_center_item_value);

        // unit
        unit1 = (TextView) view.findViewById(R.id.home_fragment_slider_center_item_unit);
    }

    private void initGUIItemThree(View view) {
        text1 = (TextView) view.findViewById(R.id.home_fragment_slider_left_item_text);
        text2 = (TextView) view.findViewById(R.id.home_fragment_slider_right_item_text);
        value1 = (TextView) view.findViewById(R.id.home_fragment_slider_left_item_value);
        value2 = (TextView) view.findViewById(R.id.home_fragment_slider_right_item_value);
        unit1 = (TextView) view.findViewById(R.id.home_fragment_slider_left_item_unit);
        unit2 = (TextView) view.findViewById(R.id.home_fragment_slider_right_item_unit);
    }

    /**
     * One animation instance is started on value1, unit1 and valueMin, so the three fade in
     * together.
     */
    private void setFirstItemData(int pos) {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fadein);

        Utils.setTextViewData(text1, item.getFirstItemTitle());
        Utils.setTextViewData(text2, item.getSecondItemTitle());

        // The value is parsed after swapping a comma for a dot, so "1,5" becomes 1.5 and counts as
        // nonzero. A zero value such as "0,0" leaves the value and unit views as inflated. A
        // string that does not parse makes Double.valueOf throw NumberFormatException.
        if (Double.valueOf(item.getFirstItemValue().replace(",", ".")) != 0.0) {
            value2.setVisibility(View.VISIBLE);
            unit1.setVisibility(View.VISIBLE);
            unitMin.setVisibility(View.VISIBLE);
            value1.startAnimation(fadeInAnimation);
            Utils.setTextViewData(value1, item.getFirstItemValue());
            unit1.startAnimation(fadeInAnimation);
            Utils.setTextViewData(unit1, item.getFirstItemUnit());

            valueMin.startAnimation(fadeInAnimation);
            // The minutes view shows the model's second item value.
            Utils.setTextViewData(valueMin, item.getSecondItemValue());
        }

    }

    /**
     * Left value and unit are filled only when the first value is nonzero; the right value and
     * unit are always filled.
     */
    private void setSecondItemData(int pos) {

        Utils.setTextViewData(text1, item.getFirstItemTitle());
        Utils.setTextViewData(text2, item.getSecondItemTitle());

        if (Double.valueOf(item.getFirstItemValue().replace(",", ".")) != 0.0) {
            Utils.setTextViewData(value1, item.getFirstItemValue());
            Utils.setTextViewData(unit1, item.getFirstItemUnit());
        }

        double x = Double.valueOf(item.getSecondItemValue().replace(",", "."));
        Utils.setTextViewData(value2, item.getSecondItemValue());
        Utils.setTextViewData(unit2, item.getSecondItemUnit());
    }

    /**
     * Title is always set; value and unit only when the parsed first value is nonzero, using the
     * same comma handling as the other data methods.
     */
    private void setOneItemData(int pos) {

        // text
        Utils.setTextViewData(text1, item.getFirstItemTitle());

        if (Double.valueOf(item.getFirstItemValue().replace(",", ".")) != 0.0) {
            // value
            Utils.setTextViewData(value1, item.getFirstItemValue());
            // unit
            Utils.setTextViewData(unit1, item.getFirstItemUnit());
        }
    }

    /**
     * Same filling rules as setSecondItemData, applied to the third layout's views.
     */
    private void setThirdItemData(int pos) {

        // text
        Utils.setTextViewData(text1, item.getFirstItemTitle());
        Utils.setTextViewData(text2, item.getSecondItemTitle());

        if (Double.valueOf(item.getFirstItemValue().replace(",", ".")) != 0.0) {
            // value
            Utils.setTextViewData(value1, item.getFirstItemValue());
            // unit
            Utils.setTextViewData(unit1, item.getFirstItemUnit());
        }

        // value
        Utils.setTextViewData(value2, item.getSecondItemValue());
        // unit
        Utils.setTextViewData(unit2, item.getSecondItemUnit());
    }

    private View setOneItemOnView(int position, LayoutInflater inflater) {
        final View view;
        view = inflater.inflate(R.layout.home_fragment_slider_one_item_on_view, null);
        initGUIOneItemOnView(view);
        setOneItemData(position);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * this.items is the list given to the constructor, so clearing it also changes the caller's
     * list. If the argument is that same list, clear empties it before addAll and the adapter ends
     * up with no items.
     */
    public void refill(List<HomeStatsPagerModel> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
