/*
 * Screen for creating, editing or deleting an activity that has a name and a percentage, returning
 * the outcome to the caller through setResult. onCreate runs in a fixed order: it builds the
 * toolbar, binds the views, reads the intent extras, then adjusts the percentage field for the
 * user's diabetes type. That order matters because setActivityData needs the bound views, and
 * hideActivityPercentageInput reads isEditActivity and activityToEdit. Saving comes from the check
 * icon or the keyboard Done key through acceptAddUpdateActivity, which validates with checkData
 * and then adds or updates; a failed check shows the exception message in the warning view instead
 * of closing.
 */
package com.evterio.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.EditTextManager;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.KeyboardManager;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.helpers.viewcomponents.ToastManager;
import com.evterio.helpers.viewcomponents.WarningTextManager;
import com.evterio.managers.ActivityManager;
import com.evterio.managers.DiabetesTypeManager;
import com.evterio.ormmodels.ActivityModel;

public class NewActivityActivity extends ActionBarActivity {
    private EditText nameEdit;
    private EditText tvPercentage;
    private RelativeLayout percentageInputLayout;

    private ActivityModel activityToEdit;
    private boolean isEditActivity;
    private TextView tvTitle;

    private TextView tvDeleteActivity;
    /**
     * Passed to ActivityManager add and update; stays true unless the extras carry a "syncData"
     * flag and no "activity".
     */
    private boolean syncData = true;
    /**
     * When true the percentage row is hidden, filled with "-1", and skipped by validation.
     */
    private boolean isType2OrNone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_my_activity);

        setCustomActionBar();
        init();
        getBundleData();
        hideActivityPercentageInput();
    }

    private void setCustomActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.close);

        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setImageResource(R.drawable.check);

        tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.new_activity));

        setLeftIconListener(leftIcon);
        setRightIconListener(rightIcon);
    }

    private void setLeftIconListener(ImageView leftIcon) {
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setRightIconListener(ImageView rightIcon) {
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptAddUpdateActivity();
            }
        });
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // An "activity" extra puts the screen in edit mode and takes precedence, so a
            // "syncData" extra in the same bundle is ignored.
            if (bundle.containsKey("activity")) {
                activityToEdit = (ActivityModel) bundle.getSerializable("activity");
                setActivityData();
            } else if (bundle.containsKey("syncData")) {
                syncData = bundle.getBoolean("syncData");
            }
        }
    }

    private void setActivityData() {
        // Only switches to edit mode when an activity was actually deserialized; otherwise the
        // screen stays in add mode.
        if (nameEdit != null && activityToEdit != null) {
            tvTitle.setText(getString(R.string.activity));
            nameEdit.setText(activityToEdit.getName());
            new EditTextManager().setCursorAfterText(nameEdit);
            // A stored -1 is written here first and cleared later by hideActivityPercentageInput
            // for users who must enter a percentage.
            tvPercentage.setText(String.valueOf(activityToEdit.getPercentage()));
            isEditActivity = true;
            tvDeleteActivity.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        new DisplayChecker().setScreenOrientation(this);
        isType2OrNone = new DiabetesTypeManager().isType2OrNoneDiabetic();
        percentageInputLayout = (RelativeLayout) findViewById(R.id.activity_activity_entry_percentage_layout);
        nameEdit = (EditText) findViewById(R.id.activity_activity_entry_edit);
        tvPercentage = (EditText) findViewById(R.id.activity_activity_entry_perc_value);
        tvDeleteActivity = (MyTextView) findViewById(R.id.activity_activity_delete);
        isEditActivity = false;
        setKeyboardDoneKeyListener();
    }

    private void addNewActivity() {
        try {
            checkData();
            saveActivity();
        } catch (Exception ex) {
            new WarningTextManager().showHideWarningView(this, 0, ex.getMessage());
        }
    }

    private void updateActivity() {
        try {
            checkData();
            updateNewActivityData();
        } catch (Exception ex) {
            new WarningTextManager().showHideWarningView(this, 0, ex.getMessage());
        }
    }

    private void updateNewActivityData() {
        ActivityModel activity = getActivityData();

        // The new model is built from the inputs, so the ids are copied over to make the update
        // target the existing record.
        activity.setActivityId(activityToEdit.getActivityId());
        activity.setServerId(activityToEdit.getServerId());

        // Make DB data update only if its content changed
        boolean isChanged = areChangedData(activity);
        // Even without a change the screen still closes with RESULT_OK, only skipping the database
        // write and the toast.
        if (isChanged) {
            new ActivityManager().update(getApplicationContext(), activity, syncData);
            new ToastManager().showSuccessInfo(getBaseContext(), "Saved");
        }
        new KeyboardManager().hideSoftKeyboard(this);
        setResult(RESULT_OK);
        finish();
    }

    private boolean areChangedData(ActivityModel activity){
        // Names are compared ignoring case, so renaming "Run" to "run" counts as unchanged and is
        // not saved.
        boolean isNameNotEqual = !activity.getName().equalsIgnoreCase(activityToEdit.getName());
        boolean isPercentageNotEqual = activity.getPercentage() != activityToEdit.getPercentage();

        return isNameNotEqual || isPercentageNotEqual;
    }

    private ActivityModel getActivityData() {
        String name = nameEdit.getText().toString();
        // A non-numeric value throws NumberFormatException here or in checkData; the callers'
        // catch shows that exception's message as the warning.
        int percentage = Integer.valueOf(tvPercentage.getText().toString());

        ActivityModel activity = new ActivityModel(name, percentage);
        return activity;
    }

    private void checkData() throws Exception {
        String name = nameEdit.getText().toString();
        String percentage = tvPercentage.getText().toString();

        if (TextUtils.isEmpty(name)) {
            throw new Exception(getString(R.string.activity_name_validation_failed));
        }

        // For type 2 or no diabetes the field already holds "-1", so only the name is checked.
        if (!isType2OrNone) {
            if (TextUtils.isEmpty(percentage)) {
                throw new Exception(getString(R.string.activity_percentage_validation_message));
            }

            int percentage_value = Integer.valueOf(percentage);

            // Accepted range is 1 to 100 inclusive: 0 and 101 are rejected, and so is 100 plus
            // anything larger.
            if (percentage_value > 100 || percentage_value < 1) {
                throw new Exception(getString(R.string.activity_percentage_validation_message));
            }
        }
    }

    private void saveActivity() {
        ActivityModel activity = getActivityData();
        activity.setMeasureFlag(0);

        // The id returned by the manager is sent back to the caller as the "activityId" extra.
        int id = new ActivityManager().add(getApplicationContext(), activity, syncData);

        new KeyboardManager().hideSoftKeyboard(this);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("activityId", id);
        // The result must be set before finish so the calling activity receives it.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        new KeyboardManager().hideSoftKeyboard(this);
        // Set before super.onBackPressed, which closes the screen, so the caller sees a
        // cancellation.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void acceptAddUpdateActivity() {
        if (isEditActivity) {
            updateActivity();
        } else { // add new activity
            addNewActivity();
        }
    }

    private void hideActivityPercentageInput() {
        if (isType2OrNone) {
            percentageInputLayout.setVisibility(View.GONE);
            // Supplies "-1" so getActivityData can still parse a number when the percentage is not
            // asked for; focus moves to the title, away from the hidden field.
            tvPercentage.setText("-1");
            tvTitle.requestFocus();
        } else if (isEditActivity && activityToEdit.getPercentage() == -1) {
            tvPercentage.setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Transition animation on every resume, paired with the reverse animation in onPause.
        new IntentTransitionAnimation(this).bottomToTop();

        // isEditActivity is already set by onCreate at this point, so the tracked screen name
        // matches the mode.
        if (isEditActivity) {
            App.getInstance().trackScreenView(Const.EDIT_ACTIVITY);
        } else {
            App.getInstance().trackScreenView(Const.NEW_ACTIVITY);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        new IntentTransitionAnimation(this).topToBottom();
    }

    /**
     * Has the public (View) signature that an android:onClick layout attribute requires; the
     * delete view is only made visible in edit mode.
     */
    public void onClickDeleteActivity(View v) {
        alertDeleteActivity();
    }

    private void deleteActivity() {
        // Deletes with the sync flag fixed to false, whatever syncData holds.
        new ActivityManager().delete(getApplicationContext(), activityToEdit, false);
        setResult(RESULT_OK);
        finish();
    }

    private void alertDeleteActivity() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.simple_delete))
                .setMessage(getString(R.string.delete_activity_button_text))
                .setPositiveButton(getString(R.string.simple_delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteActivity();
                    }
                })
                .setNegativeButton(getString(R.string.simple_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only dismisses the dialog; nothing is deleted and the screen
                        // stays open.
                        dialog.cancel();
                    }
                })
                .show();
    }

    private void setKeyboardDoneKeyListener() {
        tvPercentage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either a hardware Enter key event or the IME Done action triggers the same save
                // path as the check icon.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    acceptAddUpdateActivity();
                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs after the save attempt.
                return false;
            }
        });
    }
}
