package com.welrira.net.protocol.objects;

/**
 * A point together with the text that describes it on the map.
 */
public final class PointDescription {
	public final Waypoint point;
	private final String label;

	public PointDescription(Waypoint point, String label) {
		this.point = point;
		this.label = label;
	}

	public final String getLabel() {
		return this.label;
	}
}
