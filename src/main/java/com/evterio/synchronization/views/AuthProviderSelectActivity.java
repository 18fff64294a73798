/*
 * Runs the sign-in flow: once a network check passes, it fetches the authentication providers,
 * picks the first one and opens WebViewActivity on that provider's sign-in page. Each step is an
 * asynchronous process or a child activity whose result comes back to this activity through a
 * listener callback or onActivityResult, and that handler starts the next step. A successful
 * sign-in loads the user's data; a 401 there leads to an account-info check and, for an
 * unregistered account, to registration followed by a second sign-in page. The shared field
 * provider must be set before either page opens, and the flow ends through finish(int), which
 * reports a result code to the caller.
 */
package com.evterio.synchronization.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.helpers.viewcomponents.ToastManager;
import com.evterio.interfaces.AuthProviderListener;
import com.evterio.interfaces.HttpRequestListener;
import com.evterio.managers.UserManager;
import com.evterio.synchronization.accountmodels.AccountInfoModel;
import com.evterio.synchronization.accountmodels.AuthProviderModel;
import com.evterio.synchronization.authentication.AccountInfoProcess;
import com.evterio.synchronization.authentication.AuthenticationLogic;
import com.evterio.synchronization.authentication.RegisterUserProcess;
import com.evterio.synchronization.helpers.HttpResponseModel;
import com.evterio.synchronization.helpers.UrlApiManager;
import com.evterio.synchronization.mainentrypoint.SyncGeneralManager;
import com.evterio.synchronization.user.GetUserDataAsync;

import java.util.List;

