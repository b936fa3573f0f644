/*
 * Pads a step out to a minimum: setValue compares the reported value with the supplied threshold,
 * and when it falls short it sleeps for the gap, converted by the DistanceIndex into a millisecond
 * and nanosecond pair. Values at or above the threshold return at once.
 */
package com.welrira.tilerender;

import android.support.v4.util.Pair;

import com.welrira.j.contracts.DistanceIndex;
import com.welrira.j.contracts.FloatConsumer;
import com.welrira.j.contracts.FloatSupplier;
import com.welrira.j.platform.api.ThreadApi;

public final class FrameThrottle implements FloatConsumer
{
	private final ThreadApi waiter;
	private final DistanceIndex converter;
	private final FloatSupplier threshold;

	public FrameThrottle(DistanceIndex index, FloatSupplier threshold, ThreadApi waiter)
	{
		this.converter = index;
		this.threshold = threshold;
		this.waiter = waiter;
	}

	@Override
	public final void setValue(float value)
	{
		float threshold = this.threshold.getValue();

		// wait for the rest of the threshold
		if (value < threshold)
		{
			// Example: a threshold of 0.016 and a value of 0.010 leave a gap of 0.006, which a
			// seconds-based converter turns into about (6, 0).
			Pair<Long, Integer> pair = this.converter.findPosition(threshold - value);
	
			try
			{
				this.waiter.sleep(pair.first, pair.second);
			}
			catch (InterruptedException ignored)
			{
			}
		}
	}
}
