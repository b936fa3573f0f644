/*
 * Tracks distance with two DrivingStats odometers, one for the user and one for the trip, plus a
 * running total distance, and stores all three in a bag. Every public method is synchronized on
 * the instance. Updates such as addDistance therefore change the total and both odometers in one
 * step, and readers see a matching set. The two odometer objects are final and are changed in
 * place by reset and copyFrom, never replaced.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class Odometers implements PropertyBagProvider {

	private final DrivingStats userOdometer;
	private final DrivingStats tripOdometer;
	private double totalDistance;

	public Odometers(DrivingStats userOdometer, DrivingStats tripOdometer, double totalDistance) {
		// Both odometers must be present, because the update, reset and getter methods call into
		// them without a null check.
		if (userOdometer == null || tripOdometer == null) {
			throw new NullPointerException();
		}
		
		this.userOdometer = userOdometer;
		this.tripOdometer = tripOdometer;
		this.totalDistance = totalDistance;
	}

	public Odometers(PropertyBag bag) {
		this.userOdometer = DrivingStats.fromBag(bag.getBag("user.odometer"));
		this.tripOdometer = DrivingStats.fromBag(bag.getBag("trip.odometer"));
		
		Double totalDistance = bag.getDouble("total.distance");
		// A missing total reads as 0, so a bag without the key still loads.
		this.totalDistance = totalDistance != null ? totalDistance : 0;
	}

	@Override
	public synchronized final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putBag("user.odometer", userOdometer);
		bag.putBag("trip.odometer", tripOdometer);
		bag.putDouble("total.distance", totalDistance);
		return bag;
	}
	
	/**
	 * Copies values into this instance's own odometer objects rather than taking that instance's
	 * references.
	 */
	public synchronized void copyFrom(Odometers that) {
		this.userOdometer.copyFrom(that.userOdometer);
		this.tripOdometer.copyFrom(that.tripOdometer);
		this.totalDistance = that.totalDistance;
	}

	public synchronized double getTotalDistance() {
		return totalDistance;
	}

	public synchronized void resetUserOdometer() {
		userOdometer.reset();
	}

	public synchronized void resetTripOdometer() {
		tripOdometer.reset();
	}

	/**
	 * Unlike the two single resets, this also sets the total distance back to zero.
	 */
	public synchronized void resetAll() {
		totalDistance = 0;
		userOdometer.reset();
		tripOdometer.reset();
	}

	/**
	 * The speed goes to both odometers through updateTopSpeed. No distance is added.
	 */
	public synchronized void addElevation(float speed) {
		userOdometer.updateTopSpeed(speed);
		tripOdometer.updateTopSpeed(speed);
	}
	
	/**
	 * One segment updates the total and both odometers under one lock. Example: with a total of
	 * 10.0, addDistance(2.5, d, true) leaves 12.5, and each odometer gets the same 2.5 segment.
	 */
	public synchronized void addDistance(double distance, long movementDuration, boolean wasEffectivelyMoving) {
		totalDistance += distance;
		userOdometer.addSegment(distance, movementDuration, wasEffectivelyMoving);
		tripOdometer.addSegment(distance, movementDuration, wasEffectivelyMoving);
	}

	public synchronized double getUserDistance() {
		return userOdometer.distance;
	}

	public synchronized long getUserDuration() {
		return userOdometer.getTime(false);
	}
	
	/**
	 * Passes false for the unsmoothed average, while getUserSpeedSmoothed passes true.
	 */
	public synchronized float getUserSpeed() {
		return userOdometer.getAverageSpeed(false);
	}
	
	public synchronized float getUserSpeedSmoothed() {
		return userOdometer.getAverageSpeed(true);
	}

	public synchronized float getUserMaxSpeed() {
		return userOdometer.topSpeed;
	}
}
