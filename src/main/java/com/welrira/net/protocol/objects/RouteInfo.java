/*
 * Describes one computed route: its waypoints, via point order, route type, timing, cost, fuel,
 * length and flags, either assembled by the field-by-field constructor or read from a property
 * bag. toBag writes every field back, and equals compares routes value by value, using content
 * comparison for the via order array. Apart from the public fields, hasNoWarnMessage is the only
 * query; the private details leave the object only through toBag and toString.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.GeoUtils;

import java.util.Arrays;

public final class RouteInfo implements PropertyBag.PropertyBagProvider {

	public final PointArray waypoints;
	
	public final int [] viaWaypointsOrder;
	
	public final int typeId;

	private final String description;

	public final Float length;

	public final long travelTime;

	private final Float cost;

	private final Float fuel;

	private final long freeFlowTravelTime;

	private final String provider;

	private final Boolean abroad;

	private final boolean ferry;

	public final String warnMessage;

	public RouteInfo(
			PointArray waypoints, int[] viaWaypointsOrder, int typeId, String description, long travelTime, long freeFlowTravelTime, 
			Float cost, Float length, Float fuel, String provider, Boolean abroad, String warnMessage, boolean ferry) {
		this.waypoints = waypoints;
		this.viaWaypointsOrder = viaWaypointsOrder;
		this.typeId = typeId;
		this.description = description;
		this.travelTime = travelTime;
		this.freeFlowTravelTime = freeFlowTravelTime;
		this.cost = cost;
		this.fuel = fuel;
		this.length = length;
		this.provider = provider;
		this.abroad = abroad;
		this.warnMessage = warnMessage;
		this.ferry = ferry;
	}

	/**
	 * travel.time and type.id are unboxed into primitives, so the bag must supply both, and
	 * waypoints are always wrapped in a new PointArray. ferry and free.flow.travel.time fall back
	 * to false and 0 when their lookup returns null, while cost, fuel, length and abroad keep a
	 * null.
	 */
	public RouteInfo(PropertyBag bag) {
		this.description = bag.getString("description");
		this.travelTime = bag.getLong("travel.time");
		this.waypoints = new PointArray(bag.getBag("waypoints"));
		this.viaWaypointsOrder = bag.getInts("via.order");
		this.typeId = bag.getInt("type.id");
		this.cost = bag.getFloat("cost");
		this.fuel = bag.getFloat("fuel");
		this.length = bag.getFloat("length");
		this.provider = bag.getString("provider");
		this.abroad = bag.getBoolean("abroad");
		this.warnMessage = bag.getString("warn.msg");
		this.ferry = bag.getBoolean("ferry") != null ? bag.getBoolean("ferry") : false;
		this.freeFlowTravelTime = bag.getLong("free.flow.travel.time") != null ? bag.getLong("free.flow.travel.time") : 0;
	}

	/**
	 * Puts free.flow.travel.time and ferry as primitives, so a bag built here always carries them
	 * and reading it back never relies on the constructor's defaults.
	 */
	@Override
	public final PropertyBag toBag() {
		final PropertyBag bag = new PropertyBag();
		
		bag.putBag("waypoints", waypoints);
		bag.putObject("via.order", viaWaypointsOrder);
		bag.putInt("type.id", typeId);
		bag.putObject("description", description);
		bag.putLong("travel.time", travelTime);
		bag.putLong("free.flow.travel.time", freeFlowTravelTime);
		bag.putObject("cost", cost);
		bag.putObject("fuel", fuel);
		bag.putObject("length", length);
		bag.putObject("provider", provider);
		bag.putObject("abroad", abroad);
		bag.putObject("warn.msg", warnMessage);
		bag.putBoolean("ferry", ferry);

		return bag;
		
	}

	/**
	 * freeFlowTravelTime is not printed, and the via order appears only when non-null, shown
	 * element by element through Arrays.toString.
	 */
	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("RouteInfo [waypoints=").append(waypoints);
		if(viaWaypointsOrder != null)
			sb.append(", viaWaypointsOrder=").append(Arrays.toString(viaWaypointsOrder));
		sb.append(", typeId=").append(typeId);
		sb.append(", description=").append(description);
		sb.append(", travelTime=").append(travelTime);
		sb.append(", cost=").append(cost);
		sb.append(", fuel=").append(fuel);
		sb.append(", length=").append(length);
		sb.append(", provider=").append(provider);
		sb.append(", abroad=").append(abroad);
		sb.append(", warnMessage=").append(warnMessage);
		sb.append(", hasFerry=").append(ferry);
		sb.append("]");
		return sb.toString();
	}

	public final boolean hasNoWarnMessage() {
		return warnMessage == null;
	}
	
	/**
	 * Two routes are equal when every listed field matches; Arrays.equals compares the via order
	 * element by element and treats two null arrays as equal. freeFlowTravelTime takes no part, so
	 * routes differing only there compare equal.
	 */
	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		if (obj instanceof RouteInfo) {
			RouteInfo other = (RouteInfo)obj;
			return 
			GeoUtils.equalsNullSafe(waypoints, other.waypoints) &&
			Arrays.equals(viaWaypointsOrder, other.viaWaypointsOrder) &&
			typeId == other.typeId &&
			GeoUtils.equalsNullSafe(description, other.description) &&
			travelTime == other.travelTime &&
			GeoUtils.equalsNullSafe(cost, other.cost) &&
			GeoUtils.equalsNullSafe(fuel, other.fuel) && 
			GeoUtils.equalsNullSafe(length, other.length) &&
			GeoUtils.equalsNullSafe(provider, other.provider) &&
			GeoUtils.equalsNullSafe(abroad, other.abroad) &&
			GeoUtils.equalsNullSafe(warnMessage, other.warnMessage) &&
			ferry == other.ferry;
		}
		return false;
	}

}
