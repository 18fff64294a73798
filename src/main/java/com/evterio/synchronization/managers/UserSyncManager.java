/*
 * Handles the response to a user-data GET request. On 200 the background hook writes the body into
 * local user data. The post hook then saves the timestamp, starts PutUserDataAsync and, if a
 * syncListener is set, calls it so a full sync goes on to the other data types. On 401 it starts
 * token revalidation. On any non-200 code it broadcasts 0 when a syncListener is set and 4 when
 * none is. Finally the inherited listener receives the response, even a null one.
 */
package com.evterio.synchronization.managers;

import android.content.Context;

import com.evterio.helpers.classes.LogManager;
import com.evterio.managers.UserManager;
import com.evterio.synchronization.helpers.HttpRequestAbstract;
import com.evterio.synchronization.helpers.HttpResponseModel;
import com.evterio.synchronization.helpers.SyncFlagsModel;
import com.evterio.synchronization.interfaces.IUserSync;
import com.evterio.synchronization.user.PutUserDataAsync;
import com.evterio.synchronization.user.SyncUserLogic;

import org.springframework.http.HttpMethod;

/**
 * Get/Put request for UserData synchronization
 */
public class UserSyncManager extends HttpRequestAbstract {

    private Context context;

    /**
     * Set by SyncDataManager.syncData for a full sync; left null for a user-only sync, which
     * changes the broadcast code.
     */
    public IUserSync syncListener;


    public UserSyncManager(Context context, String url, HttpMethod httpMethod) {
        super(context, url, httpMethod);
        this.context = context;
    }

    @Override
    public void onDoingInBackgroundAsyncTask(HttpResponseModel httpResponse) {
        String msg = "Get user: " + String.valueOf(httpResponse.getResponseCode()) + " " + httpResponse.getBody();
        new LogManager().write(UserSyncManager.class.getName(), msg);

        if (httpResponse.getResponseCode() == 200) {
            new SyncUserLogic().updateLocalUserData(context, httpResponse.getBody());
        }
    }

    @Override
    public void onPostExecuteAsyncTask(HttpResponseModel httpResponse) {
        if (httpResponse != null) {
            int responseCode = httpResponse.getResponseCode();

            if (responseCode == 200) {
                new UserManager().saveTimeStamp(context);
                new PutUserDataAsync(context).start();
                // The other types start only from this call, so a user request that fails stops
                // the whole full sync.
                if(syncListener!=null){
                    syncListener.onComplete(context);
                }

            } else if (responseCode == 401) {
                new AuthenticationTokenManager(context).validateToken();
            }
            // Without a 200 nothing follows to announce the end of this sync (the full sync's
            // other types included), so it is announced here.
            if (responseCode != 200) {
                // Example: a 401 in a full sync broadcasts 0; the same 401 in a user-only sync
                // broadcasts 4.
                new SyncFlagsModel().sentBroadcast(context, syncListener != null ? 0 : 4);
            }
        }

        // This listener is inherited, and unlike the rest of the method it is called even when the
        // response is null.
        if (listener != null) {
            listener.setGetUserDataHttpResponse(httpResponse);
        }

        if (httpResponse != null) {
            String msg = "Get user(onPost): " + String.valueOf(httpResponse.getResponseCode()) + " " + httpResponse.getBody();
            new LogManager().write(UserSyncManager.class.getName(), msg);
        }
    }
}
