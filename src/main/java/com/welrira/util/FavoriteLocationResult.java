/*
 * Pairs a favorite id with its location so the pair can be passed as a Parcelable and compared by
 * value. The location travels as a DataChunkParcelable chunk written after the int id, and the
 * Parcel constructor reads them in that same order.
 */
package com.welrira.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.GeoUtils;

public class FavoriteLocationResult implements Parcelable {
    public static final Parcelable.Creator<FavoriteLocationResult> CREATOR = new Parcelable.Creator<FavoriteLocationResult>() {
        public FavoriteLocationResult createFromParcel(Parcel source) {
            return new FavoriteLocationResult(source);
        }

        public FavoriteLocationResult[] newArray(int size) {
            return new FavoriteLocationResult[size];
        }
    };
    public final int favoriteId;
    public final FavoriteLocation location;

    /**
     * Keeps the given location reference as is; both fields are final, so the pair cannot be
     * changed after construction.
     */
    public FavoriteLocationResult(int favoriteId, FavoriteLocation location) {
        this.favoriteId = favoriteId;
        this.location = location;
    }

    /**
     * Reads the int id first and then the location chunk, matching writeToParcel. The location is
     * rebuilt through FavoriteLocation.fromStorage from that chunk.
     */
    public FavoriteLocationResult(Parcel in) {
        this.favoriteId = in.readInt();
        this.location = FavoriteLocation.fromStorage(DataChunkParcelable.readFromParcel(in));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.favoriteId);
        // The location is wrapped in a DataChunkParcelable so it can be written as a Parcelable;
        // the reading side unwraps it with readFromParcel.
        dest.writeParcelable(DataChunkParcelable.fromBuilder(this.location), flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equal when the ids match and the locations are equal null-safely; the ids are boxed only to
     * reuse equalsNullSafe.
     */
    @Override
    public boolean equals(Object o) {
        boolean result;
        if(this == o) {
            result = true;
        } else if(o == null) {
            result = false;
        } else if(!(o instanceof FavoriteLocationResult)) {
            result = false;
        } else {
            FavoriteLocationResult other = (FavoriteLocationResult)o;
            if(!GeoUtils.equalsNullSafe(Integer.valueOf(this.favoriteId), Integer.valueOf(other.favoriteId))) {
                result = false;
            } else if(!GeoUtils.equalsNullSafe(this.location, other.location)) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }
}
