/*
 * Shows a title-less dialog, with the full-screen window flag set, that lists strings as bold
 * tappable rows, reports the tapped index to mListener and then dismisses. newInstance stores the
 * strings and a selected index in the fragment arguments. onCreateDialog reads them back, builds
 * the dialog from listview_context_menu and calls generate(), which fills the layout's table
 * through createTableRows and createTableRow.
 */
package com.evterio.helpers.viewcomponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.evterio.R;
import com.evterio.interfaces.ICustomDialogListener;

/**
 * Custom dialog.
 * 
 */
public class CustomListDialogFragment extends DialogFragment {

	private String[] items;
	private Context context;
	private TableLayout table;
	private int selectedUnitPos;
	public ICustomDialogListener mListener;

	/**
	 * Arguments go into a Bundle instead of fields so they are restored when the system recreates
	 * the fragment.
	 */
	public static CustomListDialogFragment newInstance(String[] items, int selUnit) {
		CustomListDialogFragment f = new CustomListDialogFragment();
		Bundle args = new Bundle();
		args.putStringArray("items", items);
		args.putInt("index", selUnit);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		items = getArguments().getStringArray("items");
		selectedUnitPos = getArguments().getInt("index");
		context = getActivity();
		Dialog dialog = new Dialog(getActivity());
		// requestFeature must come before setContentView, or the window throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.listview_context_menu);
		table = (TableLayout) dialog.findViewById(R.id.listview_context_menu_table);
		generate();
		dialog.show();
		return dialog;
	}

	public void generate() {

		if (table != null && items != null) {
			table.removeAllViewsInLayout();
			TableLayout MainLayout = new TableLayout(context);
			MainLayout.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			MainLayout.setStretchAllColumns(true);
			createTableRows(MainLayout);
			table.addView(MainLayout, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private void createTableRows(TableLayout MainLayout) {
		for (int i = 0; i < items.length; i++) {
			final String item = items[i];
			TableRow rowN = new TableRow(context);
			int textColor = context.getResources().getColor(R.color.textview_blue_text);
			rowN.addView(createTableRow(item, 1, textColor));

			// Copy of the loop index for the click handler; row i reports i, its position in
			// items.
			final int pos = i;
			rowN.setClickable(true);
			rowN.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// mListener must be assigned by the caller before any tap, because this class
					// never sets it.
					mListener.setOnDialogItemListener(pos);
					getDialog().dismiss();
				}
			});
			MainLayout.addView(rowN);
		}
	}

	private MyTextView createTableRow(String text, int gravity, int color) {
		MyTextView dataTv = new MyTextView(context);
		dataTv.setText(text);
		dataTv.setTypeface(dataTv.getTypeface(), Typeface.BOLD);
		dataTv.setTextSize(18);
		dataTv.setPadding(16, 22, 16, 22);
		dataTv.setTextColor(color);
		dataTv.setGravity(gravity);
		return dataTv;
	}
}
