/*
 * Lists the stored correction factors and lets the user add, edit and delete them. Each load goes
 * through CorrectionFactorMapper into the correctionFactorItems field; the adapter shows that
 * list, and list positions are resolved against it. Add and edit run NewCorrectionFactorActivity
 * for a result and refresh the list when it returns RESULT_OK. A long press marks one item in the
 * adapter through setActionItem, and a tap on that same item clears the mark instead of opening
 * it. Changes set RESULT_OK for the caller, and if the activity is destroyed with no factors left,
 * UserManager records setup as not done.
 */
package com.evterio.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.adapters.CorrectionFactorAdapter;
import com.evterio.dataaccesslayer.CorrectionFactorMapper;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.interfaces.IListviewAction;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.CorrectionFactorModel;

import java.sql.SQLException;
import java.util.List;

public class CorrectionFactorListActivity extends ActionBarActivity implements IListviewAction {

    private static final int REQUEST_CODE_ADD_FACTOR = 100;
    protected static final int REQUEST_CODE_EDIT_FACTOR = 101;
    /**
     * Database id and list position of the item last marked by a long press, both -1 until the
     * first mark; a later tap compares against both to decide between clearing the mark and
     * editing.
     */
    private int lastDeleteActionId = -1, lastDeleteActionIndex = -1;