public class AuthProviderSelectActivity extends ActionBarActivity implements
        AuthProviderListener, HttpRequestListener, View.OnClickListener {

    /**
     * Provider chosen in selectAuthProvider; startAuthenticationProcess reads its URL, so it must
     * be set before any sign-in page opens.
     */
    private AuthProviderModel provider;
    /**
     * Providers delivered by setAuthProviders; stays null until that callback gets a non-empty
     * list.
     */
    private List<AuthProviderModel> authProviders;
    private LinearLayout linearLayout;
    private RelativeLayout noInternetImageLayout, progressBarLayout;
    private ProgressBar progressBar;
    private ScrollView scrollView;
    /**
     * View ids given to provider rows; each equals its row index (0 and 1), so onClick can map a
     * tapped row straight back to an index in authProviders.
     */
    private int[] ITEMS_IDS = {GOOGLE, FACEBOOK};
    private static final int GOOGLE = 0, FACEBOOK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: init must fill the view fields before showAuthProviders touches the
        // progress bar or the no-internet layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_provider_select);
        setCustomActionBar();
        init();
        showAuthProviders();
    }

    private void showAuthProviders() {
        // Without a connection only the no-internet layout is shown and no request starts, so the
        // activity waits for the user to go back.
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
        progressBarLayout = (RelativeLayout) findViewById(R.id.activity_auth_provider_progress_bar);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
        scrollView = (ScrollView) findViewById(R.id.activity_auth_provider_scrollview);
    }

    private void getAuthenticationProviders() {
        AuthenticationLogic authLogic = new AuthenticationLogic(getApplicationContext());
        // The activity registers itself as the listener, so the provider list arrives later in
        // setAuthProviders.
        authLogic.listener = this;
        authLogic.getAuthProviders();
    }

    private void setCustomActionBar() {
        // Sets up the shared custom toolbar with a back arrow on the left, the right icon hidden
        // and the sign-in title.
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
        // RESULT_CANCELED is set before the default handling finishes the activity, so the caller
        // sees a cancel on back; the toolbar back icon routes here too.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Request code for the first sign-in page; its result is handled in onActivityResult.
     */
    final int REQUEST_CODE_AUTHENTICATION = 5000;

    private void startAuthenticationProcess(int requestCode) {
        // Builds the page address by appending provider.getUrl() to the host-only part of the
        // configured API host, with no separator added, so the provider URL must carry its own
        // path start. The no-animation flag and overridePendingTransition(0, 0) suppress the
        // opening animation. The same method serves both request codes, which only change how
        // onActivityResult reacts.
        String url = new UrlApiManager(getBaseContext()).getHostName();
        String hostNameUrl = new UrlApiManager(getBaseContext()).getOnlyHostNameFromUrl(url);
        new LogManager().write("URL", hostNameUrl);
        Intent i = new Intent(AuthProviderSelectActivity.this, WebViewActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("url", hostNameUrl + provider.getUrl());
        i.putExtra("title", getResources().getString(R.string.sign_in));
        startActivityForResult(i, requestCode);
        overridePendingTransition(0, 0);
    }

    /**
     * Request code for the sign-in page opened again after a successful registration.
     */
    final int REQUEST_CODE_LOGIN = 50001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK here means WebViewActivity saved a token, so user data is loaded next. A
        // cancel closes this activity without calling setResult, so the caller gets the platform
        // default RESULT_CANCELED.
        if (requestCode == REQUEST_CODE_AUTHENTICATION) {
            if (resultCode == RESULT_OK) {
                showProgressBar();
                //After authentication, load the user data
                getUserDataRequest();
            } else if (resultCode == RESULT_CANCELED) {
                overridePendingTransition(0, 0);
                finish();
            }
        } else if (requestCode == REQUEST_CODE_LOGIN) {
            // After registration only RESULT_OK is acted on: synchronization starts and RESULT_OK
            // is passed back to the caller.
            if (resultCode == RESULT_OK) {
                new LogManager().write(AuthProviderSelectActivity.class.getName(), "Success login after registration");
                startSyncService();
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
    private void startRegisterProcess() {
        // Result arrives in setRegisterResponseCode.
        RegisterUserProcess reg = new RegisterUserProcess(getApplicationContext());
        reg.listener = this;
        reg.start();
    }

    private void startAccountInfoProcess(){
        // Result arrives in setAccountInfoResponseCode.
        AccountInfoProcess accountInfoProcess = new AccountInfoProcess(getApplicationContext());
        accountInfoProcess.listener = this;
        accountInfoProcess.start();
    }

    private void showAuthProvidersOnView() {
        // The weight sum equals the provider count and each row gets weight 1, so with two
        // providers each row takes half the height. The float count also bounds the loop.
        float count = authProviders.size();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        linearLayout.setWeightSum(count);
        LayoutInflater mInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < count; i++) {
            final View convertView = mInflater.inflate(R.layout.activity_auth_provider_item, null);
            MyTextView textView = (MyTextView) convertView.findViewById(R.id.auth_provider_name);
            textView.setText(authProviders.get(i).getName());
            // onClick relies on this id to find the matching provider.
            textView.setId(ITEMS_IDS[i]);
            textView.setOnClickListener(this);
            convertView.setLayoutParams(param);
            Utils.setOddRowBg(i, convertView);
            linearLayout.addView(convertView);
        }
    }

    @Override
    public void setAuthProviders(final List<AuthProviderModel> items) {
        // A non-empty list is stored and its first entry is chosen at once, which opens the
        // sign-in page without waiting for a tap. A null or empty list clears the sync flag and
        // shows the no-internet warning instead. The progress bar is hidden in both cases.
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
        // Only a 200 counts as a successful registration and reopens the sign-in page under
        // REQUEST_CODE_LOGIN. Any other code ends with RESULT_USER_NOT_EXIST; for example, a 409
        // logs "User not exist 409 ..." and finishes.
        if (response.getResponseCode() == 200) {
            new LogManager().write(AuthProviderSelectActivity.class.getName(), msg);
            startAuthenticationProcess(REQUEST_CODE_LOGIN);
        }else{
            new LogManager().write(AuthProviderSelectActivity.class.getName(), "User not exist " + msg);
            finish(ResultCodes.RESULT_USER_NOT_EXIST);
        }
    }

    @Override
    public void onClick(View v) {
        // GOOGLE and FACEBOOK are 0 and 1, the same values used as row ids, so each case passes
        // the matching list index.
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
        // The index must be within authProviders. The choice is persisted through
        // AuthProviderModel before the first sign-in page opens.
        provider = authProviders.get(index);
        new AuthProviderModel().saveProvider(getApplicationContext(), provider);
        startAuthenticationProcess(REQUEST_CODE_AUTHENTICATION);
    }

    private void startSyncService() {
        new SyncGeneralManager(getApplicationContext()).startSynchronization();
    }

    @Override
    public void setAccountInfoResponseCode(HttpResponseModel response) {
        // The body is logged first. A non-200 code, or a body Gson cannot parse, leaves infoModel
        // null and ends with RESULT_USER_NOT_EXIST. A parsed model saying the account is not
        // registered starts registration.
        new LogManager().write(AuthProviderSelectActivity.class.getName(), "Account info " + response.getBody());
        Gson gson = new Gson();
        AccountInfoModel infoModel = null;
        if (response.getResponseCode() == 200) {
            try {
                infoModel = gson.fromJson(response.getBody(), AccountInfoModel.class);
            } catch (JsonSyntaxException e) {
                infoModel = null;
            }
        }
        if (infoModel == null) {
            finish(ResultCodes.RESULT_USER_NOT_EXIST);
            return;
        }
        if (!infoModel.isHasRegistered()) {
            startRegisterProcess();
        }
    }

    @Override
    public void setLogOutResponseCode(HttpResponseModel response) {
        new LogManager().write(AuthProviderSelectActivity.class.getName(), "LogOut " + response.getBody() + " " + response.getResponseCode());
        if (response.getResponseCode() == 200) {

        }
    }

    @Override
    public void setSyncUserDataResponseCode(HttpResponseModel response) {

    }

    @Override
    public void setGetUserDataHttpResponse(HttpResponseModel response) {
        // 200 means the user data loaded, so sync starts and RESULT_OK goes back. 401 checks the
        // account info, which may lead to registration. 500 ends with RESULT_USER_NOT_EXIST.
        if (response.getResponseCode() == 200) {
            new LogManager().write(AuthProviderSelectActivity.class.getName(), "GET user response " + response.getBody());
            startSyncService();
            finish(RESULT_OK);
        }else if(response.getResponseCode() == 401) {
            startAccountInfoProcess();
        }else if(response.getResponseCode() == 500) {
            finish(ResultCodes.RESULT_USER_NOT_EXIST);
        }
    }

    /**
     * Common exit: hides the progress bar, sets the caller's result code and closes without an
     * animation. It is an int overload, so it does not replace the framework's finish().
     */
    private void finish(int resultCode) {
        hideProgressBar();
        setResult(resultCode);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view named "Authentication" each time the activity comes to the
        // foreground.
        App.getInstance().trackScreenView("Authentication");
    }

}
