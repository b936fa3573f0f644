/*
 * Supplies a private float threshold, 0.0 by default, as its value.
 */
package com.welrira.tilerender;

import com.welrira.j.contracts.FloatSupplier;

public final class FloatThreshold implements FloatSupplier
{
	private float threshold;

	@Override
	public final float getValue()
	{
		return this.threshold;
	}
}