    private ListView listviewCorrectionFactors;
    private CorrectionFactorAdapter adapter;
    private List<CorrectionFactorModel> correctionFactorItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correction_factor_list);

        // init must run first because the adapter setup below needs the ListView it finds.
        init();                                                               /* init all needed components + presets */
        getBundleData();                                                      /* get data from previoustly activity */
        setCorrectionFactorAdapter();                                         /* set correction factor listview adapter */
        // Runs after the adapter is set because it reads correctionFactorItems, which
        // setCorrectionFactorAdapter loads.
        showEmptyListHint();
        setCustomActionBar();                                                 /* set custom actionbar and its controlls */
        // A ListView keeps a single long-click listener. This call comes after
        // setCorrectionFactorAdapter, so it replaces the confirmation-dialog listener registered
        // there, and any later call to setCorrectionFactorAdapter puts the dialog listener back.
        setOnItemLongClickListener();
    }

    private void setOnItemLongClickListener() {
        listviewCorrectionFactors.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                onItemLongClickDeleteAction(pos);
                return true;
            }
        });
    }

    private void setCustomActionBar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView leftIcon = (ImageView)toolbar.findViewById(R.id.custom_actionbar_left_icon);
        leftIcon.setImageResource(R.drawable.back);

        ImageView rightIcon = (ImageView)toolbar.findViewById(R.id.custom_actionbar_right_icon);
        // The plus icon is loaded but hidden, so the toolbar offers no add action; adding goes
        // through onClickAddCorrectionFactor.
        rightIcon.setImageResource(R.drawable.plus);
        rightIcon.setVisibility(View.GONE);

        TextView tvTitle = (TextView)toolbar.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(getResources().getString(R.string.correction_factors));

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

    private void showEmptyListHint() {

        // Toggles the empty-list hint from the size of the last loaded list.
        if (correctionFactorItems.size() == 0) {
            findViewById(R.id.text_empty_list).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.text_empty_list).setVisibility(View.GONE);
        }
    }

    private void init() {
        new DisplayChecker().setScreenOrientation(this);
        listviewCorrectionFactors = (ListView) findViewById(R.id.correction_factors_listview);
    }

    /**
     * Re-queries the database through getCorrectionFactors, builds a new adapter and re-registers
     * the tap listener and the dialog long-click listener, so it also serves as a full reload
     * after a delete.
     */
    private void setCorrectionFactorAdapter() {
        adapter = new CorrectionFactorAdapter(this, R.layout.activity_correction_factor_item, getCorrectionFactors());
        listviewCorrectionFactors.setAdapter(adapter);

        setListViewItemClick();
        setListViewOnLongClickItem();
    }

    private void setListViewItemClick() {
        listviewCorrectionFactors.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: a long press on position 2 whose factor has id 7 stores 7 and 2.
                // Tapping position 2 while the adapter's action item is still 7 clears the mark;
                // any other tap opens the editor. Both sides of & are plain int comparisons.
                if(adapter.getIdActionItem() == lastDeleteActionId & position == lastDeleteActionIndex) {
                    hideDeleteButton();
                } else {
                    startEditCorrectionFactor(position);
                }

            }
        });
    }

    private void setListViewOnLongClickItem() {

        listviewCorrectionFactors.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View v,
                                           int index, long arg3) {
                int position = index;
                alertDeleteCorrectionFactor(position);

                return true;
            }

        });
    }

    /**
     * Confirm deletes the factor at the captured position; cancel only closes the dialog.
     */
    private void alertDeleteCorrectionFactor(final int position){

        new AlertDialog.Builder(this)
                .setMessage("Delete selected correction factor?")
                .setPositiveButton(getString(R.string.simple_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCorrectionFactorByPos(position);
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
     * Replaces the shared list field and returns it. If the query throws, the exception is logged
     * and the field keeps whatever list it held before.
     */
    private List<CorrectionFactorModel> getCorrectionFactors() {

        try {
            correctionFactorItems = new CorrectionFactorMapper(getApplicationContext()).getAllCorrFactors();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return correctionFactorItems;
    }

    private void getBundleData() {
        getIntent().getExtras();
    }

    private void addNewCorrectionFactor() {

        Intent corFactor = new Intent (this, NewCorrectionFactorActivity.class);
        startActivityForResult(corFactor, REQUEST_CODE_ADD_FACTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an add recomputes the empty-list hint, since an edit does not change how many
        // factors there are.
        if(requestCode == REQUEST_CODE_ADD_FACTOR ){if(resultCode == Activity.RESULT_OK){
            refreshListviewItems();
            showEmptyListHint();
            // RESULT_OK tells the screen that opened this list that the factors changed.
            setResult(Activity.RESULT_OK);
        }

        } else if (requestCode == REQUEST_CODE_EDIT_FACTOR){
            if (resultCode == Activity.RESULT_OK) {
                refreshListviewItems();
                setResult(Activity.RESULT_OK);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // An edit cancelled while an item is marked clears the mark on return.
                if (adapter.getIdActionItem() != -1) {
                    hideDeleteButton();
                }
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        new IntentTransitionAnimation(this).leftToRight();
        // Every back press reports RESULT_OK, whether or not anything changed.
        setResult(Activity.RESULT_OK);
    }

    public void onDestroy(){
        super.onDestroy();

        // Reads the count straight from the database; a failed query counts as 0 and so also
        // clears the setup flag.
        if(getFactorsCount() == 0L){
            new UserManager().setSetupDone(getBaseContext(), false);
        }
    }

    private void deleteCorrectionFactorByPos(int position) {

        // The long-pressed row's position is mapped to a database id through the currently loaded
        // list.
        int corFactorId = correctionFactorItems.get(position).getCorrectionFactorId();

        try{
            new CorrectionFactorMapper(getApplicationContext()).deleteCorFactorById(corFactorId);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        // Rebuilding the adapter reloads the list from the database and registers the listeners
        // again.
        setCorrectionFactorAdapter();
        setResult(Activity.RESULT_OK);

    }

    private long getFactorsCount() {
        long corrFactorsCount = 0;

        try {
            corrFactorsCount = new CorrectionFactorMapper(getApplicationContext()).getCorFactorCount();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return corrFactorsCount;
    }


    private void hideDeleteButton() {
        // -1 is the value for no marked item, the same value onActivityResult checks before
        // calling this.
        adapter.setActionItem(-1);
        refreshListviewItems();
    }

    private void refreshListviewItems() {
        getCorrectionFactors();

        // getCorrectionFactors has already replaced the field. An existing adapter is refilled in
        // place with it rather than recreated, which leaves the current listeners as they are.
        if(listviewCorrectionFactors.getAdapter() == null){
            setCorrectionFactorAdapter();
        } else {
            ((CorrectionFactorAdapter) (listviewCorrectionFactors.getAdapter())).refill(correctionFactorItems);
        }
    }

    /**
     * IListviewAction callback: unlike deleteCorrectionFactorByPos, it receives a database id
     * rather than a list position, and it refills the existing adapter.
     */
    @Override
    public void deleteItem(int itemId) {

        try {
            new CorrectionFactorMapper(getBaseContext()).deleteCorFactorById(itemId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        refreshListviewItems();
        setResult(Activity.RESULT_OK);
    }

    private void startEditCorrectionFactor(int position) {

        CorrectionFactorModel selectedFactor = correctionFactorItems.get(position);
        Intent editCarboFactor = new Intent(getBaseContext(), NewCorrectionFactorActivity.class);
        // The edit screen receives the selected model under "correctionFactor" along with the
        // "edit" flag; addNewCorrectionFactor starts the same activity without these extras.
        editCarboFactor.putExtra("correctionFactor", selectedFactor);
        editCarboFactor.putExtra("edit", true);

        startActivityForResult(editCarboFactor, REQUEST_CODE_EDIT_FACTOR);
    }

    /****************************************************************************************
     *   Click events
     ****************************************************************************************/

    public void onClickAddCorrectionFactor(View v) {

        addNewCorrectionFactor();
    }

    private void onItemLongClickDeleteAction(int pos) {
        // Marking is refused while exactly one factor is stored, so the last factor cannot be
        // marked this way. A failed count query returns 0, which does allow marking.
        if (getFactorsCount() != 1) {
            CorrectionFactorModel selectedItem = correctionFactorItems.get(pos);
            adapter.setActionItem(selectedItem.getCorrectionFactorId());

            lastDeleteActionId = selectedItem.getCorrectionFactorId();
            lastDeleteActionIndex = pos;

            // Refreshing makes the adapter redraw with the selected id marked.
            refreshListviewItems();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().trackScreenView(Const.CORRECTION_FACTORS);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
