package com.evterio.helpers.classes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evterio.R;

/**
 * Starts the app of a communication channel (message, e-mail, Facebook, Twitter) with a prepared
 * text. The channel order is fixed: 0 message, 1 e-mail, 2 Facebook, 3 Twitter.
 */
public class CommunicationCanalManager {

    private static final String[] CANALS = {"Message", "E-mail", "Facebook", "Twitter"};

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String TWITTER_PACKAGE = "com.twitter.android";

    private Activity activity;
    private String appLink;
    private String messageSubject;
    private String messageBody;
    private String email;

    /**
     * Invitation form: the texts invite a friend to the app and carry its store link.
     */
    public CommunicationCanalManager(Activity activity) {
        this.activity = activity;
        this.appLink = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        this.messageSubject = activity.getString(R.string.app_name);
        this.messageBody = "Try " + activity.getString(R.string.app_name) + ": " + appLink;
        this.email = "";
    }

    public CommunicationCanalManager(Activity activity, String appLink, String messageSubject, String messageBody, String email) {
        this.activity = activity;
        this.appLink = appLink;
        this.messageSubject = messageSubject;
        this.messageBody = messageBody;
        this.email = email;
    }

    public int getCanalsCount() {
        return CANALS.length;
    }

    public String getCanalByIndex(int index) {
        return CANALS[index];
    }

    public void startMessageApplication() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", messageBody);
        startChooser(intent);
    }

    public void startEmailApplication() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, messageSubject);
        intent.putExtra(Intent.EXTRA_TEXT, messageBody);
        startChooser(intent);
    }

    public void startFacebookApplication() {
        // Facebook's app ignores shared text and shows only the link.
        startShareApplication(FACEBOOK_PACKAGE, appLink,
                "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(appLink));
    }

    public void startTwitterApplication() {
        startShareApplication(TWITTER_PACKAGE, messageBody,
                "https://twitter.com/intent/tweet?text=" + Uri.encode(messageBody));
    }

    /**
     * Shares the text with the given app. When that app is not installed, its web share page opens
     * in the browser instead.
     */
    private void startShareApplication(String packageName, String text, String webShareUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setPackage(packageName);

        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webShareUrl));
        }
        activity.startActivity(intent);
    }

    /**
     * The chooser also covers a device without a matching app, where a plain start would throw.
     */
    private void startChooser(Intent intent) {
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
