/*
 * Signs in a user who should already have an account: after a network check, it fetches the
 * authentication providers, picks the first one and opens WebViewActivity on its sign-in page.
 * After a successful sign-in it asks for account info. A registered account goes on to load user
 * data, and any other outcome ends with RESULT_USER_NOT_EXIST. Each step's result returns through
 * a listener callback or onActivityResult, which starts the next step, and finish(int) reports the
 * final code to the caller. Success returns RESULT_OK without starting synchronization.
 */
package com.evterio.synchronization.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evterio.App;
import com.evterio.R;
import com.evterio.helpers.classes.LogManager;
import com.evterio.helpers.classes.NetConnectionManager;
import com.evterio.helpers.classes.ResultCodes;
import com.evterio.helpers.viewcomponents.ToastManager;
import com.evterio.interfaces.AuthProviderListener;
import com.evterio.interfaces.HttpRequestListener;
import com.evterio.managers.UserManager;
import com.evterio.synchronization.accountmodels.AccountInfoModel;
import com.evterio.synchronization.accountmodels.AuthProviderModel;
import com.evterio.synchronization.authentication.AccountInfoProcess;
import com.evterio.synchronization.authentication.AuthenticationLogic;
import com.evterio.synchronization.helpers.HttpResponseModel;
import com.evterio.synchronization.helpers.UrlApiManager;
import com.evterio.synchronization.user.GetUserDataAsync;

import java.util.List;

