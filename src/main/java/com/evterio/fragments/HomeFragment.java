/*
 * Home screen fragment that chooses one of two layouts depending on whether any measurements are
 * stored. With none, it shows a welcome layout with a first-measurement prompt; otherwise it shows
 * a full layout with the latest reading and a swipeable statistics pager. onCreateView inflates
 * the layout first, because every later step looks views up in rootView and branches on the
 * isWelcomeView flag set there. Database work runs in three AsyncTasks whose onPostExecute
 * callbacks fill the views on the UI thread: loading the last reading, calculating the statistics
 * pages, and resetting insulin on board. A confirmed reset recomputes the statistics and starts a
 * measurement sync.
 */
package com.evterio.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.activities.MainActivity;
import com.evterio.adapters.HomeStatsPagerAdapter;
import com.evterio.dataaccesslayer.MeasureMapper;
import com.evterio.helpermodels.HomeStatsPagerModel;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.MyButton;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.helpers.viewcomponents.MyUnitTextView;
import com.evterio.managers.GlucoseUnitManager;
import com.evterio.managers.HomeStatisticManager;
import com.evterio.managers.MeasureManager;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.MeasureModel;
import com.evterio.synchronization.mainentrypoint.SyncGeneralManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class HomeFragment extends Fragment
{
    private MyTextView lastGlucoseValue;
    private MyTextView lastReadingTime;
    private MyTextView tvLastMeasurement;
    private MyTextView welcomeText;
    private MyTextView tvResetBolus;
    private MyUnitTextView tvGlucoseUnit;
    /**
     * Root of whichever layout setLayout inflated. Every view lookup goes through it, so it must
     * be assigned before init runs.
     */
    private View rootView;
    /**
     * Set to the application context in onAttach, then replaced by the container's context in
     * onCreateView. The background tasks and the welcome-name lookup read it.
     */
    private Context context;
    /**
     * True when the welcome layout was inflated. In that case the last-reading task, the
     * statistics pager and the reset-bolus wiring are all skipped.
     */
    private boolean isWelcomeView;
    private ViewPager viewPager;
    private CirclePageIndicator circleIndicator;
    private HomeStatsPagerAdapter statsPagerAdapter;
    private ScrollView scrollView;
    private RelativeLayout measureSavedLayout;
    private LinearLayout lastMeasureLayout;
    /**
     * Whether the user tracks insulin sensitivity, read once in init. It decides whether the
     * reset-bolus control is wired or hidden, and it is passed to the pager adapter.
     */
    private boolean showIOBSection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Order matters here. setLayout assigns rootView and isWelcomeView, which init's lookups
        // and click wiring depend on, and context must be set before getLastMeasure reads it for
        // the welcome name.
        rootView = setLayout(inflater, container);
        init();
        context = container.getContext();
        setCustomActionBar();
        getBundle();
        getLastMeasure();
        setStatsPager();
        return rootView;
    }

    /**
     * Plays the saved-measure animation only when the arguments carry showAnimation set to true.
     * With no arguments, or no such key, Bundle.getBoolean yields false and nothing happens.
     */
    private void getBundle() {
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            boolean showAnimation = bundle.getBoolean("showAnimation");
            if(showAnimation)
                showMeasureSavedAnimation();
        }
    }

    /**
     * The host is cast to MainActivity, so this fragment only works inside that activity. The left
     * icon toggles that activity's drawer.
     */
    private void setCustomActionBar()
    {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((MainActivity)getActivity()).setSupportActionBar(toolbar);

        ImageView leftIcon =  (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setVisibility(View.GONE); //view cic estee o iconice pt right
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.app_name)); //sau titlul la care sa iti dorestee
        setLeftIconListener(leftIcon);
    }

    private void setLeftIconListener(ImageView leftIcon)
    {
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).showHideLeftDrawer();
            }
        });
    }

    private void init()
    {
        // Read before setOnClickResetBolus at the end of init, because that method branches on it.
        showIOBSection = new UserManager().isInsulinSensitivityTracked();
        scrollView = (ScrollView) rootView.findViewById(R.id.fragment_home_scrollview);
        lastGlucoseValue = (MyTextView) rootView.findViewById(R.id.fragment_home_blood_sugar_value);
        lastReadingTime = (MyTextView) rootView.findViewById(R.id.fragment_home_last_m_time);
        tvGlucoseUnit = (MyUnitTextView)rootView.findViewById(R.id.fragment_home_glucose_unit);
        tvLastMeasurement = (MyTextView)rootView.findViewById(R.id.fragment_home_last_measurement_text);
        welcomeText = (MyTextView) rootView.findViewById(R.id.fragment_home_no_measure_hint);
        viewPager =(ViewPager) rootView.findViewById(R.id.home_stats_view_pager);
        circleIndicator =(CirclePageIndicator) rootView.findViewById(R.id.home_stats_indicator);
        tvResetBolus =(MyTextView) rootView.findViewById(R.id.home_fragment_reset_bolus);
        lastMeasureLayout = (LinearLayout) rootView.findViewById(R.id.fragment_home_last_measure_layout);
        measureSavedLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_home_last_measure_layout_animation);
        // Depends on isWelcomeView, which setLayout has already set.
        setOnClickResetBolus();
    }

    /**
     * Swaps the last-measure block for the saved banner, fades the banner out, and when the
     * fade-out ends brings the last-measure block back with a fade-in.
     */
    private void showMeasureSavedAnimation()
    {
        lastMeasureLayout.setVisibility(View.GONE);
        measureSavedLayout.setVisibility(View.VISIBLE);
        // Both animations are loaded up front so that the fade-out's end callback can start
        // fadeIn.
        final Animation fadeOut = AnimationUtils.loadAnimation(getActivity(),R.anim.fadeout_smart);
        final Animation fadeIn = AnimationUtils.loadAnimation(getActivity(),R.anim.fadein_smart);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AfterFadeOutAnimation();
            }

            private void AfterFadeOutAnimation() {
                // The banner is hidden before the last-measure block is shown and faded in, so the
                // two never appear together.
                measureSavedLayout.setVisibility(View.GONE);
                lastMeasureLayout.setVisibility(View.VISIBLE);
                lastMeasureLayout.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        measureSavedLayout.startAnimation(fadeOut);
    }

    /**
     * Does nothing on the welcome layout. Otherwise, the control opens a confirmation dialog when
     * insulin sensitivity is tracked and is hidden when it is not.
     */
    private void setOnClickResetBolus() {
        if(!isWelcomeView){
            if(showIOBSection)
            {
                tvResetBolus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertResetBolus();
                    }
                });
            }
            else{
                tvResetBolus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the positive button runs resetBolus. Cancelling just dismisses the dialog and leaves
     * the data unchanged.
     */
    private void alertResetBolus() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.active_bolus_reset_alert_title))
                .setMessage(getString(R.string.active_bolus_reset_alert_question))
                .setPositiveButton(getString(R.string.simple_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                resetBolus();
                            }
                        })
                .setNegativeButton(getString(R.string.simple_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                })
                .show();
    }

    /**
     * The welcome layout greets the user by full name with a first-measurement prompt. The full
     * layout loads the latest reading off the UI thread and fills it in from
     * GetLastMeasureAsyncTask.onPostExecute.
     */
    private void getLastMeasure()
    {
        if(isWelcomeView)
        {
            String userName =new UserManager().get(context).getFullName();
            welcomeText.setText(getString(R.string.first_measurement_cta, userName));
        }
        else
        {
            Utils.executeAsyncTask(new GetLastMeasureAsyncTask());
        }
    }

    /**
     * If counting the measurements throws, measureCount stays 0 and the welcome layout is used.
     * For example, a count of 3 inflates fragment_home and sets isWelcomeView to false.
     */
    private View setLayout(LayoutInflater inflater, ViewGroup container) {

        long measureCount = 0;
        try
        {
            measureCount = new MeasureMapper(getActivity()).getMeasureCount();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (measureCount == 0) {
            rootView = inflater.inflate(R.layout.fragment_home_welcome, container, false);
            isWelcomeView = true;
        } else {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);;
            isWelcomeView = false;
        }
        // Runs for either layout, so both must contain fragment_home_btn_new_measure.
        setNewMeasurementButtonText();
        return rootView;
    }
    private void setNewMeasurementButtonText()
    {
        MyButton btnAddNewMeasurement = (MyButton) rootView.findViewById(R.id.fragment_home_btn_new_measure);
        btnAddNewMeasurement.setSecondFont(true);
        btnAddNewMeasurement.setText(getResources().getString(R.string.new_measurement));
    }

    @SuppressLint("SimpleDateFormat")
    private void setLastMeasureData(MeasureModel item) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // One animation instance is started on all four views so they fade in together.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(context,R.anim.fadein);
        tvLastMeasurement.startAnimation(fadeInAnimation);
        tvLastMeasurement.setText(getResources().getString(R.string.last_measurement));
        // Both the formatted glucose value and the unit label come from GlucoseUnitManager. The
        // finish time goes through ISO8601DateTimeLogic to become a relative "time ago" string.
        String glucoseValue = new GlucoseUnitManager().setGlucoseVal(item.getGlucoseLevel());
        lastGlucoseValue.startAnimation(fadeInAnimation);
        lastGlucoseValue.setText(glucoseValue);
        String glucoseUnit =new GlucoseUnitManager().getGlucoseUnit(getActivity());
        tvGlucoseUnit.startAnimation(fadeInAnimation);
        tvGlucoseUnit.setText(glucoseUnit);
        String timeAgo =new ISO8601DateTimeLogic().getTimeAgo(item.getFinishDateTime());
        lastReadingTime.startAnimation(fadeInAnimation);
        lastReadingTime.setText(String.valueOf(timeAgo));
    }

    /**
     * Statistics exist only on the full layout, so the welcome view starts no calculation.
     */
    private void setStatsPager()
    {
        if(!isWelcomeView)
            startCalculateAsync();
    }
    /**
     * A fresh adapter replaces any earlier one, so a recalculation after a bolus reset redraws
     * every page. The indicator is rebound to the pager each time.
     */
    private void setPagerAdapter(List<HomeStatsPagerModel> items)
    {
        statsPagerAdapter = new HomeStatsPagerAdapter(getActivity(), items, showIOBSection);
        viewPager.setAdapter(statsPagerAdapter);
        circleIndicator.setViewPager(viewPager);
        Utils.setViewPagerSmoothScroll(viewPager, scrollView);
        setCircleIndicatorOnPageListener();
    }

    private void setCircleIndicatorOnPageListener()
    {
        circleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }
    private void resetBolus()
    {
        Utils.executeAsyncTask(new ResetBolusAsyncTask());
    }

    /**
     * resetIOB runs on a background thread using getActivity(). On success, the statistics are
     * recomputed so the pager reflects the reset, and a measurement-data sync is started. On a
     * false result nothing is recalculated or synced.
     */
    private class ResetBolusAsyncTask extends AsyncTask<Void, Void, Boolean>
    {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return new MeasureManager().resetIOB(getActivity());
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if(isSuccess) {
                startCalculateAsync();
                SyncGeneralManager syncGeneralManager = new SyncGeneralManager(context);
                syncGeneralManager.startSyncMeasurementData();
             }
        }
    }
    /**
     * Each call builds a new task, because an AsyncTask instance can be executed only once.
     */
    private void startCalculateAsync() {
        Utils.executeAsyncTask(new CalculateHomeStatsAsync());
    }

    private class CalculateHomeStatsAsync extends AsyncTask<Void, Void, List<HomeStatsPagerModel>>
    {

        @Override
        protected List<HomeStatsPagerModel> doInBackground(Void... params) {
            return new HomeStatisticManager(context).getData();
        }

        @Override
        protected void onPostExecute(List<HomeStatsPagerModel> result) {
            // A null result leaves the current pager and its pages as they were.
            if (result != null) {
                setPagerAdapter(result);
            }
        }
    }
    private class GetLastMeasureAsyncTask extends AsyncTask<Void, Void, MeasureModel> {

        @Override
        protected MeasureModel doInBackground(Void... params) {
            MeasureModel log = new MeasureManager().getLastMeasurement(getActivity());
            return log;
        }

        @Override
        protected void onPostExecute(MeasureModel log) {
            // A null model, meaning no last reading was returned, leaves the last-reading views
            // unchanged.
            if (log != null) {
                setLastMeasureData(log);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view on every resume, not only when the fragment is first created.
        App.getInstance().trackScreenView(Const.HOME);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is kept only until onCreateView replaces it with the container's
        // context.
        this.context = activity.getApplicationContext();
    }
}
