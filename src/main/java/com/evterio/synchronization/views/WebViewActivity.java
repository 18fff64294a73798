/*
 * Shows a sign-in web page and watches its navigation for an access token. The target address and
 * toolbar title come from the "url" and "title" extras, and the page loads only when a connection
 * is available; otherwise a warning view is shown. Each navigation is handed to
 * AuthenticationLogic. Once it yields a token, the token is saved, RESULT_OK is set and the
 * activity closes, while backing out returns RESULT_CANCELED. A progress bar tracks page loads,
 * and loading is stopped when the activity stops or is destroyed.
 */
package com.evterio.synchronization.views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evterio.R;
import com.evterio.helpers.classes.LogManager;
import com.evterio.helpers.classes.NetConnectionManager;
import com.evterio.helpers.viewcomponents.WarningTextManager;
import com.evterio.synchronization.accountmodels.AuthTokenModel;
import com.evterio.synchronization.authentication.AuthenticationLogic;
import com.evterio.synchronization.managers.AuthenticationTokenManager;

public class WebViewActivity extends ActionBarActivity {

        /**
         * Filled by getBundleData; both stay null when the intent has no extras.
         */
        private String url, title;
        private WebView webview;
        private ProgressBar progressBar;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // getBundleData must run before setCustomActionBar and loadUrl, which read title and
            // url. init must run before setWebViewProgressLoader and loadUrl, which use the
            // WebView.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_web_view);
            getBundleData();
            init();
            setCustomActionBar();
            setWebViewProgressLoader();
            loadUrl();


        }

        @Override
        public void onBackPressed() {
            // RESULT_CANCELED tells the caller that no token was obtained.
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }


        private void loadUrl(){
            // Without a connection nothing is loaded, and the page stays as it is behind the
            // warning.
            boolean isNetConnectionAvailable = new NetConnectionManager(getApplicationContext()).isAvailable();
            if(isNetConnectionAvailable){
                webview.loadUrl(url);
            }else{
                new WarningTextManager().showHideWarningView(this,View.VISIBLE,getString(R.string.no_internet_connection));
            }
        }


        private void setWebViewProgressLoader() {
            // Every navigated URL is checked for a token. On success the token is stored,
            // RESULT_OK is set and the activity finishes. Returning false in every case still lets
            // the WebView load the URL itself.
            webview.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String urlIn) {
                    AuthTokenModel authToken = new AuthenticationLogic(getBaseContext()).getAccessTokenFromUrl(urlIn);
                    if (authToken != null) {
                        new AuthenticationTokenManager(getApplicationContext()).saveAuthenticationToken(authToken.getAccessToken());
                        new LogManager().write(WebViewActivity.class.getName(), "Token received");
                        setResult(RESULT_OK);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String arg1) {
                    // The WebView is made visible once a page has finished loading.
                    hideProgressBar();
                    showWebView();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    showProgressBar();
                }
            });
        }


        private void init() {
            webview = (WebView) findViewById(R.id.webview);
            progressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
            // JavaScript is turned on and the user agent is replaced with a fixed string before
            // any page loads.
            WebSettings webSettings = webview.getSettings();
            String userAgent = "Mozilla/5.0 Google";
            webview.getSettings().setUserAgentString(userAgent);
            webSettings.setJavaScriptEnabled(true);
        }

    private void getBundleData(){
        Bundle extras = getIntent().getExtras();
        if(extras !=null){
            url = extras.getString("url");
            title = extras.getString("title");
        }
    }

        private void setCustomActionBar(){

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
            leftIcon.setImageResource(R.drawable.back);
            ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
            rightIcon.setVisibility(View.GONE);
            TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
            tvTitle.setText(title);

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
        public void onResume() {
            super.onResume();

        }

        @Override
        public void onStop() {
            // Stops any page still loading once the activity is no longer visible; onDestroy does
            // the same through the null-checked helper.
            super.onStop();
            stopWebLoading();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            stopWebLoading();
        }

        private void stopWebLoading(){
            if(webview !=null) {
                webview.stopLoading();
            }
        }

        private void showProgressBar(){
            progressBar.setVisibility(View.VISIBLE);
        }

        private void hideProgressBar(){
            progressBar.setVisibility(View.GONE);
        }

        private void showWebView(){
            webview.setVisibility(View.VISIBLE);
        }

}
