/*
 * Mutable route-planner waypoint that holds a free-text query or a resolved FavoriteLocation, plus
 * an optional TimeLimit, and travels across Android Parcels. Setting a non-null location clears
 * the query, and the display name prefers the location over the query. A waypoint with neither a
 * location nor a non-blank query counts as unresolved.
 */
package com.welrira.ui.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.TimeLimit;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;
import com.welrira.utils.GeoUtils;

public class PlannerWaypoint implements Parcelable {

	public String query;
	public FavoriteLocation gpsPoint;
	public TimeLimit savedPoint;

	/**
	 * Empty waypoint with query, location and time limit all null.
	 */
	public PlannerWaypoint() {
		this(null, null);
	}

	public PlannerWaypoint(FavoriteLocation gpsPoint, TimeLimit savedPoint) {
		this.query = null;
		this.gpsPoint = gpsPoint;
		this.savedPoint = savedPoint;
	}

	/**
	 * The order query, location, time limit must match the private Parcel constructor; both
	 * objects go through DataChunkParcelable.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(query);

        out.writeParcelable(DataChunkParcelable.fromBuilder(gpsPoint), flags);
        out.writeParcelable(DataChunkParcelable.fromBuilder(savedPoint), flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Clears the query only for a non-null location. Passing null drops the location but leaves
	 * any query as it was.
	 */
	public final void setGpsPoint(FavoriteLocation gpsPoint) {
		if (gpsPoint != null)
			query = null;
		this.gpsPoint = gpsPoint;
	}

	public final boolean hasGpsPoint() {
		return gpsPoint != null;
	}

	/**
	 * May return null when there is neither a location nor a query.
	 */
	public final String getDisplayName() {
		return gpsPoint != null ? gpsPoint.getDescription() : query;
	}

	@Override public String toString() {
		return String.format("q:%s gps:%s", query, gpsPoint == null ? "null" : gpsPoint.getText());
	}

	public static final Creator<PlannerWaypoint> CREATOR = new Creator<PlannerWaypoint>() {

		@Override public final PlannerWaypoint createFromParcel(Parcel source) {
            return new PlannerWaypoint(source);
        }

		@Override public final PlannerWaypoint[] newArray(int size) {
            return new PlannerWaypoint[size];
        }
    };

	private PlannerWaypoint(Parcel in) {
		query = in.readString();

        gpsPoint = FavoriteLocation.fromStorage(DataChunkParcelable.readFromParcel(in));
        savedPoint = TimeLimit.fromStorage(DataChunkParcelable.readFromParcel(in));
	}

	/**
	 * Needs both a missing location and a query that Formatter.isBlank reports as blank; a
	 * non-blank query alone keeps the waypoint resolved.
	 */
	public final boolean isUnresolved() {
		return gpsPoint == null && Formatter.isBlank((CharSequence) query);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a PlannerWaypoint;
		// all three fields are then compared null-safely.
		if (getClass() != obj.getClass())
			return false;
		if (obj instanceof PlannerWaypoint) {
			PlannerWaypoint that = (PlannerWaypoint) obj;
			return GeoUtils.equalsNullSafe(this.query, that.query) &&
					GeoUtils.equalsNullSafe(this.gpsPoint, that.gpsPoint) &&
					GeoUtils.equalsNullSafe(this.savedPoint, that.savedPoint);

		}
		return false;
	}

}
