/*
 * Shows each MealModel title as a plain TextView page in a pager. The page at currentItemIndex is
 * drawn in blue and the others in gray with end ellipsis. notifyData moves that index and triggers
 * notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, every page is rebuilt and
 * picks up its new color.
 */
package com.evterio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterio.R;
import com.evterio.managers.FontTypeManager;
import com.evterio.ormmodels.MealModel;

import java.util.List;

public class MealTypePagerAdapter extends PagerAdapter {

    private List<MealModel> items;
    /**
     * Position drawn as selected; it only changes through notifyData.
     */
    private int currentItemIndex = 0;
    private Context context;
    private int blueColorId;

    public MealTypePagerAdapter(Context context, List<MealModel> corrFactors) {
        this.context = context;
        this.items = corrFactors;
        // Resolved once here, so the context must be non-null when the adapter is built.
        blueColorId = context.getResources().getColor(R.color.blue_new);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The TextView itself is the page object, which isViewFromObject compares by identity.
        TextView view = new TextView(context);

        view.setText(String.valueOf(items.get(position).getTitle()));
        view.setGravity(Gravity.CENTER);
        view.setSingleLine();

        // font
        Typeface secondFonts = new FontTypeManager(this.context).getSecondaryFont();
        view.setTypeface(secondFonts);
        // Both branches use size 24; only color and end ellipsis differ between the selected page
        // and the others.
        if(currentItemIndex == position){
            view.setTextSize(24);
            view.setTextColor(blueColorId);
        }else{
            view.setTextSize(24);
            view.setTextColor(Color.GRAY);
            view.setEllipsize(TextUtils.TruncateAt.END);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Rebuilding every page is what recolors the old and new selection, since instantiateItem is
     * the only place colors are set.
     */
    public void notifyData(int position) {
        this.currentItemIndex = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // recreate all pages when data set changed
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
