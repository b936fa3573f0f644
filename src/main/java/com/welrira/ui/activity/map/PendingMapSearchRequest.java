/*
 * Captures a map search as query parameters, a result list, one chosen result, a request id and a
 * source string, and carries them through a Parcel. writeToParcel writes them in that order, and
 * the Parcel constructor reads them in exactly the same order, so a change to one must be made in
 * the other. The chosen FavoriteLocation is written in DataChunkParcelable form instead of as a
 * Parcelable of its own.
 */
package com.welrira.ui.activity.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.freesearch.QueryParams;

public class PendingMapSearchRequest implements Parcelable {

	final QueryParams queryParams;
	final MapSearchResults results;
	final FavoriteLocation result;
	final int requestId;
	final String source;

	public PendingMapSearchRequest(final QueryParams queryParams,final MapSearchResults results,
            final FavoriteLocation result, final int requestId, final String source) {
		this.queryParams = queryParams;
		this.results = results;
		this.result = result;
		this.requestId = requestId;
		this.source = source;
	}

	protected PendingMapSearchRequest(final Parcel in) {
		// Each nested Parcelable is read with its own class's loader, so the Parcel can find its
		// CREATOR.
		this.queryParams = in.readParcelable(QueryParams.class.getClassLoader());
		this.results = in.readParcelable(MapSearchResults.class.getClassLoader());
		this.result = FavoriteLocation.fromStorage(DataChunkParcelable.readFromParcel(in));
		this.requestId = in.readInt();
		// Parcel.readString returns null when a null source was written.
		this.source = in.readString();
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeParcelable(this.queryParams, flags);
		dest.writeParcelable(this.results, flags);
		dest.writeParcelable(DataChunkParcelable.fromBuilder(this.result), flags);
		dest.writeInt(this.requestId);
		dest.writeString(this.source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<PendingMapSearchRequest> CREATOR = new Creator<PendingMapSearchRequest>() {
		@Override
		public PendingMapSearchRequest createFromParcel(final Parcel source) {
			return new PendingMapSearchRequest(source);
		}

		@Override
		public PendingMapSearchRequest[] newArray(final int size) {
			return new PendingMapSearchRequest[size];
		}
	};
}
