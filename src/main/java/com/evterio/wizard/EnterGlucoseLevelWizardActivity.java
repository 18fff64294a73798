/*
 * Collects a blood glucose value typed by the user, checks it against the range for the current
 * unit, and stores it rounded in the application-wide measurement. It then opens
 * ReadingWizardActivity for a result. Entry is confirmed by the next icon, by the keyboard done or
 * enter key, or automatically once the text has a complete-looking length for the unit. While the
 * screen is resumed, one BroadcastsHandler listens for headset-plug and USB attach or detach
 * broadcasts and hands control to the smart-meter or micro-device reader screens. The shared
 * measurement is seeded in onCreate and reset in onDestroy unless the screen was opened from the
 * log.
 */
package com.evterio.wizard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.enums.GlucoseUnitType;
import com.evterio.helpermodels.MeasurementModel;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.KeyboardManager;
import com.evterio.helpers.classes.PermissionUtil;
import com.evterio.helpers.classes.StaticData;
import com.evterio.helpers.viewcomponents.MyEditText;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.helpers.viewcomponents.MyUnitTextView;
import com.evterio.helpers.viewcomponents.WarningTextManager;
import com.evterio.managers.GlucoseUnitManager;
import com.evterio.managers.MeasureManager;
import com.evterio.managers.MeasurementLogic;
import com.evterio.managers.RoundNumberManager;
import com.evterio.managers.WizardErrorManager;
import com.evterio.smartmeter.MicroDeviceGlucoseReaderActivity;
import com.evterio.smartmeter.SmartDeviceGlucoseReaderActivity;

import ko.lorvevan.LibGmateSMART.LibrarySMART;

public class EnterGlucoseLevelWizardActivity extends ActionBarActivity {
	
