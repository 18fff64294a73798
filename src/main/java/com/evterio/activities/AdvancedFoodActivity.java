/*
 * Shows the saved list of extra nutrient fields under a toolbar with a back arrow. onCreate first
 * finds the list view in init, then sets up the toolbar, then fills the list through the adapter.
 * Both the arrow and the system back key go through onBackPressed, which sets the result, lets the
 * activity finish and then plays the left-to-right transition.
 */
package com.evterio.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evterio.R;
import com.evterio.adapters.AdvancedFoodAdapter;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.managers.AdvancedIngredientManager;

/**
 * Lets the user choose which extra nutrient fields the food form shows. The adapter saves the
 * list on every toggle, so leaving always returns RESULT_OK and NewFoodActivity reloads the
 * fields.
 */
public class AdvancedFoodActivity extends ActionBarActivity {

    private ListView listviewAdvancedFood;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_food);

        // init must run first, because setAdvancedFoodAdapter uses the list view that init looks
        // up.
        init();
        setCustomActionBar();
        setAdvancedFoodAdapter();
    }

    private void init() {
        new DisplayChecker().setScreenOrientation(this);
        listviewAdvancedFood = (ListView) findViewById(R.id.activity_advanced_food_listview);
    }

    private void setCustomActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.back);

        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        // Only the left icon is used here, as a back arrow, so the right slot is hidden.
        rightIcon.setVisibility(View.GONE);

        TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.add_fields));

        setLeftIconListener(leftIcon);
    }

    private void setLeftIconListener(ImageView leftIcon) {
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing the arrow through onBackPressed gives it the same result and transition
                // as the system back key.
                onBackPressed();
            }
        });
    }

    private void setAdvancedFoodAdapter() {
        // The rows come from the list AdvancedIngredientManager has saved, read with the base
        // context, while the adapter gets the activity itself.
        AdvancedFoodAdapter adapter = new AdvancedFoodAdapter(this, R.layout.activity_advanced_food_item,
                new AdvancedIngredientManager().getSavedItems(getBaseContext()));
        listviewAdvancedFood.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before finishing, or the caller gets RESULT_CANCELED.
        setResult(RESULT_OK);
        super.onBackPressed();
        // This runs after super.onBackPressed has started finishing the activity.
        new IntentTransitionAnimation(this).leftToRight();
    }
}
