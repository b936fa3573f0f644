/*
 * Adapts nullable boxed values to TimestampedValue and gives 0 for either missing one. The
 * timestamp counts from startTime and is divided by 1000 with truncation, so 5999 after start
 * gives 5.
 */
package com.welrira.opengl;

import com.welrira.opengl.api.TimestampedValue;

public final class HazeTimeInfo implements TimestampedValue {

	private final Long timestamp;
	private final Double value;
	private final long startTime;
	
	public HazeTimeInfo(Double value, Long timestamp, long startTime) {
		this.value = value;
		this.timestamp = timestamp;
		this.startTime = startTime;
	}
	
	@Override
	public final double getValue() {
		return value != null ? value.doubleValue() : 0.0;
	}

	@Override
	public final long getTimestamp() {
		return timestamp != null ? (timestamp.longValue() - startTime) / 1000 : 0;
	}
}
