/*
 * Holds a fixed array of detected activity entries plus an optional timestamp. In a bag, the
 * entries are kept as a list under "detected.activities" and the timestamp as epoch milliseconds
 * under "timestamp". The no-arg constructor gives an empty array and no timestamp.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

import java.util.Date;

public final class DetectedActivities extends FixedArrayCollection<DetectedActivityEntry> {

	public final Date timestamp;

	public DetectedActivities() {
		this(new DetectedActivityEntry[0], null);
	}

	public DetectedActivities(DetectedActivityEntry[] detectedActivities, Date timestamp) {
		super(detectedActivities);
		this.timestamp = timestamp;
	}

	/**
	 * The "timestamp" key is checked first. A bag without it then yields a null Date instead of
	 * calling getLong on a missing key.
	 */
	private DetectedActivities(PropertyBag bag) {
		this(
			DetectedActivityEntry.parseAll(bag.getBags("detected.activities")),
			bag.containsKey("timestamp") ? new Date(bag.getLong("timestamp")) : null);
	}

	public static DetectedActivities fromStorage(BagHolder holder) {
		return holder != null ? new DetectedActivities(holder.getBag()) : null;
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = writeItems(new PropertyBag(), "detected.activities");
		// Skipping a null timestamp leaves the key out of the bag. The bag constructor reads that
		// back as null, so the round trip holds.
		if (timestamp != null) {
			bag.putLong("timestamp", timestamp.getTime());
		}

		return bag;
	}
}
