/*
 * Last setup screen, titled step 3, that finishes setup for the user model obtained from App. It
 * marks the model as set up, gives it a default target glucose range, saves it through UserManager
 * and returns RESULT_OK to its caller. The toolbar's right icon and onClickStartMainActivity both
 * lead to acceptSetup, and the left icon goes back with a left-to-right transition. init must run
 * after setContentView because it looks up views, and it loads the userModel that acceptSetup
 * needs.
 */
package com.evterio.setup;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.managers.TargetGlucoseRangeManager;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.UserModel;

public class SetupSuccessActivity extends ActionBarActivity {

    private MyTextView tvSuccessText;
    private UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_success);
        setCustomActionBar();
        init();
    }

    private void init() {
        tvSuccessText = (MyTextView) findViewById(R.id.activity_last_step_almost_there_text);
        tvSuccessText.setSecondFont(true);
        tvSuccessText.setText(getResources().getString(R.string.start_using_app));

        userModel = ((App) getApplicationContext()).getUserModel();
    }

    private void setCustomActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.back);
        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setImageResource(R.drawable.next);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(String.format("%s 3", getResources().getString(R.string.step))); // "step 3"
        setLeftIconListener(leftIcon);
        setRightIconListener(rightIcon);
    }

    private void setLeftIconListener(ImageView leftIcon) {
        leftIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setRightIconListener(ImageView rightIcon) {
        rightIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                acceptSetup();
            }
        });
    }

    /**
     * Order matters: the setup flag and default range are set on the model before UserManager.add
     * is called, so the saved record includes both. RESULT_OK is set before finish so the activity
     * that started this one receives it.
     */
    private void acceptSetup() {
        userModel.setIsSetupDone(true);
        new TargetGlucoseRangeManager().setDefaultRange(userModel);
        new UserManager().add(getApplicationContext(), userModel, false);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * This is public and takes a View so a layout can bind it as an onClick handler. It does the
     * same as the right toolbar icon.
     */
    public void onClickStartMainActivity(View v) {
        acceptSetup();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The left-to-right animation is requested after super.onBackPressed has already ended
        // this screen.
        new IntentTransitionAnimation(this).leftToRight();
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getInstance().trackScreenView(Const.SETUP_SUCCESS);
    }
}
