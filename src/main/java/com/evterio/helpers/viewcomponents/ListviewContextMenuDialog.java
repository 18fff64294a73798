/*
 * A DialogFragment that lists strings as tappable rows and reports the tapped index to an
 * ICustomDialogListener. newInstance packs the strings into the fragment arguments. onCreateDialog
 * reads them back, builds a title-less full-screen Dialog with the listview_context_menu layout,
 * adds a TableLayout and fills it through generate. Each row click passes its position to
 * mListener and dismisses the dialog, so the caller must assign mListener before any row is
 * tapped.
 */
package com.evterio.helpers.viewcomponents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.evterio.R;
import com.evterio.interfaces.ICustomDialogListener;

@SuppressLint("ValidFragment")
public class ListviewContextMenuDialog extends DialogFragment {

	private TableLayout table;
	private String[] items;
	private Context context;
	public ICustomDialogListener mListener;

	public ListviewContextMenuDialog newInstance(Activity act, String[] items) {
		// The strings travel in the arguments Bundle under "items", which onCreateDialog reads
		// back with the same key.
		ListviewContextMenuDialog f = new ListviewContextMenuDialog();

		Bundle args = new Bundle();
		args.putStringArray("items", items);

		f.setArguments(args);

		return f;
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		items = getArguments().getStringArray("items");
		context = getActivity();
		RelativeLayout root = new RelativeLayout(getActivity());
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		final Dialog dialog = new Dialog(getActivity());
		// Window features have to be requested before setContentView, so this order must stay.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.listview_context_menu);
		table = new TableLayout(context);
		// addContentView places the table on top of the inflated layout instead of replacing it.
		dialog.addContentView(table, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Rows are built before show(), so the dialog appears already filled.
		generate();
		dialog.show();

		return dialog;
	}

	public void generate() {
		if (table == null || items == null) {
			return;
		} else {
			// Old rows are cleared first, so calling generate again does not duplicate them.
			table.removeAllViewsInLayout();
		}

		TableLayout MainLayout = new TableLayout(context);
		MainLayout.setLayoutParams(new TableRow.LayoutParams(-1, -1));
		MainLayout.setStretchAllColumns(true);

		createTableRows(MainLayout);
		table.addView(MainLayout, new TableLayout.LayoutParams(-1, -2));

	}

	private void createTableRows(TableLayout MainLayout) {

		for (int i = 0; i < items.length; i++) {
			final String item = items[i];
			int colorBlueText = context.getResources().getColor(R.color.textview_blue_text);
			TableRow rowN = new TableRow(context);
			int gravity = Gravity.CENTER_HORIZONTAL;
			// pos copies the loop index into a final local so each listener reports its own row;
			// the third row reports 2.
			final int pos = i;
			rowN.addView(createTableRow(item, gravity, colorBlueText));

			rowN.setClickable(true);
			rowN.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					mListener.setOnDialogItemListener(pos);
					getDialog().dismiss();
				}
			});
			MainLayout.addView(rowN);
		}
	}

	private MyTextView createTableRow(String text, int gravity, int color) {

		MyTextView textView = new MyTextView(context);

		textView.setText(text);
		textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
		textView.setTextSize(18);
		textView.setPadding(16, 22, 16, 22);
		textView.setTextColor(color);
		textView.setGravity(gravity);

		return textView;
	}
}
