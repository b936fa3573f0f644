/*
 * Asks the user to choose between the active waypoint and the waiting one. Both are stored as
 * wrapped data chunks under the left and right keys, then rebuilt in onCreateDialog to fill the
 * two labels. Clicking an option calls the matching host callback, onActiveWaypointChosen or
 * onNextWaypointChosen, and then dismisses the dialog.
 */
package com.welrira.ui.activity.map.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.view.AlertDialogBuilder;

public final class WaypointChoiceDialog extends HostedMapDialog {
	/**
	 * The left key holds the active waypoint and the right key holds the waiting one.
	 */
	private static String leftWaypointArgument = "param.left";
	private static String rightWaypointArgument = "param.right";

	public static WaypointChoiceDialog newInstance(FavoriteLocation activeWaypoint, FavoriteLocation waitingWaypoint) {
		WaypointChoiceDialog result = new WaypointChoiceDialog();
		
		Bundle arguments = new Bundle();
		arguments.putParcelable(leftWaypointArgument, DataChunkParcelable.fromBuilder(activeWaypoint));
		arguments.putParcelable(rightWaypointArgument, DataChunkParcelable.fromBuilder(waitingWaypoint));
		result.setArguments(arguments);
		
		return result;
	}

	@Override
	public final Dialog onCreateDialog(Bundle state) {
		Bundle arguments = this.getArguments();
		
		FavoriteLocation activeWaypoint = FavoriteLocation.fromStorage(
				DataChunkParcelable.readFromBundle(arguments, leftWaypointArgument));
		FavoriteLocation waitingWaypoint = FavoriteLocation.fromStorage(
				DataChunkParcelable.readFromBundle(arguments, rightWaypointArgument));
		
		LayoutInflater inflater = this.getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.choose_waypoint_dialog, null);
		view.findViewById(R.id.activeWaypoint).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The host is told of the choice before the dialog is dismissed.
				getDialogHost().onActiveWaypointChosen();
				WaypointChoiceDialog.this.dismiss();
			}
		});
		((TextView)view.findViewById(R.id.activeWaypointText)).setText(activeWaypoint.getText());
		view.findViewById(R.id.nextWaypoint).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getDialogHost().onNextWaypointChosen();
				WaypointChoiceDialog.this.dismiss();
			}
		});
		((TextView)view.findViewById(R.id.nextWaypointText)).setText(waitingWaypoint.getText());
		
		// With cancelling turned off, the user must tap one of the two options to leave the
		// dialog.
		setCancelable(false);
		
		return new AlertDialogBuilder(this.getActivity())
			.setTitle(R.string.route_to)
			.setView(view)
			.create();
	}
}
