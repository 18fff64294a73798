/*
 * First setup screen, titled step 1, that collects a name, stores it on the user model obtained
 * from App, and starts StepTwoActivity for a result. When that result is RESULT_OK, it finishes,
 * opens MainActivity and adds default food and drink. Existing users can instead go through
 * ExistingUserLoginActivity, whose result sets the sync flag and, on success, marks setup done and
 * jumps straight to MainActivity. The Enter key, the Done action, the right icon and onClickNext
 * all route to acceptStepOne.
 */
package com.evterio.setup;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.activities.MainActivity;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.KeyboardManager;
import com.evterio.helpers.classes.ResultCodes;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.ToastManager;
import com.evterio.managers.IngredientManager;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.UserModel;
import com.evterio.synchronization.views.ExistingUserLoginActivity;
import com.evterio.synchronization.views.WebViewActivity;

public class StepOneActivity extends ActionBarActivity {

    /**
     * These codes tell the two child screens apart in onActivityResult, so they only need to
     * differ from each other.
     */
    private static final int REQUEST_CODE_USER_SETUP_DONE = 1000;
    private static final int REQUEST_CODE_SYNC_AUTH = 9999;

    private UserModel userModel;

    private EditText editCallName;
    private TextView tvFillAllFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_one);
        init();
        setCustomActionBar();
    }

    /**
     * Sačuva visinu {@link Toolbar}-a kao Y pomak toasta (android version >= 4.1). U suprotnom sačuva 112
     */
    private void saveToolBarHeight(Toolbar toolbar) {
        if (toolbar != null) {
            // The API 16 check is needed because View.getMinimumHeight was added in that version.
            if (Build.VERSION.SDK_INT >= 16) {
                new ToastManager().saveToastYOffSet(getApplicationContext(), toolbar.getMinimumHeight());
            } else
                new ToastManager().saveToastYOffSet(getApplicationContext(), 112);
        }
    }

    private void init() {
        editCallName = (EditText) findViewById(R.id.activity_step_one_call_name);
        tvFillAllFields = (TextView) findViewById(R.id.activity_step_one_fill_hint);

        // This model gets the name in acceptStepOne, and this screen does not persist it directly.
        userModel = ((App) getApplicationContext()).getUserModel();

        setKeyboardDoneKeyListener();
    }

    private void setKeyboardDoneKeyListener() {
        editCallName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either an Enter key event or the keyboard's Done action submits the name. Event
                // is null for plain IME actions, hence the null check.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    acceptStepOne();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // also runs.
                return false;
            }
        });
    }

    private void setCustomActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.back);
        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setImageResource(R.drawable.next);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(String.format("%s 1", getString(R.string.step)));

        setLeftIconListener(leftIcon);
        setRightIconListener(rightIcon);

        saveToolBarHeight(toolbar);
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
                acceptStepOne();
            }
        });
    }

    private void acceptStepOne() {
        // The name is trimmed and lowercased before the check, so a name of only spaces is
        // rejected.
        String callName = editCallName.getText().toString().trim().toLowerCase();

        if (TextUtils.isEmpty(callName)) {
            showInputHintMessage(getString(R.string.fill_all_fields_validation_text));
        } else {
            // The same normalized value becomes both the full and the short name; for input "  ABC
            // " both become "abc".
            userModel.setFullName(callName);
            userModel.setShortName(callName);
            new KeyboardManager().hideSoftKeyboard(this);
            tvFillAllFields.setVisibility(View.GONE);
            startNextActivity();
        }
    }

    private void showInputHintMessage(String message) {
        tvFillAllFields.setVisibility(View.VISIBLE);
        tvFillAllFields.setText(message);
    }

    /**
     * Koji sledeći ekran startovati ?
     */
    private void startNextActivity() {
        startStepTwoActivity();
    }

    private void startStepTwoActivity() {
        Intent intent = new Intent(this, StepTwoActivity.class);
        startActivityForResult(intent, REQUEST_CODE_USER_SETUP_DONE);
        new IntentTransitionAnimation(this).rightToLeft();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the StepTwoActivity request finishes this screen. Any other result
        // leaves it open so the name can be edited.
        if (requestCode == REQUEST_CODE_USER_SETUP_DONE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
                Utils.startActivity(this, MainActivity.class);
                new IngredientManager().addDefaultFoodAndDrink(this);
            }
        } else if (requestCode == REQUEST_CODE_SYNC_AUTH) {
            if (resultCode == RESULT_OK) {
                new UserManager().setSyncFlag(getBaseContext(), true);
                new ToastManager().showSuccessInfo(getBaseContext(), "One second... your data is coming");
                new UserManager().setSetupDone(getBaseContext(), true);
                startMainActivity();
            } else if (resultCode == RESULT_CANCELED) {
                new UserManager().setSyncFlag(getBaseContext(), false);
            } else if (resultCode == ResultCodes.RESULT_USER_NOT_EXIST) {
                new UserManager().setSyncFlag(getBaseContext(), false);
                showInputHintMessage(getString(R.string.not_an_existing_user_error));
            }
        }
    }

    /**
     * Passing zero for both transitions suppresses the exit animation before MainActivity opens.
     */
    private void startMainActivity() {
        finish();
        overridePendingTransition(0, 0);
        Utils.startActivity(this, MainActivity.class);
    }


    /**
     * This is public and takes a View so the layout can bind it as a click handler. The soft
     * keyboard is hidden before the login screen opens.
     */
    public void onClickLoginIn(View v) {
        new KeyboardManager().hideSoftKeyboard(this);
        startExistingUserLoginActivity();
    }

    /**
     * Starts {@link ExistingUserLoginActivity}
     */
    private void startExistingUserLoginActivity() {
        Intent i = new Intent(this, ExistingUserLoginActivity.class);
        // FLAG_ACTIVITY_NO_ANIMATION opens the login screen without a transition animation.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(i, REQUEST_CODE_SYNC_AUTH);
    }

    public void onClickShowTermsOfUseAndPrivacyPolicy(View v) {
        new KeyboardManager().hideSoftKeyboard(this);
        String termOfUseUrl = getResources().getString(R.string.terms_of_use_url);
        // This uses plain startActivity because no result is needed; WebViewActivity receives the
        // page through the title and url extras.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.terms_of_use));
        intent.putExtra("url", termOfUseUrl);
        startActivity(intent);
    }

    public void onClickNext(View view) {
        acceptStepOne();
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getInstance().trackScreenView(Const.STEP_ONE);
    }
}
