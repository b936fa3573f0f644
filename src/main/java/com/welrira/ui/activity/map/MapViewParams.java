/*
 * Bundles a zoom level, a location and a mode integer for opening the map, and carries them
 * through a Parcel. The fields are written as float, then location wrapped in DataChunkParcelable,
 * then int, and the Parcel constructor reads them back in the same order. equals matches two
 * instances only when all three fields match.
 */
package com.welrira.ui.activity.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.GeoUtils;

public class MapViewParams implements Parcelable {
	final float zoom;
	public final Waypoint location;
	public final int mode;

	MapViewParams(final float zoom, final Waypoint location, final int mode) {
		this.zoom = zoom;
		this.location = location;
		this.mode = mode;
	}

	protected MapViewParams(final Parcel in) {
		zoom = in.readFloat();
		// The location comes back through a DataChunkParcelable, which is turned into a Waypoint
		// by Waypoint.fromStorage.
		this.location = Waypoint.fromStorage(DataChunkParcelable.readFromParcel(in));
		mode = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeFloat(zoom);
		// Waypoint is not written directly; DataChunkParcelable.fromBuilder wraps it before
		// writing.
		dest.writeParcelable(DataChunkParcelable.fromBuilder(location), flags);
		dest.writeInt(mode);
	}

	public static final Parcelable.Creator<MapViewParams> CREATOR = new Parcelable.Creator<MapViewParams>() {
		@Override
		public MapViewParams createFromParcel(final Parcel in) {
			return new MapViewParams(in);
		}

		@Override
		public MapViewParams[] newArray(final int size) {
			return new MapViewParams[size];
		}
	};

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		} else if (o == null) {
			return false;
		} else if (!(o instanceof MapViewParams)) {
			return false;
		} else {
			final MapViewParams p = (MapViewParams) o;
			// Zoom is compared exactly with !=, so 1.0f equals 1.0f but NaN never matches;
			// location uses GeoUtils.equalsNullSafe.
			return zoom != p.zoom ? false : (!GeoUtils.equalsNullSafe(location, p.location) ? false : (mode == p.mode));
		}
	}
}
