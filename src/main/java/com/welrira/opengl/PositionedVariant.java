/*
 * Pairs a location with a haze variant behind the HazeVariantSource getters; both are kept in
 * final fields exactly as given, with no null checks.
 */
package com.welrira.opengl;

import com.welrira.datamodel.GeoLocation;
import com.welrira.opengl.api.HazeVariantSource;

/**
 * A haze's location with the variant it is shown in.
 */
final class PositionedVariant implements HazeVariantSource {

	private final GeoLocation location;
	private final EHazeVariant variant;

	PositionedVariant(GeoLocation location, EHazeVariant variant) {
		this.location = location;
		this.variant = variant;
	}

	@Override
	public final GeoLocation getLocation() {
		return location;
	}

	@Override
	public final EHazeVariant getVariant() {
		return variant;
	}
}
