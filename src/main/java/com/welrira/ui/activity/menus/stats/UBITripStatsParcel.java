/*
 * Parcelable form of one trip summary, holding its date, its graph data and its total distance,
 * built from protocol objects by fromTripStats.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.TripSummary;

import java.util.Arrays;

class UBITripStatsParcel implements Parcelable {
    final String date;
    final StatsGraphDataParcelable[] statsGraph;
    final long totalDistance;

    public static final Creator<UBITripStatsParcel> CREATOR = new Creator<UBITripStatsParcel>() {
        @Override
        public UBITripStatsParcel createFromParcel(Parcel in) {
            return new UBITripStatsParcel(in);
        }

        @Override
        public UBITripStatsParcel[] newArray(int size) {
            return new UBITripStatsParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor; a null graph array survives, since
     * writeTypedArray writes a length of -1 that createTypedArray reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeTypedArray(statsGraph, flags);
        dest.writeLong(this.totalDistance);
    }

    protected UBITripStatsParcel(Parcel in) {
        this.date = in.readString();
        this.statsGraph = in.createTypedArray(StatsGraphDataParcelable.CREATOR);
        this.totalDistance = in.readLong();
    }

    private UBITripStatsParcel(String date, StatsGraphDataParcelable[] statsGraph, long totalDistance) {
        this.date = date;
        this.statsGraph = statsGraph;
        this.totalDistance = totalDistance;
    }

    /**
     * Converts element by element into an array of the same length; a null input gives null and a
     * null element stays null in its slot, so [a, null, b] becomes [pa, null, pb].
     */
    public static UBITripStatsParcel[] fromTripStats(TripSummary[] summaryProtocolObjects) {
        if (summaryProtocolObjects != null) {
            final UBITripStatsParcel[] parcels = new UBITripStatsParcel[summaryProtocolObjects.length];
            for (int i = 0; i < summaryProtocolObjects.length; ++i) {
                TripSummary trip = summaryProtocolObjects[i];
                parcels[i] = trip == null ? null : new UBITripStatsParcel(trip.date, StatsGraphDataParcelable.fromProtocolArray(trip.graphs), trip.totalDistance);
            }
            return parcels;
        } else {
            return null;
        }
    }

    /**
     * Arrays.toString prints each graph's contents instead of the array reference.
     */
    @Override
    public String toString() {
        return "UBITripStatsParcel {" +
                "date='" + date + '\'' +
                ", statsGraph=" + Arrays.toString(statsGraph) +
                ", totalDistance=" + totalDistance +
                '}';
    }
}
