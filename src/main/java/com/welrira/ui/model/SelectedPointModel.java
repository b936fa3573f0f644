/*
 * Data model of the point selected on the map: icon holds the selected item's drawable. While that
 * drawable has a source, getRoute and getLocation answer from the item instead of the point given
 * to the constructor. The expanded and dirty flags notify observers only when their value actually
 * changes.
 */
package com.welrira.ui.model;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.Position;
import com.welrira.datamodel.geometry.LocatedItem;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.ui.graphics.DrawableSource;

/**
 * The icon's item takes priority over the stored route for both position and waypoint.
 */
public final class SelectedPointModel extends DataModel implements DataSource {
	public DrawableSource icon;

	boolean expanded;

	public boolean highlighted;

	public boolean dirty;

	public int index;

	public int total;

	public SelectedPointModel(GeoLocation point) {
		super(point);
	}

	/**
	 * Null when no icon is set or the icon has no source, which sends both getters to their
	 * fallbacks.
	 */
	private LocatedItem entry() {
		return icon != null ? icon.getSource() : null;
	}

	@Override
	public final GeoLocation getRoute() {
		final LocatedItem item = entry();
		// Without an item, the point passed to the constructor is returned through the base class.
		return item != null ? item.getPoint() : super.getRoute();
	}

	@Override
	public final DrawableSource getIcon() {
		return icon;
	}

	/**
	 * Notifies only when the value changes; isActive reports this flag.
	 */
	public final void setExpanded(boolean value) {
		if (expanded != value) {
			expanded = value;
			notifyObservers();
		}
	}

	@Override
	public final boolean isActive() {
		return expanded;
	}

	public final void clearDirty() {
		if (dirty) {
			dirty = false;
			notifyObservers();
		}
	}

	@Override
	public final boolean isAlternate() {
		return highlighted;
	}

	@Override
	public final Waypoint getLocation() {
		final LocatedItem item = entry();
		final Waypoint itemPoint = item != null ? item.getRecord() : null;
		// Without an item record, a new waypoint is built from the route on every call.
		return itemPoint != null ? itemPoint : new Waypoint(new Position(
				FixedPointLocation.fromLocation(getRoute())));
	}
}
