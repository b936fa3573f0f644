/*
 * Identifies a tile by a level from 1 to 16 and a 32-bit code. The upper half of the code holds
 * the top bits of a fixed-point latitude and the lower half the top bits of a fixed-point
 * longitude, with the bits below the level cleared. The constructors check both values, tileOfGeo
 * truncates a fixed-point location to a code, and boundsOf, getCorner and the degree getters
 * expand a code back into fixed-point coordinates. Equality and hashing use code and level.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class TileId implements PropertyBagProvider {
	public final int code;
	public final byte level;

	public TileId(int code, byte level) {
		checkLevel(level);
		// mask covers the low 16−level bits of each half; e.g. at level 4 the mask is 0x0FFF, so
		// the code must be zero in 0x0FFF0FFF, while at level 16 any code is allowed.
		int mask = (1 << (16 - level)) - 1;
		if (((mask | (mask << 16)) & code) != 0) {
			throw new IllegalArgumentException(
					"TileIdentifier code (" + code + ")"
					+ "beyond the scope of"
					+ " level(" + level + ")");
		}

		this.code = code;
		this.level = level;
	}

	public static void checkLevel(byte level) {
		if (level <= 0 || 16 < level) {
			throw new IllegalArgumentException(
					"TileIdentifier level (" + level + ")"
					+ " beyond the range");
		}
	}

	public TileId(PropertyBag bag) {
		this(bag.getInt("code"), bag.getByte("level"));
	}

	@Override public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putInt("code", code);
		bag.putByte("level", level);

		return bag;
	}

	@Override public final int hashCode() {
		return (code + 31) * 31 + level;
	}

	@Override public final boolean equals(Object o) {
		boolean equal = this == o;
		if (!equal && o instanceof TileId) {
			TileId rhs = (TileId) o;
			equal = code == rhs.code
					&& level == rhs.level;
		}

		return equal;
	}

	public final PointPair boundsOf(boolean outside) {
		// A tile spans 2^(32−level) fixed-point units on each axis, e.g. 65536 at level 16; the
		// max values are inclusive.
		int minX = (code & 0xFFFF0000);
		int minY = (code << 16);
		int maxX = minX + (1 << (32 - level)) - 1;
		int maxY = minY + (1 << (32 - level)) - 1;
		if (outside) {
			// outside moves each max onto the next tile's min, except at Integer.MAX_VALUE, where
			// adding one would wrap to Integer.MIN_VALUE.
			if (maxX != Integer.MAX_VALUE) ++maxX;
			if (maxY != Integer.MAX_VALUE) ++maxY;
		}

		return new PointPair(FixedPointLocation.of(minX, minY), FixedPointLocation.of(maxX, maxY));
	}

	public final double getLatitude() {
		return FixedPointLocation.latitudeToDegrees(code & 0xFFFF0000);
	}

	public final double getLongitude() {
		return FixedPointLocation.longitudeToDegrees(code << 16);
	}

	public final FixedPointLocation getCorner() {
		int latitude = (code & 0xFFFF0000);
		int longitude = (code << 16);
		return FixedPointLocation.of(latitude, longitude);
	}

	public static TileId tileOfPoint(byte level, GeoLocation point) {
		return tileOfGeo(level, FixedPointLocation.fromLocation(point));
	}

	public static TileId tileOfGeo(byte level, FixedPointLocation pointFixed) {
		checkLevel(level);
		int sh = 16 - level;
		int mask = ~((1 << sh) - 1);
		// Example at level 4: sh=12; latitude 0x12345678 gives 0x1234, masked to 0x1000 and
		// shifted to 0x10000000; longitude 0x9ABCDEF0 gives 0x9000, so the code is 0x10009000.
		return new TileId(((pointFixed.latitude >> 16) & mask) << 16 | (mask & (pointFixed.longitude >> 16) & 0xFFFF), level);
	}

	@Override public final String toString() {
		return "Tile" + boundsOf(false) + '@' + level;
	}
}
