/*
 * Holds the reward page shown for a RewardsMessage: the rewards table and the main message as a
 * note. fromProtocol maps null to null and converts the rewards through
 * RewardsTableParcelable.fromProtocol. The parcel carries the table first, then the note, and the
 * Parcel constructor reads them in that same order.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.RewardsMessage;

class UBIGetRewardPageParcelable implements Parcelable {
    final RewardsTableParcelable rewardsTable;
    final String note;

    private UBIGetRewardPageParcelable(RewardsTableParcelable rewardsTable, String note) {
        this.rewardsTable = rewardsTable;
        this.note = note;
    }

    public static UBIGetRewardPageParcelable fromProtocol(RewardsMessage protocol) {
        return protocol == null ? null :
                new UBIGetRewardPageParcelable(RewardsTableParcelable.fromProtocol(protocol.rewards), protocol.mainMsg);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() is compared instead of instanceof, so an instance of a subclass never equals
        // an instance of this class.
        if (o == null || getClass() != o.getClass()) return false;

        UBIGetRewardPageParcelable that = (UBIGetRewardPageParcelable) o;

        if (rewardsTable != null ? !rewardsTable.equals(that.rewardsTable) : that.rewardsTable != null)
            return false;
        //noinspection SimplifiableIfStatement
        if (note != null ? !note.equals(that.note) : that.note != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = rewardsTable != null ? rewardsTable.hashCode() : 0;
        result = 31 * result + (note != null ? note.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable accepts a null table. The reader passes RewardsTableParcelable's class
        // loader so the table's type can be found when it is read back.
        dest.writeParcelable(this.rewardsTable, flags);
        dest.writeString(this.note);
    }

    protected UBIGetRewardPageParcelable(Parcel in) {
        this.rewardsTable = in.readParcelable(RewardsTableParcelable.class.getClassLoader());
        this.note = in.readString();
    }

    public static final Creator<UBIGetRewardPageParcelable> CREATOR = new Creator<UBIGetRewardPageParcelable>() {
        @Override
        public UBIGetRewardPageParcelable createFromParcel(Parcel source) {
            return new UBIGetRewardPageParcelable(source);
        }

        @Override
        public UBIGetRewardPageParcelable[] newArray(int size) {
            return new UBIGetRewardPageParcelable[size];
        }
    };
}
