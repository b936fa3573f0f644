/*
 * Asks a yes-or-no question identified by a service time name, a Mode and three indexes.
 * newInstance packs these into the arguments, and onCreateDialog unpacks them into fields. On Yes
 * they are handed unchanged to the host's onTimeSwap, while No only closes the dialog. The host
 * activity must implement ServiceTimeConflictListener, because onAttach casts it.
 */
package com.welrira.ui.activity.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.view.AlertDialogBuilder;

@SuppressLint("InflateParams")
public final class ServiceTimeConflictDialog extends BaseDialog {

	public ServiceTimeConflictDialog() {}

	/**
	 * These fields mirror the arguments and are refilled each time onCreateDialog runs.
	 */
	private Mode mode;
	private ServiceTimeConflictListener listener;
	private int borderedIndex;
	private int indexToSwap;
	private int swapIndex;
	private String serviceTimeName;
	private TextView waypointView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialogBuilder b = new AlertDialogBuilder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.service_time_conflict_dialog_layout, null);
		// fromName returns null for an unknown or missing name, and that null is passed on to
		// onTimeSwap.
		mode = Mode.fromName(getArguments().getString("key.mode"));
		serviceTimeName = getArguments().getString("service_time_name");
		swapIndex = getArguments().getInt("key.index_swap");
		indexToSwap = getArguments().getInt("key.index_to_swap");
		borderedIndex = getArguments().getInt("key.index_bordered");
		waypointView = (TextView) view.findViewById(R.id.service_time_dialog_waypoint);
		waypointView.setText(serviceTimeName);
		b.setView(view);
		b.setCancelable(true);
		b.setPositiveButton(R.string.yes, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onTimeSwap(mode, swapIndex, indexToSwap, borderedIndex);
			}
		});
		// No adds nothing of its own; the dialog simply closes.
		b.setNegativeButton(R.string.no, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		return b.create();
	}

	public static ServiceTimeConflictDialog newInstance(Mode mode, String serviceTimeName, int swapIndex, int indexToSwap, int borderedIndex) {
		ServiceTimeConflictDialog dialog = new ServiceTimeConflictDialog();
		Bundle args = new Bundle();
		args.putString("key.mode", mode.name());
		args.putString("service_time_name", serviceTimeName);
		args.putInt("key.index_swap", swapIndex);
		args.putInt("key.index_to_swap", indexToSwap);
		args.putInt("key.index_bordered", borderedIndex);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * This shorter form passes -1 as borderedIndex.
	 */
	public static ServiceTimeConflictDialog newInstance(Mode mode, String serviceTimeName, int swapIndex, int indexToSwap) {
		return newInstance(mode, serviceTimeName, swapIndex, indexToSwap, -1);
	}

	public enum Mode {
		MOVE_DOWN,
		MOVE_UP,
		DRAG_AND_DROP;

		/**
		 * Names are matched exactly: "MOVE_UP" gives MOVE_UP, while "move_up" or null give null
		 * rather than throwing, as valueOf would.
		 */
		public static Mode fromName(String name) {

			if (Mode.MOVE_UP.name().equals(name)) {
				return MOVE_UP;
			} else if (Mode.MOVE_DOWN.name().equals(name)) {
				return MOVE_DOWN;
			} else if (Mode.DRAG_AND_DROP.name().equals(name)) {
				return DRAG_AND_DROP;
			}

			return null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (ServiceTimeConflictListener) activity;
	}

	public interface ServiceTimeConflictListener {
		public void onTimeSwap(Mode mode, int swapIndex, int indexToSwap, int borderedIndex);
	}

}
