/*
 * Shows a tell-a-friend screen that lists the sharing channels supplied by
 * CommunicationCanalManager, and starts the chosen channel when a row is tapped. onCreate locks
 * the orientation, builds the manager, and sets up a toolbar that has only a close icon. It then
 * inflates one row per channel. Each row takes a view id from communicationCanalIds by its index,
 * and the activity's own onClick maps that id back to the matching manager start method.
 */
package com.evterio.activities.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.helpers.classes.CommunicationCanalManager;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.MyTextView;

public class TellFriendsActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Fixed view ids for the channel rows; the switch in onClick depends on these exact values.
     */
    private static final int MESSAGE = 200;
    private static final int EMAIL = 201;
    private static final int FACEBOOK = 202;
    private static final int TWITTER = 203;

    /**
     * Indexed by row position, so the manager's channel order must match this order and its
     * channel count must not exceed these four ids.
     */
    private int[] communicationCanalIds = {MESSAGE, EMAIL, FACEBOOK, TWITTER};
    private CommunicationCanalManager communicationCanalManager;
    private LinearLayout linearLayout; // list of layout items

    // ----------------------------------------------------------------------------------------- //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tell_friends);

        init();
        setCustomActionBar();
        showCommunicationCanals();
    }

    // Init data
    private void init() {
        new DisplayChecker().setScreenOrientation(this);
        communicationCanalManager = new CommunicationCanalManager(this);
        linearLayout = (LinearLayout) findViewById(R.id.activity_tell_friends_linear_layout);
    }

    // Show communication canals.
    private void showCommunicationCanals() {
        int itemsCount = communicationCanalManager.getCanalsCount();
        // Clearing first keeps a repeated call from stacking duplicate rows.
        if(linearLayout != null) linearLayout.removeAllViewsInLayout();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        // The weight sum equals the row count and each row has weight 1, so spare space is split
        // equally; with four channels, each row gets a quarter.
        linearLayout.setWeightSum(itemsCount);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for(int i = 0; i < itemsCount; i++) {
            String communicationCanal = communicationCanalManager.getCanalByIndex(i);

            // Inflated with no parent, so the row's layout params are set explicitly below.
            View v = inflater.inflate(R.layout.activity_tell_friends_item, null);
            MyTextView tvContent = (MyTextView)v.findViewById(R.id.activity_tell_friends_text);
            tvContent.setText(communicationCanal);
            // onClick reads this id, not the row position, to pick the action; for example, the
            // row at index 1 gets 201 and starts email.
            v.setId(communicationCanalIds[i]);
            v.setOnClickListener(this);
            v.setLayoutParams(param);
            Utils.setOddRowBg(i, v);

            linearLayout.addView(v);
        }
    }

    private void setLeftIconListener(ImageView leftIcon) {
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setCustomActionBar()  {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);

        leftIcon.setImageResource(R.drawable.close);
        // This screen has no confirm action, so the right icon is hidden.
        rightIcon.setVisibility(View.GONE);
        tvTitle.setText(getResources().getString(R.string.tell_a_friend));

        setLeftIconListener(leftIcon);
    }

    @Override
    public void onClick(View v) {
        // An id outside the four constants matches no case and does nothing.
        switch (v.getId()) {
            case MESSAGE:
                startMessageApplication();
                break;
            case EMAIL:
                startEmailApplication();
                break;
            case FACEBOOK:
                startFacebookApplication();
                break;
            case TWITTER:
                startTwitterApplication();
                break;

        }
    }

    private void startMessageApplication() {
        communicationCanalManager.startMessageApplication();
    }

    private void startEmailApplication()  {
        communicationCanalManager.startEmailApplication();
    }

    private void startFacebookApplication() {
        communicationCanalManager.startFacebookApplication();
    }

    private void startTwitterApplication() {
        communicationCanalManager.startTwitterApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The opposite transition runs in onPause.
        new IntentTransitionAnimation(this).bottomToTop();
        App.getInstance().trackScreenView(Const.TELL_FRIENDS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        new IntentTransitionAnimation(this).topToBottom();
    }
}
