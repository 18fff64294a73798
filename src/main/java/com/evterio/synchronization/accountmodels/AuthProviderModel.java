/*
 * Pairs an authentication provider name with its URL and persists one such pair to shared
 * preferences as JSON under the "provider" key. saveProvider and getProvider work on their
 * argument and the stored entry rather than on this instance, so any instance, even an empty one,
 * can write or read the saved provider.
 */
package com.evterio.synchronization.accountmodels;

import android.content.Context;

import com.google.gson.Gson;
import com.evterio.helpers.classes.SharedPreferencesLogic;

public class AuthProviderModel {

    private String Name;
    private String Url;

    public AuthProviderModel(){

    }

    public AuthProviderModel(String name, String url){
        Name = name;
        Url = url;
    }

    public String getName() {
        return Name;
    }
    public void setName(String name) {
        Name = name;
    }
    public String getUrl() {
        return Url;
    }
    public void setUrl(String url) {

        Url = url;
    }

    /**
     * Serializes the argument, not this object, so callers must pass the provider they want
     * stored.
     */
    public void saveProvider(Context c, AuthProviderModel provider){

        Gson gson = new Gson();
        String json = gson.toJson(provider);
        new SharedPreferencesLogic().writeToSharedPrefsString(c,"provider", json);

    }

    public AuthProviderModel getProvider(Context c){

        AuthProviderModel auth = null;
        Gson gson = new Gson();
        // The fallback passed here is the same empty string tested below, so a missing entry and
        // an empty one both lead to a null result.
        String json = new SharedPreferencesLogic().getSharedPrefString(c,"provider", "");
        if (!json.equalsIgnoreCase("")){
            // Gson rebuilds the model from the stored JSON; any other outcome leaves auth null.
            auth = gson.fromJson(json, AuthProviderModel.class);
        }
        return auth;
    }

}
