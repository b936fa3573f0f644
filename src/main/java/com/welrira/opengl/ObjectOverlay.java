/*
 * A TiledObjectCollector whose one addition swaps the whole point set for a list of places.
 */
package com.welrira.opengl;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.ui.ArrowIconResolver;

import java.util.List;

/**
 * Markers of highlighted places, drawn over the tiles' own icons.
 */
final class ObjectOverlay extends TiledObjectCollector {

	ObjectOverlay(ArrowIconResolver host) {
		super(host);
	}

	/**
	 * Replaces the markers with those of the given places.
	 */
	final void setPlaces(List<FavoriteLocation> places) {
		// Clearing first drops markers for places missing from the new list, and an empty list
		// leaves none.
		clearAll();
		for (FavoriteLocation place : places) {
			addPoint(place);
		}
	}
}
