/*
 * Converts nanosecond times to float seconds, and splits seconds into the millisecond and
 * extra-nanosecond pair a sleep call takes.
 */
package com.welrira.tilerender;

import android.support.v4.util.Pair;

import com.welrira.j.contracts.DistanceIndex;

public final class FloatTimeConverter implements DistanceIndex
{
	@Override
	public final float getOffset(long time)
	{
		return (float) time / 1000000000.0f;
	}

	@Override
	public final Pair<Long, Integer> findPosition(float distance)
	{
		// Example: 0.0125 s is 12.5 ms, giving about (12, 500000).
		float millis = distance * 1000.0f;
		long seconds = (long) millis;
		int nanos = (int) ((millis - (float) seconds) * 1000000.0f);
		return Pair.create(seconds, nanos);
	}

}
