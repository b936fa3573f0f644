/*
 * Holds a list of search result points that can be passed through a Parcel. Each public
 * constructor copies its input into a new ArrayList, so later changes to the caller's list do not
 * reach results. In a Parcel the list is written with writeTypedList and read back with
 * PointListItem.CREATOR.
 */
package com.welrira.ui.activity.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.ui.utils.PointListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapSearchResults implements Parcelable {

	public final ArrayList<PointListItem> results;

	public static MapSearchResults empty() {
		// The result is an empty but mutable ArrayList, since the empty list is copied.
		return new MapSearchResults(Collections.<PointListItem> emptyList());
	}

	public MapSearchResults(final PointListItem item) {
		this(Collections.singletonList(item));
	}

	public MapSearchResults(final List<PointListItem> items) {
		results = new ArrayList<PointListItem>(items);
	}

	private MapSearchResults(final Parcel in) {
		results = new ArrayList<PointListItem>();
		// Reading must mirror writeToParcel, which writes only this typed list.
		in.readTypedList(results, PointListItem.CREATOR);
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeTypedList(results);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<MapSearchResults> CREATOR = new Parcelable.Creator<MapSearchResults>() {

		@Override
		public MapSearchResults createFromParcel(final Parcel source) {
			return new MapSearchResults(source);
		}

		@Override
		public MapSearchResults[] newArray(final int size) {
			return new MapSearchResults[size];
		}
	};

	public final FavoriteLocation getResult(final int value) {
		// The index must be within 0..size-1, or ArrayList.get throws IndexOutOfBoundsException;
		// only the item's location is returned.
		return this.results.get(value).location;
	}
}
