/*
 * Stores and reads the authentication token through UserManager, and obtains a new token by
 * loading the provider's login page into a WebView built in code with JavaScript on. The page URL
 * is the API host name followed by the provider's path. Each URL the page navigates to is checked
 * for an access token, and any token found is saved. No result is passed back to callers; they
 * read the token later through getAuthenticationToken.
 */
package com.evterio.synchronization.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evterio.helpers.classes.LogManager;
import com.evterio.managers.UserManager;
import com.evterio.synchronization.accountmodels.AuthProviderModel;
import com.evterio.synchronization.accountmodels.AuthTokenModel;
import com.evterio.synchronization.authentication.AuthenticationLogic;
import com.evterio.synchronization.helpers.UrlApiManager;

public class AuthenticationTokenManager {

    /**
     * Replaced by every init call, so each validateToken call works on a new WebView.
     */
    WebView webview;
    String url;
    Context context;

    public AuthenticationTokenManager(Context context) {
        this.context = context;
    }

    /**
     * Android requires WebView to be created and used on the main thread, so validateToken must be
     * called from that thread.
     */
    private void init() {
        webview = new WebView(context);
        webview.getSettings().setJavaScriptEnabled(true);
    }


    /**
     * The second init replaces the WebView made by the first, just before loading. With no
     * provider the method does nothing more than create that first WebView.
     */
    public void validateToken() {
        init();

        AuthProviderModel provider = new AuthProviderModel().getProvider(context);
        if (provider != null) {
            url = new UrlApiManager(context).getHostName() + provider.getUrl();

            init();
            webview.loadUrl(url);

            setWebViewProgressLoader();
        }
    }

    private void setWebViewProgressLoader() {


        webview.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {


            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                AuthTokenModel authToken = new AuthenticationLogic(context).getAccessTokenFromUrl(url);

                // A null result means no token was found in this URL, and the page keeps
                // navigating.
                if (authToken != null) {

                    saveAuthenticationToken(authToken.getAccessToken());

                    new LogManager().write(AuthenticationTokenManager.class.getName(), "Token: received");
                }

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

    }


    public void saveAuthenticationToken(String token) {
        new UserManager().setAuthToken(context, token);
    }

    /**
     * May return null; SyncGeneralManager treats null as having no token and keeps sync disabled.
     */
    public String getAuthenticationToken() {
        return new UserManager().getAuthToken(context);
    }
}
