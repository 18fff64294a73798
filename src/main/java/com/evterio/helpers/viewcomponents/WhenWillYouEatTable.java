/*
 * Builds a tappable single-column list of strings inside a given TableLayout and colors the
 * selected row differently. generateTable clears the host table and rebuilds every row from items.
 * Each row's click handler stores its position as the new selection, calls generateTable again so
 * the colors refresh, and then passes the position to the hosting Activity through
 * ICustomDialogListener. getSelectedItemIndex reads the current selection back.
 */
package com.evterio.helpers.viewcomponents;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.evterio.R;
import com.evterio.interfaces.ICustomDialogListener;
import com.evterio.managers.FontTypeManager;

public class WhenWillYouEatTable {

    private Context context;
    private TableLayout table;
    private String[] items;
    /**
     * Index into items of the highlighted row. A value outside 0..items.length-1, such as -1,
     * highlights nothing. Only row clicks change it after construction.
     */
    private int selectedItemIndex;
    private Activity activity;
    public ICustomDialogListener mListener;

    public WhenWillYouEatTable(Activity act, int selectedIndex, TableLayout table,
                               String[] items, Context c) {
        // The Activity must implement ICustomDialogListener, or this cast throws
        // ClassCastException during construction.
        mListener = (ICustomDialogListener) act;
        this.table = table;
        this.items = items;
        this.selectedItemIndex = selectedIndex;
        this.context = c;
    }

    public void generateTable() {
        // A null table or null items makes the call a no-op and leaves any earlier rows in place.
        if (table == null || items == null) return;
        // Clearing first stops a rebuild after a click from adding a second copy of the rows below
        // the first.
        table.removeAllViewsInLayout();

        TableLayout MainLayout = new TableLayout(context);
        MainLayout.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT));

        MainLayout.setStretchAllColumns(true);

        createTableRows(MainLayout);

        table.addView(MainLayout, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT));
    }

    private void createTableRows(TableLayout MainLayout) {
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            TableRow rowN = new TableRow(context);
            int textColor = context.getResources().getColor((R.color.textview_blue_text));
            // Example: with selectedItemIndex 2, only the third item gets blue_new and every other
            // item keeps textview_blue_text.
            if (i == selectedItemIndex)
                textColor = context.getResources().getColor(R.color.blue_new);
            // Gravity 1 is Gravity.CENTER_HORIZONTAL, which centers the text in its cell.
            rowN.addView(createTableRow(item, 1, textColor));

            // Copied into a final local because the anonymous listener must capture a fixed value
            // rather than the changing loop variable.
            final int pos = i;
            rowN.setClickable(true);
            rowN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The selection is stored before the rebuild so the clicked row is redrawn
                    // highlighted, and the listener is told last.
                    selectedItemIndex = pos;
                    generateTable();
                    mListener.setOnDialogItemListener(pos);
                }
            });

            MainLayout.addView(rowN);
        }
    }

    private MyTextView createTableRow(String text, int gravity, int color) {
        MyTextView textView = new MyTextView(context);
        textView.setSecondFont(true);
        textView.setText(text);
        textView.setTextSize(20);
        textView.setPadding(16, 16, 16, 16);
        textView.setTextColor(color);
        textView.setGravity(gravity);
        return textView;
    }

    private MyEditText createEditTableRow(String text, int gravity, int color) {
        MyEditText editView = new MyEditText(context);
        editView.setText(text);
        editView.setCursorVisible(true);
        editView.setBackgroundColor(Color.parseColor("#00000000"));
        editView.setInputType(InputType.TYPE_CLASS_TEXT);
        Typeface secondFonts = new FontTypeManager(context).getSecondaryFont();
        editView.setTypeface(secondFonts);
        editView.setTextSize(20);
        editView.setPadding(16, 16, 16, 16);
        editView.setTextColor(color);
        editView.setGravity(gravity);
        return editView;
    }

    public int getSelectedItemIndex() {
        return selectedItemIndex;
    }
}
