/*
 * Shows the user's stored measures, grouped by month, in an expandable list, with a share icon in
 * the toolbar and two controls that start the add-measure wizard. onCreateView sets up the
 * toolbar, views and listeners, then starts PrepareGroupedMeasureData. That task loads all
 * measures on a worker thread, groups them into groupedMeasureData and, if loading succeeded,
 * installs a new adapter. Taps on a child row or a childless group open the detail screen. Results
 * from the detail, add, share and sign-in screens return through onActivityResult, which reloads
 * the list when needed. Sharing needs a server id, sync switched on and a token; otherwise the
 * user is asked to sign in first.
 */
package com.evterio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.activities.LogDetailActivity;
import com.evterio.activities.MainActivity;
import com.evterio.adapters.LogViewExpadableAdapter;
import com.evterio.dataaccesslayer.MeasureMapper;
import com.evterio.helpermodels.LogGroupItemModel;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.ToggleOpacityManager;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.MyButton;
import com.evterio.helpers.viewcomponents.SquareImageView;
import com.evterio.helpers.viewcomponents.ToastManager;
import com.evterio.managers.MeasureManager;
import com.evterio.managers.UserManager;
import com.evterio.managers.WizardErrorManager;
import com.evterio.measurementshare.activities.ShareActivity;
import com.evterio.ormmodels.MeasureModel;
import com.evterio.synchronization.mainentrypoint.SyncGeneralManager;
import com.evterio.synchronization.managers.AuthenticationTokenManager;
import com.evterio.synchronization.views.AuthProviderSelectActivity;
import com.evterio.wizard.DateTimePickerWizardActivity;

import java.sql.SQLException;
import java.util.List;

public class LogFragment extends Fragment {

    /**
     * Inflated layout; all view lookups and the progress-bar and empty-text helpers work through
     * it.
     */
    private View rootView;
    private ExpandableListView expadableListview;
    private MyButton btnAddLog;
    /**
     * Null until the first load succeeds; written on the worker thread and read by the click
     * listeners and the adapter.
     */
    private List<LogGroupItemModel> groupedMeasureData;
    private LogViewExpadableAdapter expadableAdapter;
    /**
     * onActivityResult tells the launched screens apart only by these codes, so they must stay
     * distinct.
     */
    private static final int REQUEST_CODE_UPDATE = 8888;
    private static final int REQUEST_CODE_ADD_MEASURE = 8889;
    private static final int REQUEST_CODE_SHARE_LOG = 9990;
    private static final int REQUEST_CODE_SYNC_AUTH = 99;
    private ImageView emptyListImage;
    private SquareImageView rightIcon;

    public LogFragment() {
        // Required empty public constructor
    }

