/*
 * Builds full API URLs by choosing a production or debug host name from string resources once, at
 * construction, and appending a path resource for each endpoint. It can also cut a URL back to its
 * scheme and host.
 */
package com.evterio.synchronization.helpers;

import android.content.Context;

import com.evterio.R;
import com.evterio.helpers.classes.LogManager;
import com.evterio.managers.BuildVariantManager;

public class UrlApiManager {
    private String hostName;
    private Context context;

    /**
     * The host is fixed here from BuildVariantManager, so a new instance is needed to see a
     * different variant. Each construction writes a log line.
     */
    public UrlApiManager(Context applicationContext) {
        context = applicationContext;
        boolean isProductionBuildVariant = new BuildVariantManager().isProduction();
        if(isProductionBuildVariant) {
            setHostName(getProductionHostName());
            new LogManager().write("HostUrl", "Production urls");
        } else {
            setHostName(getDebugHostName());
            new LogManager().write("HostUrl", "Debug urls");
        }
    }

    private void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostName() {
        return hostName;
    }

    private String getProductionHostName() {
        String hostName = context.getString(R.string.production_host_name);
        return hostName;
    }

    private String getDebugHostName() {
        String hostName = context.getString(R.string.debug_host_name);
        return hostName;
    }

    public String getProviders() {
        String path = context.getString(R.string.providers);
        return setCompleteUrl(path);
    }

    public String getAccountInfo() {
        String path = context.getString(R.string.account_info);
        return setCompleteUrl(path);
    }

    public String getAccountLogOut() {
        String path = context.getString(R.string.account_logout);
        return setCompleteUrl(path);
    }

    public String getAccountRegistration() {
        String path = context.getString(R.string.account_registration);
        return setCompleteUrl(path);
    }

    //Sync urls
    public String getUsers() {
        String path = context.getString(R.string.users);
        return setCompleteUrl(path);
    }

    public String getActivities() {
        String path = context.getString(R.string.activities);
        return setCompleteUrl(path);
    }

    public String getMeasurements() {
        String path = context.getString(R.string.measurements);
        return setCompleteUrl(path);
    }

    public String getIngredients() {
        String path = context.getString(R.string.ingredients);
        return setCompleteUrl(path);
    }

    public String getMeasurementShare() {
        String path = context.getString(R.string.measurement_share);
        return setCompleteUrl(path);
    }

    /**
     * Plain concatenation with no separator added, so the host and path resources must themselves
     * supply the slash between them.
     */
    private String setCompleteUrl(String appendUrl) {
        return getHostName() + appendUrl;
    }

    public String getOnlyHostNameFromUrl(String url) {
        String onlyHostNameFromUrl = "";

        int numberOfSlashes = 0;
        for (int i = 0; i < url.length(); i++) {
            char item = url.charAt(i);
            if (item == '/') {
                numberOfSlashes++;
            }

            if (numberOfSlashes == 3) {
                break;
            }

            onlyHostNameFromUrl += item;
        }

        return onlyHostNameFromUrl;
    }
}
