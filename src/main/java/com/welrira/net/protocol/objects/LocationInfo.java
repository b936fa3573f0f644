/*
 * Carries one location fix, made of a position, speed, course, accuracy figures, two times and the
 * source provider, and converts it to and from a PropertyBag. The bag constructor and toBag share
 * keys: location is a long from FixedPointLocation.toKey, dates are epoch milliseconds and the
 * provider is its enum name. Every field except location is skipped by toBag when null.
 * fromStorage wraps the bag constructor for a possibly null holder, and getAccuracy derives one
 * accuracy figure from accuracy, provider and the older precision field through applyProvider.
 */
package com.welrira.net.protocol.objects;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.utils.GeoUtils;
import java.util.Arrays;
import java.util.Date;

public final class LocationInfo implements PropertyBagProvider {
	public enum Provider {
		GPS, GPS_MOCK, GPS_UNKNOWN, NETWORK, FUSED, ENFORCED_FUSED, UNKNOWN;
		
		/**
		 * A name that matches no constant maps to UNKNOWN instead of letting valueOf's
		 * IllegalArgumentException escape. A null string still makes valueOf throw
		 * NullPointerException, which is not caught.
		 */
		public final static LocationInfo.Provider parse(String str) {
			try {
				return LocationInfo.Provider.valueOf(str);
			} catch (IllegalArgumentException e) {
				return UNKNOWN;
			}
		}
		
		/**
		 * Groups the providers the same way applyProvider does: the three GPS variants and
		 * ENFORCED_FUSED are GPS, while NETWORK, FUSED and UNKNOWN are not.
		 */
		public final boolean isGps() {
			switch (this) {
				case GPS:
				case GPS_MOCK:
				case GPS_UNKNOWN:
				case ENFORCED_FUSED:
					return true;
				default:
					return false;
			}
		}
	}
	
	public final FixedPointLocation location;
	public final Float speed;
	public final Float course;
	
	@Deprecated
	private final Float precision;
	@Deprecated
	private final Date timestamp;

	public final Float accuracy;
	
    public final Date realTime;
    public final Date gpsTime;
    public final LocationInfo.Provider provider;
	
	public LocationInfo(
			FixedPointLocation location,
			Float speed,
			Float course,
			Float precision,
			Date timestamp,
			Float accuracy,
			
			Date realTime,
			Date gpsTime,
			LocationInfo.Provider provider) {
		
		this.location = location;
		this.speed = speed;
		this.course = course;
		this.precision = precision;
		this.timestamp = timestamp;
		this.accuracy = accuracy;
		
		this.realTime = realTime;
		this.gpsTime = gpsTime;
		this.provider = provider;
	}
	
	/**
	 * The timestamp, the two times and the provider are read only after a containsKey check,
	 * because each needs a Date or a parse step. A missing key leaves that field null.
	 */
	public LocationInfo(PropertyBag data) {
		this.location = FixedPointLocation.fromKey(data.getLong("location"));
		this.speed = data.getFloat("speed");
		this.course = data.getFloat("course");
		this.precision = data.getFloat("precision");
		this.timestamp = data.containsKey("timestamp") ? new Date(data.getLong("timestamp")) : null;
		this.accuracy = data.getFloat("accuracy");
		
		this.realTime = data.containsKey("real.time") ? new Date(data.getLong("real.time")) : null;
		this.gpsTime = data.containsKey("gps.time") ? new Date(data.getLong("gps.time")) : null;
		this.provider = data.containsKey("provider") ? LocationInfo.Provider.parse(data.getString("provider")) : null;
	}

	public final static LocationInfo fromStorage(BagHolder holder) {
		return holder != null ? new LocationInfo(holder.getBag()) : null;
	}
	
	/**
	 * Treats speed as metres per second and multiplies by 3.6. For example, 10 m/s gives 36.0
	 * km/h, and a null speed stays null.
	 */
	public final Float speedKmh() {
		return speed != null ? speed * 3.6f : null;
	}
	
	@Deprecated
	public final Float getAccuracy() {
		// Three cases. With accuracy set and provider null, the accuracy is returned as is. With
		// both set, the accuracy goes through applyProvider, so 12.5 from NETWORK stays 12.5 but
		// from GPS becomes null. With no accuracy, precision is returned.
		final boolean accuracyDefined = this.accuracy != null;
		if (accuracyDefined && this.provider == null) return this.accuracy;
		return accuracyDefined ? applyProvider(this.accuracy, this.provider) : this.precision;
	}
	
	public final static Float applyProvider(Float est, LocationInfo.Provider prov) {
		// GPS-type providers discard the estimate, while NETWORK, FUSED and UNKNOWN keep it
		// unchanged. The positive-infinity default is reached only by a constant not listed, and
		// all seven current ones are listed. A null prov throws NullPointerException at the
		// switch, which is why getAccuracy checks provider first.
		switch (prov) {
			case GPS:
			case GPS_MOCK:
			case GPS_UNKNOWN:
			case ENFORCED_FUSED:
				est = null;
				break;
			case NETWORK:
			case FUSED:
			case UNKNOWN:
				break;
			default:
				est = Float.POSITIVE_INFINITY;
		}
		
		return est;
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		// Location is written without a null check, so toBag requires a non-null location.
		bag.putLong("location", location.toKey());
		if (speed != null) bag.putFloat("speed", speed);
		if (course != null) bag.putFloat("course", course);
		if (precision != null) bag.putFloat("precision", precision);
		if (timestamp != null) bag.putLong("timestamp", timestamp.getTime());
		if (accuracy != null) bag.putObject("accuracy", accuracy);
		
		if(realTime != null) bag.putLong("real.time", realTime.getTime());
		if(gpsTime != null) bag.putLong("gps.time", gpsTime.getTime());
		if(provider != null) bag.putObject("provider", provider.name());
		
		return bag;
	}
	
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("LocationInfo").append(" [");
		builder.append("l=").append(location).append(';');
		builder.append("s=").append(speed).append(';');
		builder.append("c=").append(course).append(';');
		
		builder.append("p=").append(precision).append(';');
		builder.append("t=").append(timestamp).append(';');
		builder.append("a=").append(accuracy).append(';');
		
		builder.append("rt=").append(realTime).append(';');
		builder.append("gt=").append(gpsTime).append(';');
		builder.append("pr=").append(provider);

		builder.append(']');
		return builder.toString();
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (!(obj instanceof LocationInfo)) {
			return false;
		}
		
		LocationInfo rhs = (LocationInfo) obj;
		// Compares all nine fields, with two nulls counting as equal.
		return GeoUtils.equalsNullSafe(location, rhs.location) &&
			GeoUtils.equalsNullSafe(speed, rhs.speed) &&
			GeoUtils.equalsNullSafe(course, rhs.course) &&
			GeoUtils.equalsNullSafe(precision, rhs.precision) &&
			GeoUtils.equalsNullSafe(timestamp, rhs.timestamp) &&
			GeoUtils.equalsNullSafe(realTime, rhs.realTime) &&
			GeoUtils.equalsNullSafe(gpsTime, rhs.gpsTime) &&
			GeoUtils.equalsNullSafe(provider, rhs.provider) &&
			GeoUtils.equalsNullSafe(accuracy, rhs.accuracy);
	}

	@Override
	public final int hashCode() {
		// Location is not hashed, although equals compares it. Equal objects still get equal
		// hashes, because every hashed field is also compared by equals.
		return Arrays.hashCode(new Object[] { speed, course, precision, timestamp, realTime, gpsTime, provider, accuracy });
	}
}
