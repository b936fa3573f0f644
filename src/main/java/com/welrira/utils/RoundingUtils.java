/*
 * Rounds distances to a step that grows with their size and picks metre or kilometre for display.
 */
package com.welrira.utils;

public final class RoundingUtils
{
	public static double roundDistance(double distance)
	{
		// Up to 500 rounds to 10, up to 3000 to 100, beyond that to 1000: 1234 gives 1200, 3456
		// gives 3000.
		if (distance <= 500)
		{
			return roundTo(distance, 10.);
		}
		else if (distance <= 3000)
		{
			return roundTo(distance, 100.);
		}

		return roundTo(distance, 1000.);
	}

	public static RoundingUtils.TripLengthUnit tripLengthUnitFor(double distance)
	{
		RoundingUtils.TripLengthUnit distanceUnit;
		// Strictly greater, so exactly 1000 stays METRE.
		if (Double.compare(distance, 1000.) > 0)
		{
			distanceUnit = TripLengthUnit.KILOMETRE;
		}
		else
		{
			distanceUnit = TripLengthUnit.METRE;
		}
		return distanceUnit;
	}

	public static double roundTo(double value, final double rounding)
	{
		// Math.round rounds halves up: 25 at step 10 gives 30, −25 gives −20.
		return Math.round(value / rounding) * rounding;
	}

	public enum TripLengthUnit
	{
		METRE("m"),
		KILOMETRE("km"),
		;

		private final String symbol;

		TripLengthUnit(String symbol)
		{
			this.symbol = symbol;
		}
	}
}