	/**
	 * Request code passed by startActivity(Class) and matched in onActivityResult, so the reading
	 * screen's result comes back here.
	 */
	private final static int MEASURE_DONE = 400;
	/**
	 * Request code matched in onRequestPermissionsResult to route the audio permission outcome to
	 * PermissionUtil.
	 */
	private final static int REQUEST_CODE_AUDIO_PERMISSION = 500;
	private Activity activity;
	private MeasurementModel measure;
	private EditText currentGlucoseLevel;
	private MyTextView tvHint, tvCurrentGlucoseLevel;
	private MyUnitTextView tvGlucoseUnit;
	private String warningText;
	/**
	 * measureCancelled is set when the child screen reports a cancel, so onBackPressed and
	 * onDestroy do not overwrite that result with RESULT_OK; isFromLogView changes texts, the
	 * reset on destroy and the keyboard on back.
	 */
	private boolean isReading2in1Smart, isFromLogView, measureCancelled;
	/**
	 * One receiver instance, created lazily and shared by both registrations made in onResume.
	 */
	private BroadcastsHandler broadcastsHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_current_glucose_level);
		this.activity = this;
		
		// Order matters: getBundleData must run before init, because init reads isFromLogView
		// through setGlucoseLevelTextForPastMeasure. init must run before the unit and input-type
		// setup, which use the views it finds.
		initMeasure();
		getBundleData();
		setCustomActionBar();	
		init();
		setGlucoseLevelUnit();
		new KeyboardManager().showKeyboard(getApplicationContext());
		setGlucoseInputRestricted();
	}
	
	private void setSmart2in1Receiver(){
		if(broadcastsHandler == null)
			broadcastsHandler = new BroadcastsHandler();
		IntentFilter usbPlugFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
		registerReceiver(broadcastsHandler, usbPlugFilter);
	}
	
	private void set2in1MicroReceiver() {
		if (broadcastsHandler == null)
			broadcastsHandler = new BroadcastsHandler();
		// register for receiving USB permission grant/deny result(s)
		IntentFilter filter = new IntentFilter("com.evterio.USB_PERMISSION");
		filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
		filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
		registerReceiver(broadcastsHandler, filter);
	}
	
	private void verificationMeasureProcess(){
		new MeasureManager().verificationMeasureProcess(this);
	}
	
	/**
	 * With no extras, both flags keep their default of false.
	 */
	private void getBundleData(){
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			isReading2in1Smart = extras.getBoolean("is2in1Reading", false);
			isFromLogView = extras.getBoolean("isFromLog", false);
		}
	}
	
	/**
	 * Chooses the question text and the warning shown later for empty or invalid input; for a past
	 * measurement the hint is also hidden.
	 */
	private void setGlucoseLevelTextForPastMeasure(){
		if(isFromLogView){
			String glucoseLevelText = getResources().getString(R.string.glucose_level_question_wizard_past);
			tvCurrentGlucoseLevel.setText(glucoseLevelText);
			tvHint.setVisibility(View.GONE);
			warningText = getResources().getString(R.string.missing_current_glucose_level_validation_text);
		} else {
			warningText = getResources().getString(R.string.missing_glucose_level_validation_text);
		}
	}
	
	private void setGlucoseLevelUnit(){
		String glucoseUnit = new GlucoseUnitManager().getGlucoseUnit(getBaseContext());
		tvGlucoseUnit.setText(glucoseUnit);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    // Only the audio request code is handled; an empty grantResults array, as for an
	    // interrupted request, is treated as denied.
	    switch (requestCode) {
	        case REQUEST_CODE_AUDIO_PERMISSION: {
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	PermissionUtil.allowAudioPermission(this);
	            } else {
	            	PermissionUtil.deniedAudioPermission(this);
	            }
	        }
	    }
	}
	
	/**
	 * Alternative toolbar: blue background, a close icon that behaves as back, no right icon and
	 * the measure title, plus a matching status bar tint.
	 */
	private void set2in1CustomActionBar(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		toolbar.setBackgroundColor(getResources().getColor(R.color.blue_new));
		ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
		leftIcon.setImageResource(R.drawable.close);
		ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
		rightIcon.setVisibility(View.GONE);
		TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
		tvTitle.setText(getResources().getString(R.string.measure));
		
		set2in1LeftIconListener(leftIcon);
		setStatusBarColor();
	}

	private void setStatusBarColor(){
	      // Window.setStatusBarColor exists from API 21. The system-bar drawing flag must be set
	      // and translucent status cleared for the colour to show.
	      if(Build.VERSION.SDK_INT >= 21){
	          Window window = getWindow();
	          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	          window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	          window.setStatusBarColor(getResources().getColor(R.color.blue_new));
	      }
	  }
	
	private void set2in1LeftIconListener(ImageView leftIcon){
		leftIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	private void init(){
		currentGlucoseLevel = (MyEditText)findViewById(R.id.activity_enter_glucose_level_value);
		tvHint = (MyTextView)findViewById(R.id.activity_enter_glucose_level_hint);
		tvCurrentGlucoseLevel = (MyTextView)findViewById(R.id.activity_enter_glucose_level_text);
		tvGlucoseUnit = (MyUnitTextView)findViewById(R.id.activity_enter_glucose_level_unit);
		setGlucoseValueLengthListener();
		setKeyboardDoneKeyListener();
		setGlucoseLevelTextForPastMeasure();
	}
	
	private void setKeyboardDoneKeyListener(){
		currentGlucoseLevel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				
				// && binds tighter than ||, so this is (event present and ENTER) or the IME done
				// action; returning false keeps the editor's default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						|| actionId == EditorInfo.IME_ACTION_DONE){
					acceptAndValidateCurrentGlucoseLevel();
				}
				return false;
			}
		});
	}
	
	private void setGlucoseValueLengthListener(){
		currentGlucoseLevel.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Auto-accept rules. For mmol/L, "5.6" (length 3, dot at index 1) or "12.3"
				// (length 4, dot at index 2) is accepted. For other units any 3-character entry
				// such as "120" is accepted, so 2-digit values need manual confirmation. The len >
				// 1 guard makes charAt(1) reachable.
				int len = s.length();
				if(len > 1){
					int glucoseUnit = new GlucoseUnitManager().getUnitPosition();
					if(glucoseUnit == GlucoseUnitType.MMOL_L.ordinal()){
						String inputNumber = s.toString();
						boolean isValidInput = false;
						
						// accept automatically once a value like "5.6" or "12.3" is complete
						if(len == 3)
							isValidInput = true;
						
						isValidInput &= (inputNumber.charAt(1) == '.');
						if(isValidInput)
							acceptCurrentGlucoseLevel();
						
						isValidInput = false;
						if(len == 4)
							isValidInput = true;
						
						// The len > 2 check keeps charAt(2) from running on a 2-character string.
						if(len > 2) isValidInput &= (inputNumber.charAt(2) == '.');
						
						if(isValidInput)
							acceptCurrentGlucoseLevel();
					} else {
						if(len == 3)
							acceptCurrentGlucoseLevel();
					}
				}
			}
		});
	}
	
	/**
	 * Takes the shared measurement from the App and seeds it with the user's target level and the
	 * current time as the start.
	 */
	private void initMeasure() {
		this.measure = ((App) getApplicationContext()).getMeasure();
		this.measure.setTargetGlucoseLevel(StaticData.getUserData().getTargetGlucoseLevel());
		this.measure.setStartMeasureDateTime(new ISO8601DateTimeLogic().getNowDateTime());
	}
	
	private void setCustomActionBar(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
		leftIcon.setImageResource(R.drawable.back);
		ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
		rightIcon.setImageResource(R.drawable.next);
		TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
		tvTitle.setText(getResources().getString(R.string.new_measurement));
		
		setLeftIconListener(leftIcon);
		setRightIconListener(rightIcon);
	}
	
	private void setLeftIconListener(ImageView leftIcon){
		leftIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	private void setRightIconListener(ImageView rightIcon){
		rightIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				acceptAndValidateCurrentGlucoseLevel();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the reading screen is passed up and this screen closes. For a cancel, the
		// flag is set before finish so onDestroy keeps the cancel code. Any other code leaves this
		// screen open.
		if (requestCode == MEASURE_DONE) {
			if (resultCode == RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
			else if (resultCode == Const.RESULT_MEASURE_CANCELED) {
				measureCancelled = true;
				setResult(Const.RESULT_MEASURE_CANCELED);
				finish();
			}
		}
	}
	
	/**
	 * Reads back the value just stored, rounds it with RoundNumberManager and writes it again, so
	 * later screens see the rounded number.
	 */
	private void roundBloodSugarLevelNumber(){
        double glucoseReading = measure.getBlodSugarLevel();
        glucoseReading = new RoundNumberManager().round(glucoseReading);
        measure.setBlodSugarLevel(glucoseReading);
	}
	
	/**
	 * Uses MEASURE_DONE so the result returns to onActivityResult, then plays the right-to-left
	 * transition.
	 */
	private void startActivity(Class<?> klass) {
		Intent activity = new Intent(this, klass);
		startActivityForResult(activity, MEASURE_DONE);
		new IntentTransitionAnimation(this).rightToLeft();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		// Pairs with the registrations made in onResume, so the receiver is only active while the
		// screen is in the foreground.
		if(broadcastsHandler != null)
			unregisterReceiver(broadcastsHandler);
		super.onPause();		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		StaticData.setReadingActivity(true);
		
	}
	
	@Override
	public void onDestroy(){
		// Clears the reading flag set in onStart, resets the shared measurement, cancels any
		// wizard error and, unless cancelled, reports RESULT_OK.
		StaticData.setReadingActivity(false);
		resetMeasureData();
		new WizardErrorManager(this).cancelError();
		if(!measureCancelled) setResult(RESULT_OK);
		super.onDestroy();
	}
	
	private void resetMeasureData(){
		if(!isFromLogView) new MeasurementLogic(measure).resetData();
	}
	
	/**
	 * Empty text or an unparseable number shows warningText. An out-of-range value makes
	 * isValidRangeGlucoseValue throw, and its message is shown instead. Only a valid value is
	 * stored, rounded and passed on, with the keyboard and warning hidden first.
	 */
	private void acceptAndValidateCurrentGlucoseLevel(){
		
		// The lower-cased copy is used only for the emptiness test; parsing rereads the raw text.
		String glucoseLevel =currentGlucoseLevel.getText().toString().toLowerCase();
		
		if(TextUtils.isEmpty(glucoseLevel)){
			new WarningTextManager().showHideWarningView(this, 0, warningText);
		} else {
			double currentGlucoseValue;
			try {
				currentGlucoseValue = Double.valueOf(currentGlucoseLevel.getText().toString());
			} catch (NumberFormatException e) {
				new WarningTextManager().showHideWarningView(this, 0, warningText);
				return;
			}
			
			try {
				new GlucoseUnitManager().isValidRangeGlucoseValue(currentGlucoseValue);
			} catch (Exception e) {
				e.printStackTrace();
				new WarningTextManager().showHideWarningView(this, 0, e.getMessage());
				return;
			}
			
			measure.setBlodSugarLevel(currentGlucoseValue);
			roundBloodSugarLevelNumber();
	        new KeyboardManager().hideSoftKeyboard(this);
	        new WarningTextManager().showHideWarningView(this, View.GONE, null);
	        startActivity(ReadingWizardActivity.class);
	        
		}
	}
	
	/**
	 * Called from the text watcher once the length pattern matches. It skips the emptiness and
	 * parse guards, but shares the range check and the hand-off with
	 * acceptAndValidateCurrentGlucoseLevel.
	 */
	private void acceptCurrentGlucoseLevel() {
		double currentGlucoseValue = Double.valueOf(currentGlucoseLevel.getText().toString());

		try {
			new GlucoseUnitManager().isValidRangeGlucoseValue(currentGlucoseValue);
		} catch (Exception e) {
			e.printStackTrace();
			new WarningTextManager().showHideWarningView(this, 0, e.getMessage());
			return;
		}

		measure.setBlodSugarLevel(currentGlucoseValue);
		roundBloodSugarLevelNumber();
        new KeyboardManager().hideSoftKeyboard(this);
        new WarningTextManager().showHideWarningView(this, View.GONE, null);
        startActivity(ReadingWizardActivity.class);
	}
	

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed, which finishes the activity.
		if(!measureCancelled) setResult(RESULT_OK);
		super.onBackPressed();
		if(isFromLogView) new KeyboardManager().showKeyboard(getApplicationContext());
		new IntentTransitionAnimation(this).leftToRight();
	}
	
	/**
	 * For mg/dL the field accepts digits only; for mmol/L the layout's input type stays, so a
	 * decimal point can be typed.
	 */
	private void setGlucoseInputRestricted(){
		int glucoseUnit = new GlucoseUnitManager().getUnitPosition();
		if(glucoseUnit == GlucoseUnitType.MG_DL.ordinal() && currentGlucoseLevel != null){
			currentGlucoseLevel.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}
	
	public class BroadcastsHandler extends BroadcastReceiver {

		private Handler handler;
		
		public BroadcastsHandler(){
			handler  = new Handler();
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The keyboard is hidden on every broadcast, whether or not it is acted on.
			new KeyboardManager().hideSoftKeyboard(activity);
			String action = intent.getAction();
			// A USB attach marks the device in App and launches the micro reader in a new task
			// with the top cleared, then closes this screen.
			if (android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				App.getInstance().setMicroUsbAttached(true);
				Intent microUsbInsertedIntent = new Intent(context, MicroDeviceGlucoseReaderActivity.class);
				microUsbInsertedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NO_ANIMATION);
				context.startActivity(microUsbInsertedIntent);
				activity.finish();
			} else if (android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				App.getInstance().setMicroUsbAttached(false);
				App.getInstance().finish2in1MicroActivity();
			} else if (intent.getAction().equalsIgnoreCase(AudioManager.ACTION_HEADSET_PLUG)) {
				// Android's headset-plug extra "state" is 1 when plugged. The -1 default and 0
				// both fall into the unplug branch. The isSmartDeviceInserted check keeps a
				// repeated plug event from launching the reader twice.
				int st = intent.getIntExtra("state", -1);
	            if (st == 1) {
	            	if(!App.getInstance().isSmartDeviceInserted()){
		            	Intent smartDeviceInsertedIntent = new Intent(context, SmartDeviceGlucoseReaderActivity.class);
		            	smartDeviceInsertedIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		            	// This is the outer activity's startActivity(Intent) overload, not the
		            	// private startActivity(Class), so no result code is attached.
		            	startActivity(smartDeviceInsertedIntent);
		            	App.getInstance().setSmartDeviceInserted(true);
	            	}
	            } else {
	            	// On unplug, power and any recording in LibrarySMART are stopped. A failure is
	            	// only logged, and the inserted flag is cleared regardless.
	            	try {
						LibrarySMART.stopPower();
						if (LibrarySMART.isRecording)
							LibrarySMART.stopRecording();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
	            	App.getInstance().setSmartDeviceInserted(false);
	            }
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registration happens on every resume and is undone in onPause.
		setSmart2in1Receiver();
		set2in1MicroReceiver();
		App.getInstance().trackScreenView(Const.ENTER_GLUCOSE_LEVEL);
	}
	
	@Override
	 public void onRestart() {
		super.onRestart();
	 }
}
