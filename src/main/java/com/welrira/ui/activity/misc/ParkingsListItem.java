/*
 * Data-free marker row; its type makes the adapter build the car park row.
 */
package com.welrira.ui.activity.misc;

public final class ParkingsListItem implements IManeuverListItemHolder {
	@Override
	public Type getType() {
		return Type.PARKINGS;
	}
}