public class ExistingUserLoginActivity extends ActionBarActivity implements
        AuthProviderListener, HttpRequestListener, View.OnClickListener {

    /**
     * Set by selectAuthProvider and read when building the sign-in address, so it must be set
     * before a page opens.
     */
    private AuthProviderModel provider;
    private List<AuthProviderModel> authProviders;
    private LinearLayout linearLayout;
    private RelativeLayout noInternetImageLayout;
    private ProgressBar progressBar;
    private ScrollView scrollView;
    private ProgressDialog dialog;
    /**
     * Row ids equal to the indices 0 and 1, matched in onClick.
     */
    private int[] ITEMS_IDS = {GOOGLE, FACEBOOK};
    private static final int GOOGLE = 0, FACEBOOK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs before showAuthProviders, so the progress bar and no-internet layout are found
        // before use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_provider_select);
        setCustomActionBar();
        init();
        showAuthProviders();
    }

    private void showAuthProviders() {
        // With no connection only the no-internet layout appears and nothing is requested.
        boolean isConnectionAvailable = new NetConnectionManager(this).isAvailable();
        if (isConnectionAvailable) {
            showProgressBar();
            getAuthenticationProviders();
        } else {
            noInternetImageLayout.setVisibility(View.VISIBLE);
        }
    }


    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void init() {
        linearLayout = (LinearLayout) findViewById(R.id.activity_auth_provider_linear_layout);
        noInternetImageLayout = (RelativeLayout) findViewById(R.id.activity_auth_provider_no_internet);
        scrollView = (ScrollView) findViewById(R.id.activity_auth_provider_scrollview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);

    }


    private void getAuthenticationProviders() {
        AuthenticationLogic authLogic = new AuthenticationLogic(getApplicationContext());
        // The provider list comes back in setAuthProviders.
        authLogic.listener = this;
        authLogic.getAuthProviders();
    }

    private void setCustomActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.back);
        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setVisibility(View.GONE);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(this.getResources().getString(R.string.sign_in));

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
        // RESULT_CANCELED is set before super.onBackPressed finishes, so back from the toolbar
        // icon or the device gives the caller a cancel.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    final int REQUEST_CODE_AUTHENTICATION = 5000;

    private void startAuthenticationProcess(int requestCode) {
        // Appends provider.getUrl() to the host-only part of the API host with no separator, so
        // provider must be set first. The request code decides how onActivityResult treats the
        // result.
        String url = new UrlApiManager(getApplicationContext()).getHostName();
        String hostNameUrl = new UrlApiManager(getBaseContext()).getOnlyHostNameFromUrl(url);
        new LogManager().write("URL", hostNameUrl);
        Intent i = new Intent(ExistingUserLoginActivity.this, WebViewActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("url", hostNameUrl+provider.getUrl());
        i.putExtra("title", getResources().getString(R.string.sign_in));
        startActivityForResult(i, requestCode);
        overridePendingTransition(0, 0);
    }

    final int REQUEST_CODE_LOGIN = 50001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the first page means WebViewActivity saved a token, so the account is
        // checked next. A cancel just closes, leaving the default RESULT_CANCELED.
        if (requestCode == REQUEST_CODE_AUTHENTICATION) {
            if (resultCode == RESULT_OK) {
                showProgressBar();
                //After authentication, check whether the account is registered
                startAccountInfoProcess();

            } else if (resultCode == RESULT_CANCELED) {
                finish();
                overridePendingTransition(0, 0);
            }
        } else if (requestCode == REQUEST_CODE_LOGIN) {
            // Success on the second page returns RESULT_OK; other results for this request code
            // are ignored.
            if (resultCode == RESULT_OK) {
                new LogManager().write(ExistingUserLoginActivity.class.getName(), "Success login after registration");
                finish(RESULT_OK);

            }

        }
    }


    private void getUserDataRequest() {
        // Result arrives in setGetUserDataHttpResponse.
        GetUserDataAsync sync = new GetUserDataAsync(getApplicationContext());
        sync.listener = this;
        sync.start();
    }


    private void startAccountInfoProcess() {
        // Result arrives in setAccountInfoResponseCode; this also runs again after a 401 on user
        // data.
        AccountInfoProcess accountInfoProcess = new AccountInfoProcess(getApplicationContext());
        accountInfoProcess.listener = this;
        accountInfoProcess.start();
    }

    @Override
    public void setAuthProviders(final List<AuthProviderModel> items) {
        // A non-empty list selects the first provider straight away, which opens the sign-in page.
        // A null or empty list clears the sync flag and warns about the connection. The progress
        // bar is hidden either way.
        if (items != null && items.size() > 0) {
            authProviders = items;
            selectAuthProvider(0);
        } else {
            new UserManager().setSyncFlag(this, false);
            new ToastManager().showWarningInfo(this, getString(R.string.no_internet_connection));
        }
        hideProgressBar();
    }

    @Override
    public void setRegisterResponseCode(HttpResponseModel response) {
        String msg = response.getResponseCode() + " " + response.getBody();
        // A 200 reopens the sign-in page under REQUEST_CODE_LOGIN. Any other code is logged and
        // ends with RESULT_USER_NOT_EXIST.
        if (response.getResponseCode() == 200) {
            new LogManager().write(ExistingUserLoginActivity.class.getName(), msg);
            startAuthenticationProcess(REQUEST_CODE_LOGIN);
        } else {
            new LogManager().write(ExistingUserLoginActivity.class.getName(), "User not exist (wrong request)" + msg);
            finish(ResultCodes.RESULT_USER_NOT_EXIST);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids 0 and 1 match both the constants and the list indices.
        switch (v.getId()) {
            case GOOGLE:
                selectAuthProvider(GOOGLE);
                break;
            case FACEBOOK:
                selectAuthProvider(FACEBOOK);
                break;

        }
    }


    private void selectAuthProvider(int index) {
        // The provider is saved before the sign-in starts; the index must be in range for
        // authProviders.
        provider = authProviders.get(index);
        new AuthProviderModel().saveProvider(getApplicationContext(), provider);
        startAuthenticationProcess(REQUEST_CODE_AUTHENTICATION);
    }


    @Override
    public void setAccountInfoResponseCode(HttpResponseModel response) {
        // Three outcomes end with RESULT_USER_NOT_EXIST: a non-200 code, a body that fails JSON
        // parsing (logged with its message), or a parsed model saying the account is not
        // registered. Only a registered account goes on to load user data. For example, a 200 with
        // a body Gson rejects leaves infoModel null and finishes.
        new LogManager().write(ExistingUserLoginActivity.class.getName(), "Account info " + response.getBody());
        Gson gson = new Gson();
        AccountInfoModel infoModel = null;
        if (response.getResponseCode() == 200) {
            try {
                infoModel = gson.fromJson(response.getBody(), AccountInfoModel.class);
            } catch (JsonSyntaxException e) {
                new LogManager().write(ExistingUserLoginActivity.class.getName(), "Account info parse error " + e.getMessage());
            }
        }
        if (infoModel == null || !infoModel.isHasRegistered()) {
            new LogManager().write(ExistingUserLoginActivity.class.getName(), "User not exist");
            finish(ResultCodes.RESULT_USER_NOT_EXIST);
        } else {
            getUserDataRequest();
        }
    }

    @Override
    public void setLogOutResponseCode(HttpResponseModel response) {
        new LogManager().write(ExistingUserLoginActivity.class.getName(), "LogOut " + response.getBody() + " " + response.getResponseCode());
        if (response.getResponseCode() == 200) {

        }
    }

    @Override
    public void setSyncUserDataResponseCode(HttpResponseModel response) {

    }

    @Override
    public void setGetUserDataHttpResponse(HttpResponseModel response) {
        // 200 returns RESULT_OK without starting sync. 401 reruns the account-info check. 500 ends
        // with RESULT_USER_NOT_EXIST.
        if (response.getResponseCode() == 200) {
            new LogManager().write(ExistingUserLoginActivity.class.getName(), "GET user response " + response.getBody());
            finish(RESULT_OK);
        } else if (response.getResponseCode() == 401) {
            startAccountInfoProcess();
        } else if (response.getResponseCode() == 500) {
            finish(ResultCodes.RESULT_USER_NOT_EXIST);
        }
    }

    /**
     * Hides the progress bar and sets the result before finishing without an exit animation; it is
     * an int overload, separate from finish().
     */
    private void finish(int resultCode) {
        hideProgressBar();
        setResult(resultCode);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view named "Existing user login" on every resume.
        App.getInstance().trackScreenView("Existing user login");

    }
}
