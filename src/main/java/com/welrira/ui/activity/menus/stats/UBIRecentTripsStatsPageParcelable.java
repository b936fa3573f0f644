/*
 * Holds a list of recent trips plus an optional note, converted from a protocol TripsList.
 * fromProtocol maps null to null. The parcel holds the typed trip array, then a presence byte,
 * then the note only when that byte is 1.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.TripsList;

public class UBIRecentTripsStatsPageParcelable implements Parcelable {
    final UBITripStatsParcel[] trips;
    final String note;

    public UBIRecentTripsStatsPageParcelable(Parcel in) {
        trips = in.createTypedArray(UBITripStatsParcel.CREATOR);
        // Any non-zero byte counts as present. The writer only ever writes 1 or 0.
        note = in.readByte() != 0 ? in.readString() : null;
    }

    private UBIRecentTripsStatsPageParcelable(UBITripStatsParcel[] trips, String note) {
        this.trips = trips;
        this.note = note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedArray records the array length and a marker for each null element, which
        // createTypedArray in the Parcel constructor reads back.
        dest.writeTypedArray(trips, flags);

        if (note != null) {
            dest.writeByte((byte) 1);
            dest.writeString(note);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    public static final Creator<UBIRecentTripsStatsPageParcelable> CREATOR = new Creator<UBIRecentTripsStatsPageParcelable>() {
        @Override
        public UBIRecentTripsStatsPageParcelable createFromParcel(Parcel in) {
            return new UBIRecentTripsStatsPageParcelable(in);
        }

        @Override
        public UBIRecentTripsStatsPageParcelable[] newArray(int size) {
            return new UBIRecentTripsStatsPageParcelable[size];
        }
    };

    public static UBIRecentTripsStatsPageParcelable fromProtocol(TripsList protocol) {
        return protocol == null ? null :
                new UBIRecentTripsStatsPageParcelable(UBITripStatsParcel.fromTripStats(protocol.trips), protocol.noDataHint);
    }
}
