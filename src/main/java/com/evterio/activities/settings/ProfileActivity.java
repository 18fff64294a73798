/*
 * Shows and edits the user's profile as four rows: full name, date of birth, gender and weight
 * unit. onCreate loads the user from UserManager into StaticData, reads it back, and starts
 * ProfileDataAsync, which builds the row titles and summaries off the UI thread and hands them to
 * showUserProfileItems to inflate. Tapping a row passes the row's view id, which equals its
 * position, to a name dialog, a date picker or a two-way toggle; each edit changes the shared
 * user, sets isSyncRequired and reruns the async rebuild. Each rebuild puts the user back in
 * StaticData, and pressing back starts synchronization with the flag.
 */
package com.evterio.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.enums.GenderType;
import com.evterio.enums.WeightUnitType;
import com.evterio.helpermodels.SettingsModel;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.EditTextManager;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.KeyboardManager;
import com.evterio.helpers.classes.StaticData;
import com.evterio.helpers.classes.Utils;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.UserModel;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends ActionBarActivity
        implements View.OnClickListener {
    /**
     * User profile fields which will show on screen.
     * Fields are in order.
     */
    private static final int FULL_NAME = 0;
    private static final int DATE_OF_BIRTH = 1;
    private static final int GENDER = 2;
    private static final int WEIGHT_UNIT = 3;

    /**
     * List that holds settings title & summary which will show on screen.
     */
    private volatile List<SettingsModel> settingsData;
    /**
     * Container the rows are inflated into; it is emptied and refilled on every rebuild.
     */
    private LinearLayout linearLayout;

    private UserModel user;
    private boolean isDateCancelled;

    /**
     * Flag that indicates is there any changes when user changed profile fields.
     * If value == true that means data will be synchronize with server.
     * If value == false that means data will NOT be synchronize with server.
     */
    private boolean isSyncRequired;

    /**
     * Default values for user calendar date of birth.
     */
    private int year = 1980;
    /**
     * The month is zero-based, as DatePickerDialog takes it, so these defaults open the picker on
     * 1 June 1980 when the stored birth date is missing or cannot be parsed.
     */
    private int month = 5;
    private int day = 1;

    /**
     * Activity instance.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        activity = this;

        // Must run before init, because init reads the user back from StaticData, which this call
        // fills from storage.
        setUserData();
        init();
        setTitleBar();
        showProfileData();
    }

    private void init() {
        new DisplayChecker().setScreenOrientation(this);

        user = StaticData.getUserData();
        linearLayout = (LinearLayout) findViewById(R.id.activity_profile_linear_layout);
    }

    private void showUserProfileItems() {
        String defaultNotSetText = getString(R.string.not_set);

        List<SettingsModel> rows = settingsData;
        float count = rows.size();

        // Clearing first keeps each rebuild from stacking a second set of rows below the old ones.
        if (linearLayout != null) {
            linearLayout.removeAllViewsInLayout();
        }

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < count; i++) {

            View v;
            SettingsModel item = rows.get(i);

            // Gender and weight unit use the two-option switch layout with male/female and
            // gram/ounce labels; only the other rows show a title and a summary, falling back to
            // the not-set text when the summary is null or empty.
            if (i == GENDER) {
                v = inflater.inflate(R.layout.activity_settings_item_on_off, null);
                String leftItem = getString(R.string.male);
                String rightItem = getString(R.string.female);

                Utils.setSwitchView(getBaseContext(), item, v, leftItem, rightItem);
            } else if (i == WEIGHT_UNIT) {
                v = inflater.inflate(R.layout.activity_settings_item_on_off, null);
                String leftItem = getString(R.string.gram_unit);
                String rightItem = getString(R.string.ounce_unit);

                Utils.setSwitchView(getBaseContext(), item, v, leftItem, rightItem);
            } else {
                v = inflater.inflate(R.layout.activity_settings_item, null);

                MyTextView tvTitle = (MyTextView) v.findViewById(R.id.settings_title);
                MyTextView tvContent = (MyTextView) v.findViewById(R.id.settings_summary);

                tvTitle.setText(item.getTitle());

                if ((item.getSummary() != null) && !item.getSummary().equalsIgnoreCase("")) {
                    tvContent.setText(item.getSummary());
                } else {
                    tvContent.setText(defaultNotSetText);
                }
            }

            // The id is the row's position, which onClick hands to startProfileItem; this holds
            // only because rows are added in the order of the position constants, so the third
            // row, id 2, maps to GENDER.
            v.setId(i);
            v.setOnClickListener(this);

            //Set background for alternating rows.
            Utils.setOddRowBg(i, v);

            linearLayout.addView(v);
        }

        // Runs at the end of each rebuild, so every edit is written out once its rows are shown.
        saveUserDataToSharedPrefs();
    }

    @Override
    public void onClick(View v) {
        startProfileItem(v.getId());
    }

    private void showProfileData() {
        Utils.executeAsyncTask(new ProfileDataAsync(), new Void[0]);
    }


    /**
     * Builds the rows in doInBackground and inflates them in onPostExecute, which runs on the UI
     * thread; the volatile settingsData field is the hand-off between the two.
     */
    private class ProfileDataAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            setProfileData();
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            showUserProfileItems();
        }
    }

    /**
     * Positions outside 0 to 3 match no case and do nothing.
     */
    private void startProfileItem(int position) {
        switch (position) {
            case FULL_NAME:
                showInputDialog(getString(R.string.full_name), user.getFullName(), FULL_NAME);
                break;
            case DATE_OF_BIRTH:
                showDateDialog();
                break;
            case GENDER:
                setUserGender();
                break;
            case WEIGHT_UNIT:
                setWeightUnit();
                break;
        }
    }

    /**
     * Flips between the MALE and FEMALE ordinals; any stored value other than MALE's ordinal,
     * including an unset one, becomes MALE.
     */
    private void setUserGender() {
        int genderValue = user.getGender();

        if (genderValue == GenderType.MALE.ordinal()) {
            genderValue = GenderType.FEMALE.ordinal();
        } else {
            genderValue = GenderType.MALE.ordinal();
        }

        user.setGender(genderValue);

        isSyncRequired = true;

        showProfileData();
    }

    /**
     * Same pattern as gender: GRAM becomes OUNCE and every other value becomes GRAM, then a sync
     * is flagged and the rows are rebuilt.
     */
    private void setWeightUnit() {
        int weightUnit = user.getWeightUnit();

        if (weightUnit == WeightUnitType.GRAM.ordinal()) {
            user.setWeightUnit(WeightUnitType.OUNCE.ordinal());
        } else {
            user.setWeightUnit(WeightUnitType.GRAM.ordinal());
        }

        isSyncRequired = true;

        showProfileData();
    }

    //Set profile items with data & this list is used to show screen data
    private void setProfileData() {

        // Row order here must match the position constants, since showUserProfileItems picks each
        // row's layout and click action by index.
        List<SettingsModel> rows = new ArrayList<SettingsModel>();
        rows.add(new SettingsModel(getString(R.string.full_name), user.getFullName()));

        String userBirthday = Utils.getMontTextDayNumDate(getApplicationContext(), user.getDateBirth());

        rows.add(
                new SettingsModel(getString(R.string.date_birth), userBirthday));

        //here we are casting number that exists in db into string to show in this activity
        String gender = getString(R.string.not_set);
        // A stored 1 shows as female and 2 as male; any other value keeps the not-set text.
        if (user.getGender() == 1) {
            gender = getString(R.string.female);
        } else if (user.getGender() == 2) {
            gender = getString(R.string.male);
        }

        rows.add(new SettingsModel(getString(R.string.gender), gender));

        //here we are casting number that exists in db into string to show in this activity
        String weightUnit = "";
        // A stored 0 shows as grams and 1 as ounces; other values leave the summary empty.
        if (user.getWeightUnit() == 0) {
            weightUnit = getString(R.string.gram_unit);
        } else if (user.getWeightUnit() == 1) {
            weightUnit = getString(R.string.ounce_unit);
        }

        rows.add(new SettingsModel(getString(R.string.weight_unit), weightUnit));

        // Assigned in one step after the list is complete, so the UI thread never reads a
        // half-built list.
        settingsData = rows;
    }

    private void saveUserDataToSharedPrefs() {
        // The user is written through UserManager only after an edit; StaticData is updated every
        // time so it holds the current in-memory user.
        if (isSyncRequired) {
            new UserManager().update(getApplicationContext(), user, false);
        }
        StaticData.setUserData(user);
    }

    /**
     * Method shows dialog for setting date of birth of user.
     */
    private void showDateDialog() {
        if (user.getDateBirth() != null) {
            try {
                // Takes the date part before any "T" and splits it on "-": "1990-07-15T00:00:00"
                // gives year 1990, month 6 (zero-based) and day 15. A parse failure is only
                // logged, and the previous year, month and day stay in use.
                String[] userBirthDate = user.getDateBirth().split("T")[0].split("-");

                year = Integer.valueOf(userBirthDate[0]);
                month = Integer.valueOf(userBirthDate[1]) - 1;
                day = Integer.valueOf(userBirthDate[2]);

            } catch (NullPointerException NFE) {
                NFE.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException IAOE) {
                IAOE.printStackTrace();
            } catch (NumberFormatException NFE) {
                NFE.printStackTrace();
            }
        }
        DatePickerDialog dpdFromDate = new DatePickerDialog(ProfileActivity.this, datePickerListener, year, month, day);
        dpdFromDate.setCanceledOnTouchOutside(false);

        // getDatePicker and the min and max limits are called only on Honeycomb or later, where
        // that API exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dpdFromDate.getDatePicker().setMinDate(new ISO8601DateTimeLogic().getMinDateInMilliseconds());
            dpdFromDate.getDatePicker().setMaxDate(new ISO8601DateTimeLogic().getMaxDateInMilliseconds());
        }

        // The cancel button raises isDateCancelled so that an onDateSet call from this dialog's
        // dismissal is skipped instead of saving a date. Newer platforms make no such call, so
        // the flag is cleared for each new dialog.
        isDateCancelled = false;
        dpdFromDate.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.simple_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    isDateCancelled = true;
                    dpdFromDate.dismiss();
                }
            }
        });
        dpdFromDate.show();
    }

    /**
     * Listener that is called when user sets date of birth
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            if (isDateCancelled) {
                isDateCancelled = false;
            } else {
                year = selectedYear;
                // Turns the picker's zero-based month back into one-based and stores the date
                // without zero padding: 1990, month index 6, day 5 becomes "1990-7-5", which
                // showDateDialog can read back since it splits on "-" and parses each part as a
                // number.
                month = selectedMonth + 1;
                day = selectedDay;
                String yearText = String.valueOf(year);
                String monthText = String.valueOf(month);
                String dayText = String.valueOf(day);


                user.setDateBirth(yearText + "-" + monthText + "-" + dayText);

                isSyncRequired = true;

                showProfileData();
            }
        }
    };

    /**
     * Method creates dialog with user inputs, so user can set full name
     *
     * @param title           title of dialog.
     * @param value           previous full name
     * @param fullNamePattern pattern that indicates which name is edited.
     *                        Only FULL_NAME is handled
     */
    private void showInputDialog(String title, String value, final int fullNamePattern) {

        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        View promptsView = li.inflate(R.layout.input_dialog_alert, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProfileActivity.this);
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

        //Checks is name has value
        if (!value.equalsIgnoreCase(getString(R.string.not_set))) {
            // Pre-fills only when the current name is not the not-set placeholder, and places the
            // cursor after the text.
            userInput.setText(value);

            new EditTextManager().setCursorAfterText(userInput);
        }

        alertDialogBuilder
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.simple_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The entered name is lower-cased and saved as both the full and
                                // the short name; the sync flag and rebuild follow as for the
                                // other edits.
                                String inputValue = userInput.getText().toString().toLowerCase();

                                if (fullNamePattern == FULL_NAME) {
                                    user.setFullName(inputValue);
                                    user.setShortName(inputValue);
                                }

                                isSyncRequired = true;

                                showProfileData();

                                new KeyboardManager().hideKeyboard(getApplication());
                            }
                        })
                .setNegativeButton(getString(R.string.simple_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                                //hide keyboard on canceled
                                new KeyboardManager().hideKeyboardByWindowState(activity);
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

        // Opens the soft keyboard for the dialog's text field once the dialog is on screen.
        new KeyboardManager().showKeyboard(getApplicationContext());
    }

    /**
     * Method gets user data from storage and sets them StaticData instance.
     */
    private void setUserData() {
        UserModel userModel = new UserManager().get(getApplicationContext());
        StaticData.setUserData(userModel);
    }

    private void setTitleBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.back);
        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.custom_actionbar_right_icon);
        rightIcon.setVisibility(View.GONE);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.custom_actionbar_title);

        tvTitle.setText(String.valueOf(getResources().getString(R.string.my_profile)));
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

    @Override
    public void onBackPressed() {
        // Runs before super.onBackPressed so synchronization starts with the flag built up by this
        // screen's edits; the transition animation is applied after the finish.
        new UserManager().startSynchronization(getApplicationContext(), isSyncRequired);
        super.onBackPressed();

        new IntentTransitionAnimation(this).leftToRight();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen under the MY_PROFILE key on every resume.
        App.getInstance().trackScreenView(Const.MY_PROFILE);
    }
}
