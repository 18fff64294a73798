/*
 * Displays a static layout under a toolbar titled with the app name, whose only action is a close
 * icon that leaves the screen with a top-to-bottom transition.
 */
package com.evterio.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterio.R;
import com.evterio.helpers.classes.IntentTransitionAnimation;

public class NoInternetConnectionActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet_connection);
        setCustomActionBar();
    }

    private void setCustomActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView leftIcon = (ImageView) toolbar
                .findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.close);

        ImageView rightIcon = (ImageView) toolbar
                .findViewById(R.id.custom_actionbar_right_icon);
        // Hiding the right icon leaves close as the only toolbar action.
        rightIcon.setVisibility(View.GONE);

        TextView tvTitle = (TextView) toolbar
                .findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.app_name));

        setLeftIconListener(leftIcon);
    }

    private void setLeftIconListener(ImageView leftIcon) {
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is started after super.onBackPressed, so leaving plays the same
        // top-to-bottom animation that the ingredient screen uses in onPause.
        new IntentTransitionAnimation(this).topToBottom();
    }
}
