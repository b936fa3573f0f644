/*
 * Binds a ranked item to a buffered shape anchored at the item's point, relative to the given
 * origin. The item is returned as the shape's route data, and its score is used as the shape's
 * scale.
 */
package com.welrira.opengl;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.geometry.RankedItem;

/**
 * A shape placed at the location of its item.
 */
abstract class GeoObjectLayer<T extends RankedItem> extends BufferedShape {

	final T item;

	GeoObjectLayer(T item, GeoLocation origin, MeshBuilder<?> mesh) {
		super(item.getItem().getPoint(), origin, mesh);
		this.item = item;
	}

	GeoObjectLayer(T item, GeoLocation origin, IconStyle iconResources, IconFrame iconFrame) {
		this(item, origin, new QuadShape(iconResources, iconFrame));
	}

	@Override
	public final T getRouteData() {
		return item;
	}

	@Override
	public GeoLocation getPosition() {
		return item.getItem().getPoint();
	}

	@Override
	public float getScale() {
		return item.getScore();
	}
}
