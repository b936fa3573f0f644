/*
 * Immutable record of a section a location was snapped to, holding progress, passing time,
 * distance passed, entry warning, exit gateway id and a flag; its ordering puts the latest passage
 * first.
 */
package com.welrira.ui.location;

import android.support.annotation.NonNull;

import com.welrira.net.protocol.objects.Warning;

public final class SnappedSection implements Comparable {
	
	public final float progress;
	/** chwila przejścia */
	final long timestamp;
	/** dystans pokonany */
	final double passed;
	public final Warning inGateway;
	private final Long outGatewayId;
	public final boolean warningAlong;
	
	@Override
	public final int compareTo(@NonNull Object another) {
		// Each key sorts in descending order: a later timestamp comes first, then a larger passed
		// distance, then a larger progress, so timestamps 200 and 100 give 200 before 100; an
		// argument that is not a SnappedSection throws ClassCastException.
		SnappedSection other = (SnappedSection) another;
		if (other.timestamp != this.timestamp) {
			return other.timestamp < this.timestamp ? -1 : 1;
		}
		int c = Double.compare(other.passed, this.passed);
		if (c != 0) {
			return c;
		}
		return Float.compare(other.progress, this.progress);
	}

	public SnappedSection(float progress, long timestamp, double passed, Warning inGateway, Long outGatewayId, boolean warningAlong) {
		this.progress = progress;
		this.timestamp = timestamp;
		this.passed = passed;
		this.inGateway = inGateway;
		this.outGatewayId = outGatewayId; 
		this.warningAlong = warningAlong;
	}
	
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SnappedSectionControl ");
        sb.append("{progress=").append(this.progress);
        sb.append(", timestamp=").append(this.timestamp);
        sb.append(", passed=").append(this.passed);
        sb.append(", inGateway=").append(this.inGateway);
        sb.append(", outGatewayId=").append(this.outGatewayId);
        sb.append(", warningAlong=").append(this.warningAlong);
        sb.append("}");
        return sb.toString();
	}

}
