package com.welrira.ui.model;

import com.welrira.net.protocol.objects.Warning;

/**
 * Tracks one warning by distance; cleared hides the target without dropping it, until a reset.
 */
public abstract class DistanceTrackedModel extends AbstractInfoModel {
	protected Warning target;

	protected boolean cleared;

	abstract void onChanged();

	public final Warning getTarget() {
		return cleared ? null : target;
	}

	public final boolean hasTarget() {
		return !cleared && target != null;
	}

	/**
	 * Only notifies when a target was actually held, so repeated resets cause no extra updates.
	 */
	private void reset() {
		if (target != null) {
			target = null;
			cleared = false;
			notifyObservers();
			onChanged();
		}
	}

	/**
	 * Marks the target cleared and notifies even if already cleared.
	 */
	public final void deactivate() {
		cleared = true;
		notifyObservers();
		onChanged();
	}

	/**
	 * Updates the tracked warning.
	 *
	 * @param newWarning - null clears the current warning
	 * @param distance - a negative value is the distance already travelled past the warning
	 * @return true if the current warning has been deactivated
	 */
	final boolean update(Warning newWarning, double distance, boolean newFixedDistance) {
		if (newWarning == null) {
			reset();
			return false;
		} else {
			// A different warning drops the old one first, which also undoes an earlier
			// deactivate.
			if (!newWarning.equals(target)) {
				reset();
			}
			if (distance >= 0) {
				if (accepts(newWarning, distance)) {
					target = newWarning;
					fixed = newFixedDistance;
					onTargetSet();
					notifyObservers();
				}
			} else {
				// Past the warning, the target is kept until the overshoot passes the alert
				// distance times 0.001, so 200 gives 0.2.
				double threshold = newWarning.getAlertDistance() * .001;
				if (Math.abs(distance) > threshold) {
					reset();
				}
				onOffset(-distance);
			}
			return cleared;
		}
	}

	protected abstract void onTargetSet();

	protected abstract void onOffset(double offset);

	protected abstract boolean accepts(Warning warning, double distance);

	boolean fixed;
}
