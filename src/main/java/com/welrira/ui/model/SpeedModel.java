/*
 * Holds the current speed, its LaneGuidance data and a validity flag. Speed starts as NaN, and
 * setSpeed replaces all three and always notifies.
 */
package com.welrira.ui.model;

import com.welrira.net.protocol.objects.LaneGuidance;

public final class SpeedModel extends InfoModel {
	float speed = Float.NaN;
	LaneGuidance speedData;
	boolean valid;

	public final void setSpeed(LaneGuidance newCurrentSpeed, float speed, boolean valid) {
		speedData = newCurrentSpeed;
		this.speed = speed;
		this.valid = valid;
		notifyObservers();
	}
}
