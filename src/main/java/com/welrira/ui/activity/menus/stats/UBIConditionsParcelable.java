/*
 * Carries a UBI period's challenge conditions between screens inside a Parcel. fromProtocol copies
 * the five numbers from the network object. writeToParcel writes them as three ints and two longs,
 * and the private Parcel constructor, reached through CREATOR, reads them back in that order.
 * equals and hashCode use all five fields, so two copies of the same conditions are equal.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.ChallengeConditions;

/**
 * Parcelable copy of the bonus conditions of a UBI period: the days and daily distance required and
 * how far the user has got.
 */
final class UBIConditionsParcelable implements Parcelable {

    final int daysRequired;
    final int daysCompleted;
    /**
     * Metres a day must count to be a tracked day.
     */
    final int dailyDistance;
    /**
     * The distance totals are longs, so they travel through writeLong and are folded into an int
     * in hashCode.
     */
    final long distanceRequired;
    final long distanceCompleted;

    private UBIConditionsParcelable(int daysRequired, int daysCompleted, int dailyDistance, long distanceRequired, long distanceCompleted) {
        this.daysRequired = daysRequired;
        this.daysCompleted = daysCompleted;
        this.dailyDistance = dailyDistance;
        this.distanceRequired = distanceRequired;
        this.distanceCompleted = distanceCompleted;
    }

    private UBIConditionsParcelable(Parcel in) {
        // Same order as writeToParcel.
        this(in.readInt(), in.readInt(), in.readInt(), in.readLong(), in.readLong());
    }

    /**
     * Null conditions give null.
     */
    static UBIConditionsParcelable fromProtocol(ChallengeConditions conditions) {
        return conditions != null
                ? new UBIConditionsParcelable(conditions.daysRequired, conditions.daysCurrent, conditions.dailyDistanceRequirement,
                        conditions.distanceRequired, conditions.distanceCurrent)
                : null;
    }

    /**
     * The bonus is earned once the tracked days reach the required days.
     */
    static boolean isMet(UBIConditionsParcelable conditions) {
        // Only days count here; the distance fields play no part. For example, 20 required and 20
        // completed is met, but 19 completed is not. A null argument throws, so a null result from
        // fromProtocol must be checked first.
        return conditions.daysCompleted >= conditions.daysRequired;
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and types here are the wire format; changing them requires the same change in
        // the Parcel constructor.
        dest.writeInt(this.daysRequired);
        dest.writeInt(this.daysCompleted);
        dest.writeInt(this.dailyDistance);
        dest.writeLong(this.distanceRequired);
        dest.writeLong(this.distanceCompleted);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared rather than using instanceof, so only this exact type can be equal.
        if (o == null || getClass() != o.getClass()) return false;

        UBIConditionsParcelable that = (UBIConditionsParcelable) o;

        return daysRequired == that.daysRequired && daysCompleted == that.daysCompleted
                && dailyDistance == that.dailyDistance && distanceRequired == that.distanceRequired
                && distanceCompleted == that.distanceCompleted;
    }

    @Override
    public int hashCode() {
        int result = daysRequired;
        result = 31 * result + daysCompleted;
        result = 31 * result + dailyDistance;
        // Each long is folded into an int by XORing its high and low 32 bits. For example, 5000
        // gives 5000, because its high half is zero.
        result = 31 * result + (int) (distanceRequired ^ (distanceRequired >>> 32));
        result = 31 * result + (int) (distanceCompleted ^ (distanceCompleted >>> 32));
        return result;
    }

    /**
     * Android rebuilds Parcelable objects through this public static CREATOR field.
     */
    public static final Creator<UBIConditionsParcelable> CREATOR = new Creator<UBIConditionsParcelable>() {
        @Override
        public UBIConditionsParcelable createFromParcel(Parcel source) {
            return new UBIConditionsParcelable(source);
        }

        @Override
        public UBIConditionsParcelable[] newArray(int size) {
            return new UBIConditionsParcelable[size];
        }
    };
}
