/*
 * Presents a favorite location with its icon key as a hint, named by the location's description
 * and acting as its own hint point.
 */
package com.carrotsearch.naviexpert.cityhints;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.ui.graphics.DrawableKey;

public class HintPoint implements IHint {
	private final FavoriteLocation location;
	private final DrawableKey iconKey;

	public HintPoint(FavoriteLocation location, DrawableKey iconKey) {
		this.location = location;
		this.iconKey = iconKey;
	}

	public FavoriteLocation getLocation() {
		return location;
	}

	public DrawableKey getIconId() {
		return iconKey;
	}

	public String getName() {
		return location.getDescription();
	}

	public HintPoint getHintPoint() {
		return this;
	}

	public String toString() {
		return getName();
	}
}
