/*
 * Records which route features to avoid: tolls, ferries and live trips, plus an optional
 * RoadWidths value named fuel. The class implements RouteSettings and has value-based equals and
 * hashCode, so two instances with the same four settings compare equal.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;

public final class RouteAvoidances implements RouteSettings {
	public final boolean toll;
	public final boolean ferry;
	public final RoadWidths fuel;
	public final boolean liveTrips;

	public RouteAvoidances(boolean toll, boolean ferry, RoadWidths fuel, boolean liveTrips) {
		this.toll = toll;
		this.ferry = ferry;
		this.fuel = fuel;
		this.liveTrips = liveTrips;
	}

	public RouteAvoidances(PropertyBag bag) {
		this.toll = bag.getBoolean("toll");
		this.ferry = bag.getBoolean("ferry");

		// Fuel is null when the key is absent. equals and hashCode treat a null fuel as a value of
		// its own.
		if (bag.containsKey("fuel")) {
			this.fuel = new RoadWidths(bag.getBag("fuel"));
		} else {
			this.fuel = null;
		}

		// A bag without "live.trips" gives false.
		if (bag.containsKey("live.trips")) {
			this.liveTrips = bag.getBoolean("live.trips");
		} else {
			this.liveTrips = false;
		}
	}

	@Override
	public PropertyBag toBag() {
		PropertyBag b = new PropertyBag();
		b.putBoolean("toll", toll);
		b.putBoolean("ferry", ferry);
		b.putBag("fuel", fuel);
		b.putBoolean("live.trips", liveTrips);
		return b;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RouteAvoidances that = (RouteAvoidances) o;

		if (toll != that.toll) return false;
		if (ferry != that.ferry) return false;
		if (liveTrips != that.liveTrips) return false;
		return fuel != null ? fuel.equals(that.fuel) : that.fuel == null;
	}

	@Override
	public int hashCode() {
		// Mixes the same four fields that equals compares, with multiplier 31, so equal objects
		// give equal hashes. Example: toll true, ferry false, fuel null and liveTrips true give
		// ((1*31+0)*31+0)*31+1 = 29792.
		int result = (toll ? 1 : 0);
		result = 31 * result + (ferry ? 1 : 0);
		result = 31 * result + (fuel != null ? fuel.hashCode() : 0);
		result = 31 * result + (liveTrips ? 1 : 0);
		return result;
	}
}
