/*
 * Stores an array of GeoLocation points and serialises them into a PropertyBag as a point count, a
 * precision byte and a packed byte array. Packing converts each point to fixed point, drops its
 * low precision bits, and writes signed varint deltas of latitude and longitude from the previous
 * point. Reading goes through VarintCodec.readPoints with the stored count and precision.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.LandmarkSet;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import java.io.ByteArrayOutputStream;

public final class PackedLandmarks implements LandmarkSet, PropertyBagProvider {
	public final GeoLocation[] landmarks;
	private final byte precision;

	public PackedLandmarks(GeoLocation[] landmarks) {
		// Points built in memory always use precision 5, which is the shift applied when they are
		// packed.
		this.precision = 5;
		this.landmarks = landmarks;
	}

	public PackedLandmarks(PropertyBag bag) {
		this.precision = bag.getByte("precision");
		this.landmarks = VarintCodec.readPoints(bag.getInt("#landmarks"), precision, bag.getBytes("packed.data"));
	}

	@Override
	public PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putInt("#landmarks", this.landmarks.length);
		bag.putByte("precision", this.precision);

		GeoLocation[] landmarks = this.landmarks;
		
		final byte precision = this.precision;
		
		// The precision is used as a right-shift count on an int, so only 0 to 31 are accepted;
		// anything else makes toBag throw IllegalArgumentException.
		if(precision < 0 || 31 < precision)
			throw new IllegalArgumentException();
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		// coordinates are written as deltas from the previous point
		long lat = 0, lon = 0;
		for (int i = 0; i < landmarks.length; ++i) {
			final FixedPointLocation point = FixedPointLocation.fromLocation(landmarks[i]);
			// Shifting by precision drops low bits, so with precision 5 a fixed-point latitude of
			// 1000 becomes 31.
			final int nlat = point.latitude >> precision;
			final int nlon = point.longitude >> precision;
			
			// The first point's delta is taken from 0; quantised points (2, 3) then (4, 3) are
			// written as 2, 3, 2, 0.
			VarintCodec.writeSignedVarint(nlat - lat, os);
			VarintCodec.writeSignedVarint(nlon - lon, os);
			
			lat = nlat;
			lon = nlon;
		}

		bag.putObject("packed.data", os.toByteArray());
		
		return bag;
	}
	
	@Override
	public GeoLocation get(int i) {
		return this.landmarks[i];
	}

	@Override
	public int size() {
		return this.landmarks.length;
	}

	@Override
	public String toString() {
		return "{precision=" + precision + ", landmarks_size=" + landmarks.length + "}";
	}
}
