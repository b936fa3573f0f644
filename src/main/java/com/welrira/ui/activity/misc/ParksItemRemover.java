/*
 * Deferred task the adapter posts to remove the parkings row from its items after getView has
 * finished.
 */
package com.welrira.ui.activity.misc;

final class ParksItemRemover implements Runnable {
	final ManeuverListAdapter adapter;
	final ParkingsListItem parkingsItem;

	ParksItemRemover(ManeuverListAdapter adapter, ParkingsListItem parkingsItem) {
		this.adapter = adapter;
		this.parkingsItem = parkingsItem;
	}

	@Override
	public final void run() {
		this.adapter.remove(this.parkingsItem);
	}
}
