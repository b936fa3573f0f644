/*
 * A Parcelable holder pairs a parking zone with its list of payment options. It allows both to be
 * passed through Bundles and intents. The options list uses the typed-list helpers and
 * ParkingPaymentOption.CREATOR, and the zone travels as a DataChunkParcelable bag that is rebuilt
 * into ParkingPayments on read. equals compares both parts.
 */
package com.welrira.ui.activity.dialogs;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.datamodel.maps.compact.ParkingPayments;
import com.welrira.model.storage.BagHolder;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.GeoUtils;

import java.util.ArrayList;
import java.util.List;

public class ParkingPaymentData  implements Parcelable {

    final ArrayList<ParkingPaymentOption> options;
    private final ParkingPayments parkingZone;


    public ParkingPaymentData(List<ParkingPaymentOption> options, ParkingPayments parkingZone) {
        // The list passed in is copied into a new ArrayList, so later changes to the caller's list
        // do not affect this object.
        this.options = new ArrayList<>(options);
        this.parkingZone = parkingZone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them, options first and then the
     * zone.
     */
    protected ParkingPaymentData(Parcel in) {
        this.options = in.createTypedArrayList(ParkingPaymentOption.CREATOR);
        BagHolder parking = DataChunkParcelable.readFromParcel(in);
        // A missing bag in the parcel yields a null zone instead of an exception.
        this.parkingZone = parking != null ? new ParkingPayments(parking.getBag()) : null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(options);
        // The zone is wrapped as a DataChunkParcelable so the constructor above can read it back
        // with DataChunkParcelable.readFromParcel.
        out.writeParcelable(DataChunkParcelable.fromBuilder(parkingZone), flags);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof ParkingPaymentData)) return false;


        ParkingPaymentData that = (ParkingPaymentData) other;
        if (!GeoUtils.equalsNullSafe(this.options, that.options)) return false;
        if (!GeoUtils.equalsNullSafe(this.parkingZone, that.parkingZone)) return false;
        return true;
    }

    public static final Parcelable.Creator<ParkingPaymentData> CREATOR = new Parcelable.Creator<ParkingPaymentData>() {
        @Override
        public ParkingPaymentData createFromParcel(Parcel in) {
            return new ParkingPaymentData(in);
        }

        @Override
        public ParkingPaymentData[] newArray(int size) {
            return new ParkingPaymentData[size];
        }
    };
}
