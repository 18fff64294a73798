/*
 * Collects a recipient email and a share period, stores a share record and, when a connection
 * exists, sends it at once. onCreate wires the views, builds the period table with index 2
 * preselected and fills the email autocomplete from the recipients of stored share records. A
 * tapped table row comes back through setOnDialogItemListener, which updates selectedIndex and
 * collapses the table. The check icon validates the email, turns selectedIndex into a from-to
 * range through MeasurementShareManager and saves the record, so selectedIndex, items and logShare
 * are the state these steps share.
 */
package com.evterio.measurementshare.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evterio.R;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.KeyboardManager;
import com.evterio.helpers.classes.LogManager;
import com.evterio.helpers.classes.NetConnectionManager;
import com.evterio.helpers.viewcomponents.MyAutoCompleteEditText;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.helpers.viewcomponents.ToastManager;
import com.evterio.helpers.viewcomponents.WarningTextManager;
import com.evterio.helpers.viewcomponents.WhenWillYouEatTable;
import com.evterio.interfaces.ICustomDialogListener;
import com.evterio.measurementshare.logic.MeasurementShareManager;
import com.evterio.ormmodels.MeasurementShareModel;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends ActionBarActivity implements ICustomDialogListener {
	// index of the chosen share period in items
    private int selectedIndex=2;
    // is custom dialog period showed
    private boolean isVisibleWhenYouEat;
    private MyAutoCompleteEditText etEmail;
    /**
     * Order must match MeasurementShareManager.lastDays: index 0 is today and 1 to 3 are 7, 30 and
     * 90 days, so selectedIndex also serves as the lastDays index.
     */
    private String[] items;
    private MyTextView tvSharePeriod;
    /**
     * Rebuilt by setMeasurementShareData on each accepted share and null until then.
     */
    private MeasurementShareModel logShare;
    private TableLayout table;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // init must come first, because the table builder and the autocomplete setup below read
        // items, table, tvSharePeriod and etEmail.
        init();
        setCustomActionBar();
        // show keyboard
        new KeyboardManager().showKeyboard(getBaseContext());
        generateWhenWillYouEatTable();
        setAutoCompletedReceiverEmail();
	}
	
	private void init(){
		etEmail=(MyAutoCompleteEditText) findViewById(R.id.activity_share_email);
		tvSharePeriod=(MyTextView) findViewById(R.id.activity_share_chosen_period);
		table=(TableLayout) findViewById(R.id.activity_share_period_table);
        items=new String[] {getString(R.string.today),getString(R.string.last_seven_days),getString(R.string.last_thirty_days),getString(R.string.last_ninety_days)};
	}

    private void setCustomActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.close);
        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setImageResource(R.drawable.check);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.share));
        setLeftIconListener(leftIcon);
        setRightIconListener(rightIcon);

    }

    private void setLeftIconListener(ImageView leftIcon) {
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareActivity.this.onBackPressed();
            }
        });
    }

    private void setRightIconListener(ImageView rightIcon) {
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptShare();
            }
        });
    }

    private void acceptShare(){
        String email=etEmail.getText().toString();
        boolean isEmailValid=new MeasurementShareManager().isValidateEmail(email);
        // An empty field fails both tests; either failure shows the warning and keeps the screen
        // open with the typed text.
        if(!isEmailValid|TextUtils.isEmpty(email))
            new WarningTextManager().showHideWarningView(ShareActivity.this,0, "Email address is not valid.");
        else {
            // hide KeyBoard
            new KeyboardManager().hideSoftKeyboard(ShareActivity.this);
            // The click handler already runs on the UI thread, so runOnUiThread runs
            // startMeasurementsShare at once, before setResult and finish, while etEmail and
            // selectedIndex still hold the user's input.
            runOnUiThread(new Runnable() {
                public void run() {
                    startMeasurementsShare();
                }
            });
            // RESULT_OK is reported whether the record was sent now or only stored for later.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // hide KeyBoard
        new KeyboardManager().hideSoftKeyboard(ShareActivity.this);
        // Plays the closing transition after the back navigation.
        new IntentTransitionAnimation(ShareActivity.this).topToBottom();
        setResult(RESULT_CANCELED);
    }

    // generate period table
	private void generateWhenWillYouEatTable(){
        // This activity is passed to the table as its listener, and the label starts on the
        // preselected period, for example items[2], the thirty-day entry.
        new WhenWillYouEatTable(ShareActivity.this,selectedIndex,table,items,getBaseContext()).generateTable();
        tvSharePeriod.setText(items[selectedIndex]);
	}
	
	// show or hide table
	private void showHideWhenWillYouEatTable(){
        // isVisibleWhenYouEat tracks which of the two views is shown, so each call swaps the label
        // and the table.
        if(isVisibleWhenYouEat){

            tvSharePeriod.setVisibility(View.VISIBLE);
            table.setVisibility(View.GONE);
            isVisibleWhenYouEat=false;
        }
        else{
            // hide keyboard
            new KeyboardManager().hideKeyboard(ShareActivity.this);
            tvSharePeriod.setVisibility(View.GONE);
            table.setVisibility(View.VISIBLE);
            isVisibleWhenYouEat=true;
        }
	}
	
	// on click event for OPEN TABLE
	public void onClickSetSharePeriod(View v){
        showHideWhenWillYouEatTable();
	}

    @Override
    public void setOnDialogItemListener(int position) {
        // position indexes items, so it must be 0 to 3; tapping row 1, for example, sets
        // selectedIndex 1, which later becomes a 7-day range.
        String eatingTime = items[position];
        selectedIndex=position;
        tvSharePeriod.setTextColor(getResources().getColor(R.color.blue_new));
        tvSharePeriod.setText(eatingTime);
        // The table is open at this point, so the toggle closes it and shows the updated label.
        showHideWhenWillYouEatTable();
    }
	
	// add record for sharing
    private void startMeasurementsShare() {
     	setMeasurementShareData();
     	  
        boolean isNetConnectionAvailable=new NetConnectionManager(getBaseContext()).isAvailable();
		if(isNetConnectionAvailable){

			// add stores the record first so that shareMeasurementLog can update that same row,
			// first to shared and back to not shared if the request fails.
			new MeasurementShareManager().add(getBaseContext(), logShare, true);
		    new MeasurementShareManager().shareMeasurementLog(this, logShare);
		}else{

			// Stored with shared false, the same state the manager's onFailure restores, so the
			// record can be sent later by the unsent-log service.
			logShare.setShared(false);
            new MeasurementShareManager().add(getBaseContext(), logShare, true);
            new ToastManager().showWarningInfo(getBaseContext(), getString(R.string.logbook_shared_after_connecting_to_internet));
		}
    }


    private void setMeasurementShareData(){
    	logShare=new MeasurementShareModel();
        logShare.setRecipient(etEmail.getText().toString());
        // fill from property of item
        String dateFrom=new MeasurementShareManager().getPastDateTimeShiftedByDays(selectedIndex);
        logShare.setFrom(dateFrom);
        // fill To property of item
        String dateTo=new ISO8601DateTimeLogic().getNowDateTime();
        logShare.setTo(dateTo);
        // The range is written to the app log before the record is saved.
        String result="From: "+logShare.getFrom()+" to "+logShare.getTo();
        new LogManager().write(ShareActivity.class.getName(),result);
    }
    
    private void setAutoCompletedReceiverEmail(){
    	// Every stored share record is read, so a recipient used several times appears once per
    	// record until the duplicates are removed below.
    	List<MeasurementShareModel> measurementShareList=new MeasurementShareManager().getAll(getApplicationContext());
        List<String> latestReceivers=new ArrayList<>();
        for(int i=0;i<measurementShareList.size();i++){
            String receiverEmail=measurementShareList.get(i).getRecipient();
            // add receiver email in list
            latestReceivers.add(receiverEmail);
        }
        
        // delete duplicates from list
        new MeasurementShareManager().removeDuplicateString(latestReceivers);
        // set emails to autocomplete recipient
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
        		  R.layout.email_autocomplete_suggested, latestReceivers);
        etEmail.setAdapter(adapter);
        // Suggestions appear after the first typed character.
        etEmail.setThreshold(1); 
    }
}
