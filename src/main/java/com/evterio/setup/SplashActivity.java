/*
 * Shows the splash layout for one second (1000 ms), then reads the stored user through
 * UserManager. It replaces itself with MainActivity when setup is done, or with StepOneActivity
 * otherwise. The delayed Runnable is posted on a Handler created during onCreate, and onDestroy
 * cancels it.
 */
package com.evterio.setup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.evterio.R;
import com.evterio.activities.MainActivity;
import com.evterio.helpers.classes.Utils;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.UserModel;

public class SplashActivity extends Activity {

    private Activity activity;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        activity = this;

        startStepOneOrMainActivity();

    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback, so the delayed check cannot start another
        // screen after this one is destroyed, for example when the user leaves within the
        // one-second delay.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    private void startStepOneOrMainActivity() {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UserModel user = new UserManager().get(getBaseContext());
                boolean isUserSetupDone = user.isSetupDone();
                if (isUserSetupDone) {
                    finishSplashActivity();
                    Utils.startActivity(activity, MainActivity.class);
                } else {
                    finishSplashActivity();
                    Utils.startActivity(activity, StepOneActivity.class);
                }
            }
        }, 1000L);
    }

    private void finishSplashActivity() {
        finish();
        // Zero for both animations suppresses the exit transition.
        overridePendingTransition(0, 0);
    }


}
