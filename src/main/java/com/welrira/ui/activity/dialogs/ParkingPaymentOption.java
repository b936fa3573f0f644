/*
 * A Parcelable value pairs an Operator, held in the field named price, with a PaymentAction, held
 * in method. writeToParcel writes each as a DataChunkParcelable bag, and the Parcel constructor
 * rebuilds both objects from those bags in the same order. ParkingPaymentData uses this type to
 * carry its typed list through a parcel.
 */
package com.welrira.ui.activity.dialogs;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.model.storage.BagHolder;
import com.welrira.net.protocol.objects.Operator;
import com.welrira.net.protocol.objects.PaymentAction;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.GeoUtils;

public class ParkingPaymentOption implements Parcelable {

    final Operator price;
    final PaymentAction method;

    public ParkingPaymentOption(Operator price, PaymentAction method) {

        // The public constructor rejects a null for either part, so options built in code always
        // have both.
        if (price == null || method == null) throw new NullPointerException();

        this.price = price;
        this.method = method;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads price before method, matching the write order. Unlike the public constructor, a
     * missing bag here leaves that field null.
     */
    protected ParkingPaymentOption(Parcel in) {
        BagHolder price = DataChunkParcelable.readFromParcel(in);
        this.price = price != null ? new Operator(price.getBag()) : null;
        BagHolder method = DataChunkParcelable.readFromParcel(in);
        this.method = method != null ? new PaymentAction(method.getBag()) : null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each part is written as its own parcelable bag, price first and then method.
        out.writeParcelable(DataChunkParcelable.fromBuilder(price), flags);
        out.writeParcelable(DataChunkParcelable.fromBuilder(method), flags);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof ParkingPaymentOption)) return false;

        ParkingPaymentOption that = (ParkingPaymentOption) other;
        if (!GeoUtils.equalsNullSafe(this.price, that.price)) return false;
        if (!GeoUtils.equalsNullSafe(this.method, that.method)) return false;
        return true;

    }

    public static final Parcelable.Creator<ParkingPaymentOption> CREATOR = new Parcelable.Creator<ParkingPaymentOption>() {
        @Override
        public ParkingPaymentOption createFromParcel(Parcel in) {
            return new ParkingPaymentOption(in);
        }

        @Override
        public ParkingPaymentOption[] newArray(int size) {
            return new ParkingPaymentOption[size];
        }
    };

}
