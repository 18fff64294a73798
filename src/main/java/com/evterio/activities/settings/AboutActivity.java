/*
 * Shows the app's about screen. init looks up the views and points each of them at this activity's
 * single onClick. It also fills in the version line and stores the website title and address, and
 * then setCustomActionBar installs the toolbar with a back arrow and no right icon. onClick routes
 * by view id to one of several actions: a web view for the how-it-works document or the website,
 * the tell-a-friend screen, a support email built by CommunicationCanalManager, or a tap countdown
 * on the version line that ends in a credits toast. Back navigation finishes with a left-to-right
 * transition, and each resume reports the screen to App's tracker.
 */
package com.evterio.activities.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evterio.App;
import com.evterio.R;
import com.evterio.helpers.classes.CommunicationCanalManager;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.helpers.viewcomponents.SquareImageView;
import com.evterio.helpers.viewcomponents.ToastManager;
import com.evterio.synchronization.views.WebViewActivity;

public class AboutActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Aliases for the layout ids, used both for findViewById in init and as switch labels in
     * onClick, so each view's id selects its action.
     */
    private static final int HOW_IT_WORKS = R.id.fragment_about_how_it_works;
    private static final int INVITE_A_FRIEND = R.id.fragment_about_invite_a_friend;
    private static final int WEB_SITE_LINK = R.id.fragment_about_inrange_web_site_link;
    private static final int SUPPORT_LINK = R.id.fragment_about_support_link;
    private static final int APP_VERSION = R.id.fragment_about_app_version;

    private MyTextView tvHowItWorks, tvInviteAFriend, tvVersion, tvInRangeAppLink, tvInRangeSupportLink;
    private SquareImageView ceLogo;

    private String inrangeWebSite;
    private String inrangeWebsiteTitle;
    /**
     * Countdown for the version-line message: on each tap it is shown and then decremented, and it
     * goes back to 5 once the credits toast appears.
     */
    int lovelyCounter = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        init();
        setCustomActionBar();
    }

    /**
     * The toolbar arrow and the system back key both end up in onBackPressed, so the exit
     * animation is the same either way.
     */
    private void setLeftIconListener(ImageView leftIcon) {

        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setCustomActionBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView leftIcon = (ImageView)toolbar.findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.back);

        ImageView rightIcon = (ImageView)toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setVisibility(View.GONE);

        TextView tvTitle = (TextView)toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.about_the_app));

        setLeftIconListener(leftIcon);
    }

    private void init() {
        new DisplayChecker().setScreenOrientation(this);
        tvHowItWorks = (MyTextView)findViewById(HOW_IT_WORKS);
        tvInviteAFriend = (MyTextView)findViewById(INVITE_A_FRIEND);
        tvInRangeAppLink = (MyTextView)findViewById(WEB_SITE_LINK);
        tvInRangeSupportLink = (MyTextView)findViewById(SUPPORT_LINK);

        tvVersion = (MyTextView)findViewById(APP_VERSION);
        ceLogo = (SquareImageView)findViewById(R.id.fragment_about_certificate_image);

        setTextViewListeners();

        setAppVersion();
        setItemsText();

        inrangeWebSite = "http://www.companyapp.example";
        inrangeWebsiteTitle = getString(R.string.app_name);
    }

    private void setItemsText() {
        tvHowItWorks.setText(getResources().getString(R.string.how_it_works));
        tvInviteAFriend.setText(getResources().getString(R.string.tell_a_friend));
    }

    /**
     * Builds the version label from this package's own PackageInfo: for example, versionName 1.3
     * and versionCode 12 give "v 1.3 (12) - Model 2.0.0". If the lookup throws, the exception is
     * only logged and the label keeps its layout text.
     */
    private void setAppVersion(){

        try {
                 // package name current App
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            String versionCode = String.valueOf(packageInfo.versionCode);
            if(packageInfo!=null){
                tvVersion.setText("v " + versionName + " (" + versionCode+")" + " - Model 2.0.0");
            }

          } catch (Exception ex) {
            ex.printStackTrace();
         }


    }

    private void setTextViewListeners() {
        tvHowItWorks.setOnClickListener(this);
        tvInviteAFriend.setOnClickListener(this);
        tvInRangeAppLink.setOnClickListener(this);
        tvInRangeSupportLink.setOnClickListener(this);
        tvVersion.setOnClickListener(this);
    }

    /**
     * Only the five views registered in setTextViewListeners reach this method, and each case
     * matches one of their ids.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case HOW_IT_WORKS:
                startHowItWorksActivity();
                break;
            case INVITE_A_FRIEND:
                startTellFriendsActivity();
                break;
            case APP_VERSION:
                showLovelyMessage();
                break;
            case WEB_SITE_LINK:
                startInRangeWebsite();
                break;
            case SUPPORT_LINK:
                startSendSupportEmail();
                break;
        }

    }

    /**
     * A fresh screen toasts 5, 4, 3, 2 and 1 on taps one to five and the credits message on tap
     * six, after which the counter is back at 5 and the cycle repeats.
     */
    private void showLovelyMessage() {

        final String message = "Made with "+'\u2665'+" in Ljubljana (SI) by Example Studio Ltd.";

        if( lovelyCounter == 0 ){
            new ToastManager().showToast(getBaseContext(), message, Toast.LENGTH_LONG);
            lovelyCounter = 5;
            return;
        }

        // onClick already runs on the UI thread, so runOnUiThread executes the toast at once, and
        // it shows the value from before the decrement below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ToastManager().showToast(getBaseContext(), String.valueOf(lovelyCounter), Toast.LENGTH_SHORT);
            }
        });


        lovelyCounter--;
    }

    /**
     * WebViewActivity gets its page through the "title" and "url" extras, here the app name and
     * the address stored in init.
     */
    private void startInRangeWebsite() {

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", inrangeWebsiteTitle);
        intent.putExtra("url", inrangeWebSite);
        startActivity(intent);

    }

    private void startSendSupportEmail() {

        // The email has an empty body and no app link; CommunicationCanalManager builds and
        // launches the email app from these values.
        String messageSubject = getString(R.string.android_support_email_subject);
        String messageBody = "";
        String supportEmail = getString(R.string.android_support_email);
        String appLink = "";

        CommunicationCanalManager communicationCanal = new CommunicationCanalManager(this, appLink, messageSubject, messageBody, supportEmail);
        communicationCanal.startEmailApplication();
    }

    private void startTellFriendsActivity() {
        Utils.startActivity(this, TellFriendsActivity.class);
    }

    private void startHowItWorksActivity() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.how_it_works));
        // The document address is Const.GOOGLE_DRIVE_PDF_URL with the how_it_works_url string
        // appended.
        intent.putExtra("url", Const.GOOGLE_DRIVE_PDF_URL+getString(R.string.how_it_works_url));
        startActivity(intent);
    }

    @Override
    public void onBackPressed()

    {
         super.onBackPressed();
         // Runs after super.onBackPressed has started finishing the activity, so the exit uses the
         // left-to-right transition.
         new IntentTransitionAnimation(this).leftToRight();
     }

    public void onResume() {
        super.onResume();
        // Tracking runs on every resume, so returning from the web view or the email app counts as
        // another view.
        App.getInstance().trackScreenView(Const.ABOUT);
    }


}
