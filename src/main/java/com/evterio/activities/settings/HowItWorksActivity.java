/*
 * Shows a help page in a WebView with JavaScript enabled. It loads a fixed address once in
 * onCreate if a network connection is available at that moment, and otherwise reveals a
 * no-internet layout in its place. A progress dialog appears when a page starts loading and is
 * hidden when it finishes. The toolbar keeps only a close icon, which acts as back.
 */
package com.evterio.activities.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.NetConnectionManager;
import com.evterio.helpers.viewcomponents.MyProgressBar;

public class HowItWorksActivity extends ActionBarActivity {
	WebView webview;
	MyProgressBar progressDialog;

	/**
	 * The connection is checked once, in onCreate, and nothing here retries the load later.
	 */
	String url = "http://www.shopify.com/";

    RelativeLayout noInternetImageLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_how_it_works);

		setCustomActionBar();

		// init must come before loadHowItWorks, which uses the webview and layout fields that init
		// assigns.
		init();

        loadHowItWorks();
	}

	private void init() {
		new DisplayChecker().setScreenOrientation(this);
		progressDialog = new MyProgressBar(this, "One second");
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
        noInternetImageLayout = (RelativeLayout) findViewById(R.id.activity_how_it_works_no_internet);
	}

	private void loadHowItWorks() {
        boolean isNetConnectionAvailable = new NetConnectionManager(
                getApplicationContext()).isAvailable();
        if (isNetConnectionAvailable) {
            webview.setVisibility(View.VISIBLE);
            // The client is installed before loadUrl, so the first load's onPageStarted already
            // shows the dialog.
            setWebViewProgressLoader();
            webview.loadUrl(url);
        } else {
            noInternetImageLayout.setVisibility(View.VISIBLE);
        }
	}

	private void setWebViewProgressLoader() {
		webview.setWebViewClient(new WebViewClient() {
			// Called for each page this WebView finishes, so every show in onPageStarted is paired
			// with a hide here.
			public void onPageFinished(WebView view, String url) {
				progressDialog.hideProgressDialog();
			}

			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				progressDialog.showProgressDialog();
			}
		});
	}

	private void setLeftIconListener(ImageView leftIcon) {
		leftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void setCustomActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ImageView leftIcon = (ImageView) toolbar
				.findViewById(R.id.custom_actionbar_left_icon);
		leftIcon.setImageResource(R.drawable.close);

		ImageView rightIcon = (ImageView) toolbar
				.findViewById(R.id.custom_actionbar_right_icon);
		// This screen has no confirm action, so the right icon is hidden.
		rightIcon.setVisibility(View.GONE);

		TextView tvTitle = (TextView) toolbar
				.findViewById(R.id.custom_actionbar_title);
		tvTitle.setText(getResources().getString(R.string.how_it_works));

		setLeftIconListener(leftIcon);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new IntentTransitionAnimation(this).bottomToTop();
		// Logged on every resume, alongside the bottom-to-top transition.
		App.getInstance().trackScreenView("How it works (settings)");
	}

	@Override
	protected void onPause() {
		super.onPause();
		new IntentTransitionAnimation(this).topToBottom();
	}
}
