/*
 * Holds the points, length and last gate id of a controlled road section, converted to and from a
 * property bag. empty() builds a placeholder with no points, zero length and gate id -1, and
 * isEmpty recognises it by length and point count. equals and hashCode use the same three fields,
 * which keeps them consistent for hashed collections.
 */
package com.welrira.net.protocol.objects;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.compact.PackedLandmarks;
import com.welrira.model.storage.PropertyBag;

public final class SectionControlAttributes implements PropertyBag.PropertyBagProvider {
	public final PackedLandmarks routePoints;
	public final Float length;
	public final Long lastGateId;

	private SectionControlAttributes(PackedLandmarks routePoints, Float length, Long lastGateId) {
		this.routePoints = routePoints;
		this.length = length;
		this.lastGateId = lastGateId;
	}

	/**
	 * route.pts is always wrapped in PackedLandmarks, so routePoints is non-null for equals,
	 * hashCode and isEmpty.
	 */
	public SectionControlAttributes(PropertyBag bag) {
		this.routePoints = new PackedLandmarks(bag.getBag("route.pts"));
		this.length = bag.getFloat("length");
		this.lastGateId = bag.getLong("last.gate.id");
	}

	@Override
	public final PropertyBag toBag() {
		final PropertyBag bag = new PropertyBag();
		bag.putBag("route.pts", this.routePoints);
		bag.putObject("length", this.length);
		bag.putObject("last.gate.id", this.lastGateId);
		return bag;
	}

	public static SectionControlAttributes empty() {
		return new SectionControlAttributes(new PackedLandmarks(new GeoLocation[0]), 0f, -1L);
	}

	/**
	 * Ignores lastGateId; length is unboxed in the comparison, so a null length throws here.
	 * Example: empty() gives 0f and zero landmarks, which returns true.
	 */
	public final boolean isEmpty() {
		return length == 0 && routePoints.landmarks.length == 0;
	}

	@Override
	public final String toString() {
		return String.format("SectionControlAttributes: l=%s, points=%s, outUd=%s", length, routePoints.landmarks.length, lastGateId);
	}
	
	@Override
	public final boolean equals(final Object other) {
		if (this == other) return true;
		if (!(other instanceof SectionControlAttributes)) return false;
		SectionControlAttributes scThat = (SectionControlAttributes) other;
		if (!this.routePoints.equals(scThat.routePoints)) return false;
		if (this.length != null ? !this.length.equals(scThat.length) : scThat.length != null) return false;
		if (this.lastGateId != null ? !this.lastGateId.equals(scThat.lastGateId) : scThat.lastGateId != null) return false;
		return true;
	}

	@Override
	public final int hashCode() {
		// Standard 31-multiplier combination in which null wrappers contribute 0, matching the
		// null handling in equals.
		int result = routePoints.hashCode();
		result = 31 * result + (length != null ? length.hashCode() : 0);
		result = 31 * result + (lastGateId != null ? lastGateId.hashCode() : 0);
		return result;
	}
}
