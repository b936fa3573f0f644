/*
 * Wraps a millisecond timestamp and writes it into a bag as a long under "last.timestamp".
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

import java.util.Date;

public final class TimestampProperties implements PropertyBagProvider {

	private final Date timestamp;

	public TimestampProperties(long timestamp) {
		// The long is read as milliseconds since the epoch, as java.util.Date defines it, and
		// toBag writes back that same number.
		this.timestamp = new Date(timestamp);
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();

		if(timestamp != null) {
			bag.putLong("last.timestamp", timestamp.getTime());
		}

		return bag;
	}
}
