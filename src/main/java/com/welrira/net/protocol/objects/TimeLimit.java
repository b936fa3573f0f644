/*
 * Immutable limit of a number of minutes, with an optional DateRange window, read from and written
 * to a PropertyBag. Equality and hashing cover both fields and treat a null window as a value.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class TimeLimit implements PropertyBagProvider {

	public final int mins;
	public final DateRange timeWindow;

	public TimeLimit(int mins, DateRange timeWindow) {
		this.mins = mins;
		this.timeWindow = timeWindow;
	}

	/**
	 * A missing "time.window" bag leaves the window null.
	 */
	private TimeLimit(PropertyBag bag) {
		mins = bag.getInt("mins");
		final BagHolder timeWindowBag = bag.getBag("time.window");
		timeWindow = timeWindowBag != null ? new DateRange(timeWindowBag.getBag()) : null;
	}

	public static TimeLimit fromStorage(BagHolder holder) {
		return holder != null ? new TimeLimit(holder.getBag()) : null;
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putInt("mins", mins);
		bag.putBag("time.window", timeWindow);
		return bag;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mins;
		// A null window adds 0. For example, mins 30 with no window gives 31 * (31 + 30) = 1891.
		result = prime * result + ((timeWindow == null) ? 0 : timeWindow.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TimeLimit other = (TimeLimit) obj;
		if (mins != other.mins)
			return false;
		if (timeWindow == null) {
			if (other.timeWindow != null)
				return false;
		} else if (!timeWindow.equals(other.timeWindow))
			return false;
		return true;
	}

	@Override
	public final String toString() {
		// For example, a null window with 30 minutes prints "null (30)".
		return timeWindow + " (" + mins + ")";
	}
}
