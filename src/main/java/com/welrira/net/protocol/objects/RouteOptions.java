/*
 * Holds route search preferences: an arrival flag, flags to avoid changes and buses, lines to
 * avoid or prefer, and a mode number. It is built either from explicit values or from a property
 * bag, written back with toBag, and compared field by field in equals. Boxed types let any option
 * be null, meaning unset.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.GeoUtils;

public final class RouteOptions implements RouteSettings {

	public final Boolean arrival;
	public final Boolean avoidChanges;
	public final Boolean avoidBuses;
	public final String avoidLines;
	public final String preferLines;
	public final Integer mode;
	
	/**
	 * Any argument may be null; equals and isArrival both handle null fields.
	 */
	public RouteOptions(final Boolean arrival, final Boolean avoidChanges, final Boolean avoidBuses, final String avoidLines, final String preferLines, final Integer mode) {
		this.arrival = arrival;
		this.avoidChanges = avoidChanges;
		this.avoidBuses = avoidBuses;
		this.avoidLines = avoidLines;
		this.preferLines = preferLines;
		this.mode = mode;
		
	}
	
    /**
     * Keys here mirror toBag; for example, avoidChanges is read from and written to
     * "avoid.changes".
     */
    public RouteOptions(PropertyBag bag) {
    	this.arrival = bag.getBoolean("arrival");
    	this.avoidChanges = bag.getBoolean("avoid.changes");
    	this.avoidBuses = bag.getBoolean("avoid.buses");
    	this.avoidLines = bag.getString("avoid.lines");
    	this.preferLines = bag.getString("prefer.lines");
    	this.mode = bag.getInt("mode");
    }

    // a missing value counts as false
    public final boolean isArrival() {
    	return arrival != null && arrival;
    }
    
    @Override
    public PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putObject("arrival", arrival);
        bag.putObject("avoid.changes", avoidChanges);
        bag.putObject("avoid.buses", avoidBuses);
        bag.putObject("avoid.lines", avoidLines);
        bag.putObject("prefer.lines", preferLines);
        bag.putObject("mode", mode);
        return bag;
        
    }
    
    /**
     * Accepts any RouteOptions through instanceof; because the class is final, that matches only
     * this class. Each field is compared with GeoUtils.equalsNullSafe, and the first mismatch
     * returns false.
     */
    @Override
    public final boolean equals(final Object obj) {
    	
    	if (this == obj) {
			return true;
		}
		
		if (obj == null || !(obj instanceof RouteOptions)) {
			return false;
		}
		
		final RouteOptions routeOptionsObj = (RouteOptions) obj;
		// Checks run in field order. For example, two options that differ only in mode pass the
		// first five checks and fail at the last.
		if ( !(GeoUtils.equalsNullSafe(arrival, routeOptionsObj.arrival))) {
			return false;
		} else if ( ! (GeoUtils.equalsNullSafe(this.avoidChanges, routeOptionsObj.avoidChanges))) {
			return false;
		} else if ( ! (GeoUtils.equalsNullSafe(this.avoidBuses, routeOptionsObj.avoidBuses))) {
			return false;
		} else if ( ! (GeoUtils.equalsNullSafe(this.avoidLines, routeOptionsObj.avoidLines))) {
			return false;
		} else if ( ! (GeoUtils.equalsNullSafe(this.preferLines, routeOptionsObj.preferLines))) {
			return false;
		} else if ( ! (GeoUtils.equalsNullSafe(this.mode, routeOptionsObj.mode))) {
			return false;
		}
		
		return true;
    }

}
