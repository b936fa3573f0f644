/*
 * Long press handler for a waypoint view that shows the waypoint name in a dialog. Returning true
 * consumes the long press, so no click follows it.
 */
package com.welrira.ui.activity.misc;

import android.view.View;

import com.welrira.view.AlertDialogBuilder;

final class WaypointLongClickListener implements View.OnLongClickListener {
	final ManeuverListAdapter adapter;
	final String name;

	WaypointLongClickListener(ManeuverListAdapter adapter, String name) {
		this.adapter = adapter;
		this.name = name;
	}

	@Override
	public boolean onLongClick(View view) {
		new AlertDialogBuilder(this.adapter.context).setMessage(this.name).show();
		return true;
	}
}
