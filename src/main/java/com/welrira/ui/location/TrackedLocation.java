/*
 * A snap context that also carries the location sample it was built from; the nested sample is an
 * immutable bundle of raw location info, snapped position, speed, course and an rsIndex.
 */
package com.welrira.ui.location;

import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.LocationInfo;

public final class TrackedLocation extends SnapContext {
	
	public LocationSample sample;

	@Override
	public final String toString() {
		// Prints only the sample and leaves out the inherited snap fields.
		return "data: " + this.sample;
	}

    public static final class LocationSample {
    	
    	public final LocationInfo info;
    	public final GeoLocation snapped;
    	public final float speed;
    	public final float course;
    	public final int rsIndex;
    	
    	public LocationSample(LocationInfo info, GeoLocation snapped, float speed, float course) {
    		// The four-argument form sets rsIndex to -1, the same value SnapContext uses for no
    		// index.
    		this(info, snapped, speed, course, -1);
    	}
    	
    	public LocationSample(LocationInfo info, GeoLocation snapped, float speed, float course, int rsIndex) {
    		this.info = info;
    		this.snapped = snapped;
    		this.speed = speed;
    		this.course = course;
    		this.rsIndex = rsIndex;
    	}

    	@Override
    	public final String toString() {
    		StringBuilder sb = new StringBuilder();
    		sb.append("original : ").append(this.info);
    		sb.append(", snapped: ").append(this.snapped);
    		sb.append(", speed: ").append(this.speed);
    		sb.append(", course: ").append(this.course);
    		sb.append(", rsIndex: ").append(this.rsIndex);
    		return sb.toString();
    	}
    	
    }

}
