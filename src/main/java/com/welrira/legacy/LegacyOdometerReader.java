/*
 * Parses the version-1 nx.odometer file into Odometers. After the version, the file holds a
 * fixed-point total distance and then two DrivingStats records of four longs each, which makes 8 +
 * 2 × 32 = 72 bytes.
 */
package com.welrira.legacy;

import com.pellevio.fpmath.FixedPoint;
import com.welrira.net.protocol.objects.DrivingStats;
import com.welrira.net.protocol.objects.Odometers;

import java.io.DataInputStream;
import java.io.IOException;

final class LegacyOdometerReader implements LegacyReader<Odometers> {
	
	public LegacyOdometerReader() {}
	
	@Override
	public Odometers read(final DataInputStream input) throws IOException {
		final double totalDistance = FixedPoint.fptod(input.readLong());
		// Order matters: the first record becomes the motorcycle stats and the second the trip
		// stats.
		final DrivingStats motorcycle = readPosition(input);
		final DrivingStats trip = readPosition(input);
		return new Odometers(motorcycle, trip, totalDistance);
	}
	
	private static DrivingStats readPosition(final DataInputStream input) throws IOException {
		final double distance = FixedPoint.fptod(input.readLong());
		// Max speed is stored as fixed point and narrowed to float; moving and stopped times are
		// raw longs with no conversion.
		final float maxSpeed = (float) FixedPoint.fptod(input.readLong());
		final long movingTime = input.readLong();
		final long stoppedTime = input.readLong();
		return new DrivingStats(distance, maxSpeed, movingTime, stoppedTime);
	}

	@Override
	public String getFileName() {
		return "nx.odometer";
	}

	@Override
	public int getVersion() {
		return 1;
	}

}
