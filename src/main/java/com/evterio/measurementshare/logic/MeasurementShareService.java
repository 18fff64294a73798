package com.evterio.measurementshare.logic;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.evterio.helpers.classes.LogManager;
import com.evterio.ormmodels.MeasurementShareModel;
import com.evterio.synchronization.managers.SyncDataManager;

import java.util.List;

/**
 * Handles share intents one at a time on a worker thread and stops itself when none are left.
 */
public class MeasurementShareService extends IntentService {

    public MeasurementShareService() {
    super(MeasurementShareService.class.getName());
} 
	@Override
    protected void onHandleIntent(Intent intent) {
		// When an intent has both keys, "shareData" wins and "unsent" is ignored.
		if(intent!=null){
			// when a new log share should be sent
			if(intent.getExtras().containsKey("shareData")){
				new LogManager().write(MeasurementShareService.class.getName(),"Log service started");
	        	// get measurement log passed with the intent
		    	MeasurementShareModel logShare=(MeasurementShareModel) intent.getSerializableExtra("shareData");
		    	// ----------------------------
		    	// Sending NEW measurement log FOR SHARE TO SERVER
		    	new SyncDataManager().syncData(this);
		    	// Data is synced before the share request is sent.
		    	new MeasurementShareManager().shareMeasurementLog(this, logShare);
			// get measurement log which should be send to server
			}else if(intent.getExtras().containsKey("unsent")){
				new LogManager().write(MeasurementShareService.class.getName(),"Log (for past) service started");
	        	// get measurements which are not sent to the server
		    	List<MeasurementShareModel> measurementShareItems = new MeasurementShareManager().getMeasurementForShare(MeasurementShareService.this);
		    	   	
		    	// ----------------------------
		    	// Sending OLD measurement log FOR SHARE TO SERVER
		    	// but here goes to Handler
		    	if(measurementShareItems.size()>0){
		    		
		    		// sync data before sharing
	            	new SyncDataManager().syncData(this);

		    		for(int i=0;i<measurementShareItems.size();i++){
		    			final MeasurementShareModel measurementShare=measurementShareItems.get(i);
		    			// Each send is posted to the main looper, so the async request starts
		    			// there rather than on the worker thread. The worker ends when
		    			// onHandleIntent returns.
		    			Handler mHandler = new Handler(getMainLooper());
		    			mHandler.post(new Runnable() {

		    				public void run() {
		    					new MeasurementShareManager().shareMeasurementLog(getApplicationContext(),measurementShare);
		    				}
		    			});
		    		}
		    	}
			}
		}else{
			new LogManager().write(MeasurementShareService.class.getName(),"Intent null");
		}
 }
}
