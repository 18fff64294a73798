// Stand-in for the Splunk Mint crash-reporting SDK: starting a session does nothing here.
package com.splunk.mint;

import android.content.Context;

public class Mint {

    public static void initAndStartSession(Context context, String apiKey) {
    }
}
