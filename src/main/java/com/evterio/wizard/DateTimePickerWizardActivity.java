/*
 * Collects a past date and time for a new measurement before the reading is entered. The date and
 * time pickers write into a DateTimeModel and into two labels, and those labels keep the "not set"
 * text until a value is picked. The next icon checks the labels and the model, stores the ISO form
 * on the measurement held by App, and opens EnterGlucoseLevelWizardActivity for a result. That
 * result is passed back to the caller. On destroy, the shared measurement is handed to
 * MeasurementLogic.resetData.
 */
package com.evterio.wizard;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evterio.App;
import com.evterio.R;
import com.evterio.helpermodels.DateTimeModel;
import com.evterio.helpermodels.MeasurementModel;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.helpers.viewcomponents.WarningTextManager;
import com.evterio.managers.MeasurementLogic;

public class DateTimePickerWizardActivity extends ActionBarActivity {

	/**
	 * Ids handled by onCreateDialog; the time id is the one passed to showDialog in this class.
	 */
	private static final int DATE_DIALOG_ID = 1000;
	private static final int TIME_DIALOG_ID = 1001;
	/**
	 * Request code that onActivityResult matches to forward the reading screen's result.
	 */
	private static final int MEASURE_DONE = 400;
	/**
	 * Measurement object held by App, so the values set here are seen by the next wizard screen.
	 */
	private MeasurementModel measure;
	private DateTimeModel dateTime;
	/**
	 * Set by the date dialog's Cancel button so that the next onDateSet call is ignored and the
	 * flag is cleared.
	 */
	private boolean isDateCancelled;
	
	private MyTextView tvDate;
	private MyTextView tvTime;
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener(){
        
		@Override
		public void onDateSet(DatePicker view, 
				int selectedYear,
				int selectedMonth, 
				int selectedDay){ 		
			 
			if(isDateCancelled){
				isDateCancelled=false;
			}else{
				dateTime.setYear(selectedYear);
				// DatePicker months are zero-based, so a picked March (2) is stored as 3.
				dateTime.setMonth(selectedMonth+1);
				dateTime.setDay(selectedDay);
				
				tvDate.setText(dateTime.getDate());
			}
		}
	};
	
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener(){  
		 
		@Override
		public void onTimeSet(TimePicker view, int selectedHour,int selectedMinute){  			
			dateTime.setHour(selectedHour);
			dateTime.setMinute(selectedMinute);
			tvTime.setText(dateTime.getTimeText());
			 
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_and_time_picker);
		setCustomActionBar();
		init();
	}

	private void init() {
		new DisplayChecker().setScreenOrientation(this);
		measure =((App)getApplicationContext()).getMeasure();
		
		tvDate = (MyTextView) findViewById(R.id.activity_date_nd_time_date);
		tvTime = (MyTextView) findViewById(R.id.activity_date_nd_time_time);
		// The model starts at the current date and time so the dialogs open there, while the
		// labels still read "not set" until the user picks a value.
		dateTime = new DateTimeModel();
		
		dateTime.setCurrentDateAndTime();
		tvDate.setText(getResources().getString(R.string.not_set));
		tvTime.setText(getResources().getString(R.string.not_set));
		
	}