    /**
     * The toolbar must be set up before setMeasureData, because the task's onPreExecute uses
     * rightIcon through disableShareIcon.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_log, container, false);
        setCustomActionBar();
        init();
        setMeasureData();
        return rootView;
    }

    /**
     * View.setAlpha exists only from Honeycomb, so older devices keep the icon at full opacity.
     * The icon is dimmed whenever getMeasureCount returns 0, which includes a failed count.
     */
    private void disableShareIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (getMeasureCount() == 0)
                rightIcon.setAlpha((float) new ToggleOpacityManager().getDisabledOpacity());
            else
                rightIcon.setAlpha((float) new ToggleOpacityManager().getEnabledOpacity());
        }
    }

    /**
     * Finds the tapped measure as child childPosition of group groupPosition. Any exception, such
     * as a null list, is printed and the tap is ignored; returning false leaves the event
     * unconsumed.
     */
    private void setOnChildItemClick() {
        expadableListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                try {
                    LogGroupItemModel selectedItem = groupedMeasureData.get(groupPosition).getChild().get(childPosition);
                    showLogDetail(selectedItem);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * A group with no children stands for a single measure and opens its detail. A group with
     * children opens nothing here, and returning false keeps the list's default expand and
     * collapse.
     */
    private void setOnGroupItemClick() {
        expadableListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                int childCount = groupedMeasureData.get(groupPosition).getChild().size();
                if (childCount == 0) {
                    LogGroupItemModel selectedItem = groupedMeasureData.get(groupPosition);
                    showLogDetail(selectedItem);
                }
                return false;
            }
        });
    }

    /**
     * The model travels under the "measure" key; a RESULT_OK coming back under REQUEST_CODE_UPDATE
     * triggers a reload.
     */
    private void showLogDetail(LogGroupItemModel selectedItem) {
        Intent detail = new Intent(getActivity(), LogDetailActivity.class);
        detail.putExtra("measure", selectedItem);
        startActivityForResult(detail, REQUEST_CODE_UPDATE);
    }

    private void setMeasureData() {
        Utils.executeAsyncTask(new PrepareGroupedMeasureData());
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so only the list field is written off the UI thread.
     */
    private class PrepareGroupedMeasureData extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            disableShareIcon();
            // 300 shows the progress bar
            Utils.showHideProgressBar(rootView, Const.SHOW);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isSuccess = true;
            try {
                // If loading or grouping throws, the assignment is skipped and the previous
                // grouped list stays in place.
                groupedMeasureData = new MeasureManager().getGroupedMeasureByMonth(getMeasureData());
            } catch (Exception ex) {
                ex.printStackTrace();
                isSuccess = false;
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // 301 hides the progress bar
            Utils.showHideProgressBar(rootView, Const.HIDE);
            // The empty-list text is updated even when loading failed; the long count is narrowed
            // to int for the helper.
            Utils.setEmptyLogListText(rootView, (int) getMeasureCount());
            if (isSuccess)
                setMeasureAdapter();
        }
    }

    /**
     * Returns 0 when the fragment is detached or the query throws SQLException, so a failure looks
     * like an empty log.
     */
    private long getMeasureCount() {
        long measureCount = 0;
        try {
            if (getActivity() != null)
                measureCount = new MeasureMapper(getActivity()).getMeasureCount();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return measureCount;
    }

    /**
     * Assumes the host activity is a MainActivity, because the cast fails for any other host.
     */
    private void setCustomActionBar() {
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);
        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        rightIcon = (SquareImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setCustomHeight(0.8);
        rightIcon.setImageResource(R.drawable.log_share);
        setRightIconListener(rightIcon);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.logbook_view_title));
        setLeftIconListener(leftIcon);
    }

    private void setLeftIconListener(ImageView leftIcon) {
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showHideLeftDrawer();
            }
        });
    }

    private void setRightIconListener(ImageView rightIcon) {
        rightIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareLogData();
            }
        });
    }

    /**
     * With no measures stored, a tap on the share icon does nothing.
     */
    private void shareLogData() {
        if (getMeasureCount() != 0) {
            checkUserAuthenticationData();
        }
    }

    private void startChoosePeriodActivity() {
        Intent logIntent = new Intent(getActivity(), ShareActivity.class);
        startActivityForResult(logIntent, REQUEST_CODE_SHARE_LOG);
        new IntentTransitionAnimation(getActivity()).bottomToTop();
    }

    /**
     * All three conditions must hold to go straight to the share screen. For example, a stored
     * token with sync switched off still leads to the sign-in prompt.
     */
    private void checkUserAuthenticationData() {

        boolean hasUserServerId = new UserManager().hasUserServerId(getActivity());
        boolean isSyncEnabled = new UserManager().isSyncOn(getActivity());
        String authenticationToken = new AuthenticationTokenManager(getActivity()).getAuthenticationToken();

        if (!hasUserServerId || !isSyncEnabled || authenticationToken == null)
            alertUserNotRegistered();
        else {
            startChoosePeriodActivity();
        }
    }

    /**
     * The no-animation flag together with overridePendingTransition(0, 0) makes the switch to the
     * sign-in screen instant in both directions.
     */
    private void startAuthProviderSelectActivity() {
        Intent authIntent = new Intent(getActivity(), AuthProviderSelectActivity.class);
        authIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(authIntent, REQUEST_CODE_SYNC_AUTH);
        getActivity().overridePendingTransition(0, 0);
    }

    // Set alert dialog when user not register and start login activity
    private void alertUserNotRegistered() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.sign_in_required))
                .setMessage(getString(R.string.sign_in_requirement_text))
                .setPositiveButton(getString(R.string.sign_in), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startAuthProviderSelectActivity();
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
     * Both overloads start the same wizard: one is used for the add button and one for the
     * empty-list image.
     */
    private void setBtnAddLogListener(MyButton btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewMeasure();
            }
        });
    }

    private void setBtnAddLogListener(ImageView img) {
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewMeasure();
            }
        });
    }

    private void init() {
        expadableListview = (ExpandableListView) rootView.findViewById(R.id.log_expadable_listview);
        btnAddLog = (MyButton) rootView.findViewById(R.id.fragment_my_log_add_btn);
        emptyListImage = (ImageView) rootView.findViewById(R.id.empty_list_image);
        setBtnAddLogListener(btnAddLog);
        setBtnAddLogListener(emptyListImage);
        setOnGroupItemClick();
        setOnChildItemClick();
    }

    /**
     * A new adapter is built on every successful load; the null indicator hides the list's default
     * group arrow.
     */
    private void setMeasureAdapter() {
        expadableAdapter = new LogViewExpadableAdapter(getActivity(), groupedMeasureData);
        expadableListview.setGroupIndicator(null);
        expadableListview.setAdapter(expadableAdapter);
    }

    /**
     * Called from doInBackground, so this query runs off the UI thread.
     */
    private List<MeasureModel> getMeasureData() {
        List<MeasureModel> items = new MeasureManager().getAll(getActivity());
        return items;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK reloads the list. Const.RESULT_MEASURE_CANCELED shows a warning and resets the
        // wizard error state. Any other result changes nothing.
        if (requestCode == REQUEST_CODE_ADD_MEASURE) {
            if (resultCode == Activity.RESULT_OK) {
                setMeasureData();
            } else if (resultCode == Const.RESULT_MEASURE_CANCELED) {
                new ToastManager().showWarningInfo(getActivity(), "Sorry, something went wrong. Please try again.");
                new WizardErrorManager(getActivity()).cancelError();
            }
        } else if (requestCode == REQUEST_CODE_UPDATE) {
            if (resultCode == Activity.RESULT_OK)
                setMeasureData();
        } else if (requestCode == REQUEST_CODE_SHARE_LOG) {
            // Reloads only when sharing did not return RESULT_OK and the last loaded list was
            // empty.
            if (resultCode != Activity.RESULT_OK && groupedMeasureData != null && groupedMeasureData.size() == 0)
                setMeasureData();

        } else if (requestCode == REQUEST_CODE_SYNC_AUTH) {

            // A successful sign-in switches sync on, syncs the user's data and resumes the share
            // flow. A cancel switches it off. Any other result leaves the flag unchanged.
            if (resultCode == Activity.RESULT_OK) {

                new UserManager().setSyncFlag(getActivity(), true);
                new SyncGeneralManager(getActivity()).startSynchronization();
                // The share screen opens straight after synchronization is started, without
                // waiting for it to finish.
                startChoosePeriodActivity();

            } else if (resultCode == Activity.RESULT_CANCELED){
                new UserManager().setSyncFlag(getActivity(), false);
            }
        }
    }

    /**
     * When no measures remain, updates the empty-list text at once and then reloads the grouped
     * list.
     */
    private void refreshItemsAfterShareLog() {
        if (getMeasureCount() == 0) {
            Utils.setEmptyLogListText(rootView, (int) getMeasureCount());
            setMeasureData();
        }
    }

    /**
     * Opens the wizard with a right-to-left transition; its result comes back under
     * REQUEST_CODE_ADD_MEASURE.
     */
    public void addNewMeasure() {
        Intent measure = new Intent(getActivity(), DateTimePickerWizardActivity.class);
        startActivityForResult(measure, REQUEST_CODE_ADD_MEASURE);
        new IntentTransitionAnimation(getActivity()).rightToLeft();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen is counted as a new view.
        App.getInstance().trackScreenView(Const.LOG);
    }


}
