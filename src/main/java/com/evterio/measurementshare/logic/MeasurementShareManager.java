/*
 * Holds the logic behind measurement sharing: email validation, turning a period index into an ISO
 * start date, persistence through MeasurementShareMapper, and the HTTP call that asks the server
 * to share a log. shareMeasurementLog marks a record as shared and saves it before posting, and
 * flips it back to not shared on failure, so the stored shared flag decides what a later resend
 * will pick up. MeasurementShareService reaches the same method through the intents built at the
 * end, either for one record or for every record getMeasurementForShare returns. Database errors
 * are printed and turned into null, -1 or an empty list rather than thrown.
 */
package com.evterio.measurementshare.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;

import com.evterio.App;
import com.evterio.R;
import com.evterio.dataaccesslayer.MeasurementShareMapper;
import com.evterio.helpermodels.DateTimeModel;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.helpers.viewcomponents.ToastManager;
import com.evterio.ormmodels.MeasurementShareModel;
import com.evterio.storageinterfaces.IMeasurementShareRepository;
import com.evterio.synchronization.helpers.UrlApiManager;
import com.evterio.synchronization.managers.AuthenticationTokenManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MeasurementShareManager implements
		IMeasurementShareRepository {

	// this variable contains number of days used in query for getting measurements for sharing
	private int[] lastDays={0,7,30,90,-1};

    // express default email regex
    public boolean isValidateEmail(String email)
    {
        // The null check keeps the matcher from being given null.
        return (email!=null)&&(Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }
    
    /* 
	*************************************************
	****  Get Date shifted by number of days
	****  
	*************************************************/
    public String getPastDateTimeShiftedByDays(int numOfShiftedDays){
    	DateTimeModel dateTimeModel=new DateTimeModel();
    	// An index outside 0 to 4 throws ArrayIndexOutOfBoundsException, since the value goes
    	// straight into the array.
    	int shiftInDays=lastDays[numOfShiftedDays];
    	if(shiftInDays!=-1){
	    	
	    	// Zero days means the start of today: the current date with hour, minute and second
	    	// set to 0.
	    	if(shiftInDays==0){
	    		dateTimeModel=new ISO8601DateTimeLogic().getNowDateTimeAsObject();
	    		dateTimeModel.setHour(0);
	    		dateTimeModel.setMinute(0);
	    		dateTimeModel.setSec(0);
	    	}else{
	    	    Calendar c = Calendar.getInstance();
	    	    // Set the calendar to current date and time
	    		c.setTimeInMillis(System.currentTimeMillis());
	    		// Subtracting days lets Calendar roll across month and year ends, for example 30
	    		// days before 10 March falls in February.
	    		c.add(c.DATE,-shiftInDays);
	    	    dateTimeModel.setYear(c.get(Calendar.YEAR));
	    	    // Calendar.MONTH counts from 0, so 1 is added to store January as 1.
	    	    dateTimeModel.setMonth(c.get(Calendar.MONTH)+1);
	    	    dateTimeModel.setDay(c.get(Calendar.DATE));
	    	    dateTimeModel.setHour(c.get(Calendar.HOUR_OF_DAY));
	    	    dateTimeModel.setMinute(c.get(Calendar.MINUTE));
	    	    dateTimeModel.setSec(c.get(Calendar.SECOND));
	    	}
    	}
    	
    	String isoDate=new ISO8601DateTimeLogic().getISOFormatByObject(dateTimeModel);
    	return isoDate;
    }
    
    
    
    /* 
*************************************************
****  ROUTE CHOOSER FOR REPOSITORY CALLING
****  
*************************************************/
 // getAll 
 // parameters: context
	@Override
	public List<MeasurementShareModel> getAll(Context context) {
		// Stays null if the mapper throws, so callers receive null rather than an empty list.
		List<MeasurementShareModel> measurementShareModelList=null;
		try {
			measurementShareModelList = new MeasurementShareMapper(context).getAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return measurementShareModelList;
	}

	// add
	// parameters: context, data
	@Override
	public int add(Context context, MeasurementShareModel item, boolean isSyncRequired) {
		item.setSyncRequired(true);
		// -1 is returned when the insert throws; otherwise the value comes from the mapper.
		int result = -1;
		try {
			result = new MeasurementShareMapper(context).add(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	// return measurements which are not send to the server
	public List<MeasurementShareModel> getMeasurementForShare(Context context) {
		// Starts as an empty list, so a database error yields no records instead of null.
		List<MeasurementShareModel> measurementShareModelList=new ArrayList<MeasurementShareModel>();
		try{
			measurementShareModelList = new MeasurementShareMapper(context).getDataForShare();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return measurementShareModelList;
	}

	public void update(Context context, MeasurementShareModel item,
			boolean isSyncRequired) {
		item.setSyncRequired(isSyncRequired);
		try {
			new MeasurementShareMapper(context).update(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void removeDuplicateString(List<String> latestReceivers) {
		 // Rebuilds the caller's list in place, for example [a, b, a] becomes a and b in HashSet
		 // order.
		 Set<String> hs = new HashSet<>();
		 hs.addAll(latestReceivers);
		 latestReceivers.clear();
		 latestReceivers.addAll(hs);
	}

	// encode a value for use in a URL query string
	private String encodeQueryValue(String value) {
		// A null recipient is passed back as null and ends up as the text null in the query
		// string.
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so this fallback to the raw value is not expected
			// to run.
			return value;
		}
	}

	/*****************************
			API
	******************************/
	public void shareMeasurementLog(final Context context, final MeasurementShareModel logShare){
        // Records already marked shared are skipped, so a repeated call for the same record sends
        // nothing.
        if(!logShare.isShared()){
        	// set is shared property
        	logShare.setShared(true);
        	// The shared flag is saved before the request starts, so another call made while it is
        	// in flight skips the record.
        	new MeasurementShareManager().update(context, logShare, true);
        	String urlApi=new UrlApiManager(context).getMeasurementShare()+"/?from="+logShare.getFrom()+"&to="+logShare.getTo()
					+"&recipient="+encodeQueryValue(logShare.getRecipient());
            AsyncHttpClient client = new AsyncHttpClient();
            // The token is read through the application's base context, not the context passed in.
            String accessToken = new AuthenticationTokenManager(App.getInstance().getBaseContext()).getAuthenticationToken();
            client.addHeader("Authorization", "Bearer " + accessToken);
            client.addHeader("Content-type", "application/json");
            // The post runs asynchronously, so this method returns before any callback and callers
            // cannot learn the outcome from it.
            client.post(urlApi, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.i("Log share onSuccess", String.valueOf(statusCode));
                    try {
                        // The toast is posted to the main looper so it is shown on the UI thread
                        // whichever thread runs the callback.
                        Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.post(new Runnable() {

                            public void run() {
                                new ToastManager().showSuccessInfo(context,context.getString(R.string.logbook_shared_with)+" "+logShare.getRecipient());
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.i("Log share onFailure", String.valueOf(statusCode));
                    try {
                        // Any failure status, not just an authorization failure, triggers a token
                        // validation. The record is stored as not shared again, so the unsent-log
                        // service sends it once more when the network is back.
                        new AuthenticationTokenManager(context).validateToken();
                        logShare.setShared(false);
                        new MeasurementShareManager().update(context, logShare, true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }
            });
        }
    }

	/**************
	 * SERVICE
	 **************/
    public void startShareLogService(Context context, MeasurementShareModel logShare) {
    	
		// MeasurementShareService reads this record back with getSerializableExtra under the same
		// shareData key.
		Intent syncService=new Intent(context, MeasurementShareService.class);
		syncService.putExtra("shareData", logShare);
		context.startService(syncService);
    }

	public void startSharedUnsentLog(Context context) {
		Intent syncService=new Intent(context, MeasurementShareService.class);
		// The unsent flag makes the service load every record from getMeasurementForShare and send
		// each one.
		syncService.putExtra("unsent",true);
		context.startService(syncService);
	}

    public void stopShareLogService(Context context) {
        // The service class named here identifies which service stopService stops.
        Intent syncService=new Intent(android.content.Intent.ACTION_SYNC, null, context,MeasurementShareService.class);
        context.stopService(syncService);
    }
}
