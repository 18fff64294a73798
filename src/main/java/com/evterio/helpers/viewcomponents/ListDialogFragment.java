package com.evterio.helpers.viewcomponents;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evterio.adapters.PickAMeasureAdapter;
import com.evterio.helpers.classes.PickerMeasureModel;
import com.evterio.interfaces.onSubmitIndexListener;

import java.util.List;

/**
 * Dialog that lists measurements (time, value, unit) to pick one. A tap reports the row index to
 * mListener and closes the dialog. Items and listener must be set before the dialog is shown.
 */
public class ListDialogFragment extends DialogFragment {

	private List<PickerMeasureModel> listitems;
	private onSubmitIndexListener mListener;

	public static ListDialogFragment newInstance() {
		return new ListDialogFragment();
	}

	public void setListitems(List<PickerMeasureModel> listitems) {
		this.listitems = listitems;
	}

	public void setmListener(onSubmitIndexListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt by the system, as when the device turns, it has neither items nor listener, and
		// the screen that opened it no longer holds the chosen hour, so it closes.
		if (listitems == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		// requestFeature must run before setContentView, or Android throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		ListView listView = new ListView(getActivity());
		listView.setAdapter(new PickAMeasureAdapter(getActivity(), listitems));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mListener.setOnSubmitListener(position);
				dismiss();
			}
		});

		dialog.setContentView(listView);
		return dialog;
	}
}
