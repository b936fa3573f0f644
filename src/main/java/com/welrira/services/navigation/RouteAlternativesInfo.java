/*
 * Parcelable description of a set of route alternatives: the originating request, the index of the
 * chosen alternative and one RouteSummary per route. writeToParcel writes the index, then the
 * request as a data chunk, then the summaries, and the parcel constructor reads them back in the
 * same order. The helpers compute bounds that cover every summary, look up a summary's routeId by
 * route token, and compare two sets by value.
 */
package com.welrira.services.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.configuration.DebugFlags;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.GeoUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class RouteAlternativesInfo implements Parcelable {
	public static final Creator<RouteAlternativesInfo> CREATOR = new Creator<RouteAlternativesInfo>() {
		@Override
		public RouteAlternativesInfo createFromParcel(Parcel parcel) {
			return new RouteAlternativesInfo(parcel);
		}

		@Override
		public RouteAlternativesInfo[] newArray(int size) {
			return new RouteAlternativesInfo[size];
		}
	};
	/**
	 * The public constructor leaves this list empty; only the parcel constructor fills it.
	 */
	public final ArrayList<RouteSummary> summaries;
	public final int alternativeIndex;
	public final RouteRequest routeMeta;

	protected RouteAlternativesInfo(Parcel parcel) {
		this.summaries = new ArrayList();
		// Read order must match writeToParcel: index, request chunk, typed summary list.
		this.alternativeIndex = parcel.readInt();
		this.routeMeta = RouteRequest.fromStorage(DataChunkParcelable.readFromParcel(parcel));
		parcel.readTypedList(this.summaries, RouteSummary.CREATOR);
	}

	public RouteAlternativesInfo(RouteRequest routeMeta, int index) {
		this.summaries = new ArrayList();
		this.alternativeIndex = index;
		this.routeMeta = routeMeta;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.alternativeIndex);
		parcel.writeParcelable(DataChunkParcelable.fromBuilder(this.routeMeta), flags);
		parcel.writeTypedList(this.summaries);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * True only for exactly one summary, so an empty set counts as not single.
	 */
	public final boolean isSingleRoute() {
		return this.summaries.size() == 1;
	}

	public final Bounds getBounds() {
		com.welrira.datamodel.maps.Bounds.BoundsBuilder builder = new com.welrira.datamodel.maps.compact.PointPair.GeodeticBounds();
		// With no summaries outside debug mode, returns a point bounds at latitude and longitude
		// zero instead of building an empty builder. In debug mode the empty builder is built
		// anyway.
		if(this.summaries.size() != 0 || DebugFlags.debugMode) {
			Iterator iterator = this.summaries.iterator();

			while(iterator.hasNext()) {
				RouteSummary summary = (RouteSummary)iterator.next();
				builder.extend(summary.bounds);
			}

			return builder.build();
		} else {
			return new com.welrira.datamodel.maps.compact.PointPair(new FixedPointLocation(0.0D, 0.0D));
		}
	}

	/**
	 * Scans the summaries in order and returns the routeId of the first one whose routeKey equals
	 * the given token, or null if none match.
	 */
	public final String getSummaryName(RouteToken routeKey) {
		Iterator iterator = this.summaries.iterator();

		RouteSummary summary;
		do {
			if(!iterator.hasNext()) {
				return null;
			}

			summary = (RouteSummary)iterator.next();
		} while(!summary.routeKey.equals(routeKey));

		return summary.routeId;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		} else if(obj == null) {
			return false;
		} else if(!(obj instanceof RouteAlternativesInfo)) {
			return false;
		} else {
			RouteAlternativesInfo other = (RouteAlternativesInfo)obj;
			// Equal only when the index, the request and the summary lists all match; the last two
			// use a null-safe comparison.
			if(this.alternativeIndex != other.alternativeIndex) {
				return false;
			} else if(!GeoUtils.equalsNullSafe(this.routeMeta, other.routeMeta)) {
				return false;
			} else {
				return GeoUtils.equalsNullSafe(this.summaries, other.summaries);
			}
		}
	}
}
