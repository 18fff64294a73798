/*
 * Shows a breakdown of how the current suggested insulin bolus was reached, read from the
 * application-wide measurement. onCreate locks orientation, grabs the measurement and list view,
 * then starts an AsyncTask. The task builds the row models in the background and attaches the
 * adapter on the UI thread. Rows cover the suggested bolus, optionally the active correction and
 * the bolus without IOB, then the correction and carbohydrate parts and the correction factor.
 */
package com.evterio.wizard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.adapters.HowItWorksAdapter;
import com.evterio.helpermodels.HowItWorksModel;
import com.evterio.helpermodels.MeasurementModel;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.managers.RoundNumberManager;
import com.evterio.managers.UserManager;

import java.util.ArrayList;
import java.util.List;

public class MeasureInfoWizardActivity extends ActionBarActivity {

	private HowItWorksAdapter adapter;
	private List<HowItWorksModel> items;
	private MeasurementModel measure;
	private ListView listview;
	private String bolusUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_measure_info);

		init();
		setCustomActionBar();
		new getDataAsync().execute("");

	}
	
	private void setCustomActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
		leftIcon.setImageResource(R.drawable.close);
		ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
		rightIcon.setVisibility(View.GONE);
		TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
		tvTitle.setText(getResources().getString(R.string.how_it_works));

		setLeftIconListener(leftIcon);
	}

	private void setLeftIconListener(ImageView leftIcon) {
		leftIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void init() {
		bolusUnit = getString(R.string.insulin_unit_abbreviation);
		new DisplayChecker().setScreenOrientation(this);
		this.measure = ((App) getApplicationContext()).getMeasure();
		listview = (ListView) findViewById(R.id.activity_how_it_works_listview);
	}

	private void setData() {
		items = new ArrayList<>();
		// Both parts exclude active insulin; their sum is the bolus without IOB.
		double correctionBolus = measure.getSuggestedCorrectionBolusWithoutActiveInsulin();
		double carbohydratesBolus = measure.getSuggestedCarbohydratesBolusWithoutActiveInsulin();
		double suggestedInsulinUnitWithoutIOB = correctionBolus + carbohydratesBolus; //SUGGESTED_BOLUS_W/O_IOB
		
		// If the sum is negative, all three values show as 0. For example, correction −2.0 and
		// carbs 1.5 give −0.5, so every row shows 0.
		if (suggestedInsulinUnitWithoutIOB < 0) {
			suggestedInsulinUnitWithoutIOB = 0.0;
			correctionBolus = 0.0;
			carbohydratesBolus = 0.0;
		}

		// The top row uses the measurement's stored insulin dose rather than the sum computed
		// above.
		String suggestedInsulinBolus = new RoundNumberManager().format(measure.getInsulinDose());
		items.add(new HowItWorksModel(getString(R.string.suggested_insulin_bolus), suggestedInsulinBolus, bolusUnit));

		// The IOB rows appear only when insulin sensitivity tracking is on.
		if (new UserManager().isInsulinSensitivityTracked()) {
			String correctionIOB = new RoundNumberManager().format(measure.getActiveCorrectionBolus());
			items.add(new HowItWorksModel(getString(R.string.correction_iob), correctionIOB, bolusUnit));

			String suggestedInsulinUnitWithoutIOBTxt = new RoundNumberManager().format(suggestedInsulinUnitWithoutIOB);
			items.add(new HowItWorksModel(getString(R.string.suggested_insulin_bolus_without_iob),
					suggestedInsulinUnitWithoutIOBTxt, bolusUnit));
		}

		// A negative correction can survive a non-negative sum. For example, −1.0 + 3.0 = 2.0
		// leaves the total row at 2 but the correction row clamped to 0 while carbs still show 3.
		if (correctionBolus < 0)
			correctionBolus = 0.0;
		String correctionBolusText = new RoundNumberManager().format(correctionBolus);
		items.add(new HowItWorksModel(getString(R.string.correction_bolus), correctionBolusText, bolusUnit));

		String carbohydratesBolusText = new RoundNumberManager().format(carbohydratesBolus);
		items.add(new HowItWorksModel(getString(R.string.carbohydrates_bolus), carbohydratesBolusText, bolusUnit));

		String correctionFactor = new RoundNumberManager().format(measure.getCorrectionFactor());
		// The correction factor is shown with an empty unit, unlike the insulin rows.
		items.add(new HowItWorksModel(getString(R.string.correction_factor), correctionFactor, ""));
	}

	/**
	 * Depends on items having been filled by setData, which is why it runs only from
	 * onPostExecute.
	 */
	private void setAdapter() {
		adapter = new HowItWorksAdapter(getBaseContext(), items);
		listview.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Entry and exit use a vertical transition pair, bottom-to-top on resume and top-to-bottom
		// on pause.
		new IntentTransitionAnimation(this).bottomToTop();
		App.getInstance().trackScreenView(Const.HOW_IT_WORKS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		new IntentTransitionAnimation(this).topToBottom();
	}

	/**
	 * AsyncTask that builds the bolus breakdown items and then shows them in the list
	 */
	private class getDataAsync extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		/**
		 * setData runs off the main thread and only reads the measurement into a new list; the
		 * list is not shown until onPostExecute.
		 */
		@Override
		protected Void doInBackground(String... params) {
			setData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// setAdapter must touch the ListView on the UI thread, after setData has finished.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setAdapter();
				}
			});
		}
	}
}
