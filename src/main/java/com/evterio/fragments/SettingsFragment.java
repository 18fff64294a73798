/*
 * Builds the settings screen. It has three tappable rows that open the profile, diabetes and about
 * screens, and one sign-in line that toggles between sync sign-in and sign-out. Whether the user
 * counts as signed in comes from UserManager's sync flag. Signing in runs
 * AuthProviderSelectActivity for a result. Signing out stops the sync services, sends a
 * LogoutUserProcess request when online, and waits for setLogOutResponseCode; each outcome updates
 * the flag, restarts sync or leaves it off, and rewrites the sign-in texts. Creating the view also
 * asks MealManager to add the basic meals.
 */
package com.evterio.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.activities.MainActivity;
import com.evterio.activities.NoInternetConnectionActivity;
import com.evterio.activities.settings.AboutActivity;
import com.evterio.activities.settings.MyDiabetesActivity;
import com.evterio.activities.settings.ProfileActivity;
import com.evterio.helpermodels.SettingsSectionModel;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.NetConnectionManager;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.MyProgressBar;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.interfaces.LogOutHttpRequestListener;
import com.evterio.managers.FontTypeManager;
import com.evterio.managers.MealManager;
import com.evterio.managers.UserManager;
import com.evterio.synchronization.authentication.LogoutUserProcess;
import com.evterio.synchronization.helpers.HttpResponseModel;
import com.evterio.synchronization.mainentrypoint.SyncGeneralManager;
import com.evterio.synchronization.views.AuthProviderSelectActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment implements View.OnClickListener, LogOutHttpRequestListener {

    /**
     * These codes tell profile returns from sign-in returns in onActivityResult.
     */
    private static final int REQUEST_CODE_PROFILE = 100;
    private static final int REQUEST_CODE_SYNC_AUTH = 99;
    private View rootView;
    private LinearLayout linearLayout;
    private List<SettingsSectionModel> settingSectionItems;
    /**
     * Row ids double as view ids: onClick switches on them. ITEMS_IDS holds them in the same order
     * in which setSettingItems adds the titles.
     */
    private static final int MY_PROFILE = 0;
    private static final int MY_DIABETES = 1;
    private static final int ABOUT_THE_APP = 2;
    private MyProgressBar progressBar;
    /**
     * Must have at least as many entries as setSettingItems adds, or the row loop in
     * setLinearLeftDrawer reads past the array's end.
     */
    private final int[] ITEMS_IDS = {MY_PROFILE, MY_DIABETES, ABOUT_THE_APP};
    private MyTextView tvSignIn;
    private MyTextView tvSignInHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_settings,
                container, false);
        // init must run first, because setSignInText writes to the text views it finds.
        // setSettingItems must come before setLinearLeftDrawer, which reads the list it fills.
        init();
        setSignInText();
        setCustomActionBar();
        setSettingItems();
        setLinearLeftDrawer();
        // Runs on every view creation; MealManager.addBasicMeals decides what, if anything, to
        // add.
        checkAndAddMealItems();
        return rootView;
    }
    private void checkAndAddMealItems() {
        new MealManager().addBasicMeals(getActivity());
    }
    private void setSignInText() {
        boolean isSyncEnabled = new UserManager().isSyncOn(getActivity());
        // When sync is off nothing is written, so the texts stay as the layout or an earlier call
        // left them.
        if(isSyncEnabled) {
            setTextAfterSignIn();
        }
    }

    private MyTextView createTableRow(String text) {
        MyTextView textView = new MyTextView(getActivity());
        textView.setSecondFont(true);
        textView.setText(text);
        // The later setTypeface call replaces this one with the secondary font at its default
        // style.
        textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // A plain float size is taken in scaled pixels, while the padding below is in raw pixels.
        textView.setTextSize(22);
        textView.setTextColor(getResources().getColor(R.color.blue_new));
        textView.setPadding(0, 25, 0, 25);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setTypeface(new FontTypeManager(getActivity()).getSecondaryFont());
        return textView;
    }

    private void setLinearLeftDrawer() {
        float settingItemsCount = settingSectionItems.size();
        // Each row has weight 1 and the weight sum is 5. So each of the three rows gets one fifth
        // of the spare space along the layout, and two fifths stay unused.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        linearLayout.setWeightSum(5.0F);
        // For example, index 1 takes the second title and gets view id MY_DIABETES, which onClick
        // maps to MyDiabetesActivity. Each row is inserted at index i, so the rows come before any
        // children the layout already holds.
        for (int i = 0; i < settingItemsCount; i++) {
            String settingSection = settingSectionItems.get(i).getTitle();
            MyTextView textView = createTableRow(settingSection);
            textView.setLayoutParams(param);
            textView.setId(ITEMS_IDS[i]);
            textView.setOnClickListener(this);
            // The row index is passed so Utils.setOddRowBg can choose the background by position.
            Utils.setOddRowBg(i, textView);
            linearLayout.addView(textView, i);
        }
    }

    private void setSettingItems() {
        settingSectionItems = new ArrayList<SettingsSectionModel>();
        settingSectionItems.add(new SettingsSectionModel(getString(R.string.my_profile)));
        settingSectionItems.add(new SettingsSectionModel(getString(R.string.my_diabetes)));
        settingSectionItems.add(new SettingsSectionModel(getString(R.string.about_the_app)));
    }

    /**
     * Overloads Fragment.startActivity to take a class, then plays the right-to-left transition.
     */
    private void startActivity(Class<?> klass) {
        Intent logIntent = new Intent(getActivity(), klass);
        startActivity(logIntent);
        new IntentTransitionAnimation(getActivity()).rightToLeft();
    }

    private void setLeftIconListener(ImageView leftIcon) {
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showHideLeftDrawer();
            }
        });
    }

    private void setCustomActionBar() {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);
        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        setLeftIconListener(leftIcon);

        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setVisibility(View.GONE);

        TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.settings));
    }

    private void init() {
        progressBar = new MyProgressBar(getActivity() ,getString(R.string.sign_out));
        linearLayout = (LinearLayout) rootView.findViewById(R.id.fragment_settings_linear_layout);
        tvSignIn = (MyTextView) rootView.findViewById(R.id.fragment_settings_sign_in);
        tvSignInHint = (MyTextView) rootView.findViewById(R.id.fragment_settings_sign_in_hint);
        setSignInClickListener();
    }

    private void setSignInClickListener() {
        tvSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSyncData();
            }
        });
    }

    private void setSyncData() {
        boolean isSyncEnabled = new UserManager().isSyncOn(getActivity());
        if(isSyncEnabled) {
            // Sync services stop before logout starts; they are started again if the logout does
            // not go through.
            new SyncGeneralManager(getActivity()).stopAllSyncServices();
            startLogOutProcess();
        }else {
            startAuthProviderSelectActivity();
        }
    }
    private void setTextNotSignedIn() {
        tvSignIn.setText(getResources().getText(R.string.sign_in_with_google));
        tvSignInHint.setText(getResources().getText(R.string.login_question));
    }
    private void setTextAfterSignIn() {
        String userName = new UserManager().get(getActivity()).getFullName();
        // An empty full name counts as not signed in: the sync flag is cleared and the sign-in
        // prompt is shown instead.
        if(userName.equalsIgnoreCase("")) {
            new UserManager().setSyncFlag(getActivity(), false);
            setTextNotSignedIn();
        }else {
            tvSignInHint.setText(getString(R.string.signed_in_as, userName));
            tvSignIn.setText(getResources().getText(R.string.sign_out));
        }



    }

    private void startAuthProviderSelectActivity() {
        Intent i = new Intent(getActivity(), AuthProviderSelectActivity.class);
        // Both this flag and overridePendingTransition(0, 0) below suppress the transition
        // animation.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(i, REQUEST_CODE_SYNC_AUTH);
        getActivity().overridePendingTransition(0, 0);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_SYNC_AUTH) {
            if (resultCode == Activity.RESULT_OK) {
                // The flag is set before synchronization starts, then the text shows the signed-in
                // name.
                new UserManager().setSyncFlag(getActivity(), true);
                new SyncGeneralManager(getActivity()).startSynchronization();
                setTextAfterSignIn();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled sign-in clears the flag. Result codes other than OK and CANCELED
                // change nothing.
                new UserManager().setSyncFlag(getActivity(), false);
                setTextNotSignedIn();
            }
        }else if(requestCode == REQUEST_CODE_PROFILE) {
            // Any return from the profile screen, whatever its result code, rewrites the sign-in
            // text from the current flag.
            setSignInText();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case MY_PROFILE :
                startProfileActivity();
                break;
            case MY_DIABETES :
                startActivity(MyDiabetesActivity.class);
                break;
            case ABOUT_THE_APP :
                startActivity(AboutActivity.class);
                break;
            default :
                // Views with ids other than the three row ids are ignored.
                break;
        }
    }

    private void startProfileActivity() {
        Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
        startActivityForResult(profileIntent, REQUEST_CODE_PROFILE);
        // The transition is played after the start request, as in startActivity(Class).
        new IntentTransitionAnimation(getActivity()).rightToLeft();
    }

    private void startLogOutProcess() {
        boolean isConnectionAvailable =  new NetConnectionManager(getActivity()).isAvailable();
        if(isConnectionAvailable) {
            // The dialog stays up until setLogOutResponseCode hides it.
            progressBar.showProgressDialog();
            LogoutUserProcess logoutUserProcess = new LogoutUserProcess(getActivity());
            // The process reports its response to setLogOutResponseCode on this fragment.
            logoutUserProcess.listener = this;
            logoutUserProcess.start();
        }else{
            // Offline, no logout request is made. The sync flag stays set, so the sync services
            // are started again.
            new SyncGeneralManager(getActivity()).startSynchronization();
            startActivity(new Intent(getActivity(), NoInternetConnectionActivity.class));
            new IntentTransitionAnimation(getActivity()).bottomToTop();
        }
    }

    @Override
    public void setLogOutResponseCode(HttpResponseModel response){
        // Only 200 counts as success; any other code, including other 2xx, restarts sync and
        // restores the text from the current flag.
        if(response.getResponseCode() == 200) {
            // The response may arrive after the fragment has left its activity. In that case the
            // flag and texts are left alone, but the dialog below is still hidden.
            if(getActivity() != null) {
                new UserManager().setSyncFlag(getActivity(), false);
                setTextNotSignedIn();
                clearCookiesAndCache(getActivity());
            }
        }else{
            if(getActivity() != null) {
                new SyncGeneralManager(getActivity()).startSynchronization();
                setSignInText();
            }
        }
        // Hidden on both outcomes, whether or not the activity is still attached.
        progressBar.hideProgressDialog();
    }
    @SuppressWarnings("deprecation")
    public void clearCookiesAndCache(Context context) {
        // The sync manager instance is created before CookieManager is used, which older platform
        // releases need.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // From API 21, removeAllCookies takes a callback, null here, and may finish after this
        // method returns; older releases use removeAllCookie. Only cookies are removed.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to the app's screen tracking on every resume.
        App.getInstance().trackScreenView(Const.SETTINGS);
    }
}