	private void setCustomActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		ImageView leftIcon =(ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
		leftIcon.setImageResource(R.drawable.back);
		
		ImageView rightIcon =(ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
		rightIcon.setImageResource(R.drawable.next);
		
		TextView tvTitle =(TextView) toolbar.findViewById(R.id.custom_actionbar_title);
		tvTitle.setText(getResources().getString(R.string.new_measurement));
		
		setLeftIconListener(leftIcon);
		setRightIconListener(rightIcon);
	}
	
	private void setLeftIconListener(ImageView leftIcon) {
		leftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void setRightIconListener(ImageView rightIcon) {
		rightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				acceptDateNdTime();
			}

		});
	}
	
	private void acceptDateNdTime(){
		// checkData runs first, so nothing is written to the measurement when validation throws;
		// the thrown message becomes the warning text.
		try{
			checkData();
			measure.setPastDateTime(new ISO8601DateTimeLogic().getISOFormatByObject(dateTime));
			// Marks the measurement as entered for a past time, alongside the ISO string set just
			// before.
			measure.setAddedForPast(true);
			new WarningTextManager().showHideWarningView(this, View.GONE, null);
			startReadingActivity();
			
		}catch(Exception ex){
			new WarningTextManager().showHideWarningView(this, View.VISIBLE, ex.getMessage());
		}
	}
	
	private void checkData() throws Exception{
		// Validation reads the label text instead of the model, because the model already holds
		// the current time before anything is picked.
		String date = tvDate.getText().toString();
		String time = tvTime.getText().toString();
		
		// Checks run in this order: missing date, then missing time, then a model that is not in
		// the past. A present or future pick reuses the "set date" message.
		if(date.equalsIgnoreCase(getResources().getString(R.string.not_set))){
			throw new Exception(getString(R.string.set_date));
		}else if(time.equalsIgnoreCase(getResources().getString(R.string.not_set))){
			throw new Exception(getString(R.string.set_time));
		}else{
			if(!dateTime.isPastDate()){
				throw new Exception(getString(R.string.set_date));
			}
		}
	}
	
	public void onClickSetDate(View v){
		showDateDialog();
	}
	
	public void onClickSetTime(View v){
		 showDialog(TIME_DIALOG_ID);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
			case DATE_DIALOG_ID:
			    // The month is converted back to zero-based here, as in showDateDialog.
			    dialog = new DatePickerDialog(getBaseContext(), datePickerListener, dateTime.getYear(), dateTime.getMonth()-1, dateTime.getDay());
			    break;

			case TIME_DIALOG_ID:
			    dialog = new TimePickerDialog(this, timePickerListener, dateTime.getHour(), dateTime.getMinute(), false);
			    break;
		}
	    
		return dialog;	
	}
	
	private void showDateDialog() {
	        
        try{
		    // Splits the date text as day.month.year; for "05.03.2014" this gives year 2014, month
		    // 3 and day 5. Null or too few parts leave the model as it was.
		    String [] userBirthDate=dateTime.getDate().split("\\.");
			dateTime.setYear(Integer.valueOf(userBirthDate[2]));
			dateTime.setMonth(Integer.valueOf(userBirthDate[1]));
			dateTime.setDay(Integer.valueOf(userBirthDate[0]));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        
		final DatePickerDialog dpdFromDate = new DatePickerDialog(
				this, datePickerListener, dateTime.getYear(), dateTime.getMonth()-1, dateTime.getDay());
		dpdFromDate.setCanceledOnTouchOutside(false);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The min and max limits are only applied on Honeycomb and later, where getDatePicker
			// exists.
			dpdFromDate.getDatePicker().setMinDate(new ISO8601DateTimeLogic().getMinDateInMilliseconds());
			dpdFromDate.getDatePicker().setMaxDate(new ISO8601DateTimeLogic().getMaxDateInMilliseconds());
        }
		
		dpdFromDate.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.simple_cancel),
	            new DialogInterface.OnClickListener()
	            {
	                @Override
	                public void onClick(final DialogInterface dialog, final int which)
	                {
	                    if (which == DialogInterface.BUTTON_NEGATIVE)
	                    {
	                    	isDateCancelled = true;
	                    	dpdFromDate.dismiss();
	                    }
	                }
	            });
		
		// Cleared before every show so that a cancel from an earlier dialog does not swallow this
		// dialog's pick.
		isDateCancelled = false;
		dpdFromDate.show();
		
    }
	
	private void startReadingActivity()
    {
        Intent readingIntent = new Intent(getBaseContext(), EnterGlucoseLevelWizardActivity.class);
        readingIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Extra read by the reading screen, not by this class.
        readingIntent.putExtra("isFromLog", true);
        startActivityForResult(readingIntent, MEASURE_DONE);
        new IntentTransitionAnimation(this).rightToLeft();
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    
        // Only OK and the measurement-cancelled code close this screen and pass the code up; any
        // other result leaves the user here to pick again.
        if (requestCode == MEASURE_DONE)
        {
            if (resultCode == RESULT_OK)
            {
                setResult(RESULT_OK);
                finish();
            }else if (resultCode == Const.RESULT_MEASURE_CANCELED)
            {
                setResult(Const.RESULT_MEASURE_CANCELED);
                finish();
            }
        }
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, including after a successful finish, so the shared measurement is
		// handed to resetData each time this screen goes away.
		new MeasurementLogic(measure).resetData();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Records the screen view every time the activity resumes, including when it returns from
		// the reading screen.
		App.getInstance().trackScreenView(Const.ADD_MEASUREMENT_FROM_LOG);
	}
	
	
}
