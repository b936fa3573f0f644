/*
 * Bundles a requested favourite location with a list of car-park items so the pair can travel
 * between Android components as a Parcelable. writeToParcel writes the request as a
 * DataChunkParcelable followed by the typed item list, and the parcel constructor reads them back
 * in that same order.
 */
package com.welrira.services;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.TripTimeInfo;
import com.welrira.ui.utils.PointListItem;
import com.welrira.ui.utils.PointListItemFactory;
import com.welrira.utils.DataChunkParcelable;

import java.util.ArrayList;
import java.util.List;

public class NearbyCarParks implements Parcelable {
    public static final Creator<NearbyCarParks> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new NearbyCarParks(in);
        }

        @Override
        public final Object[] newArray(int size) {
            return new NearbyCarParks[size];
        }
    };
    public final FavoriteLocation request;
    public final ArrayList<PointListItem> carParks;

    public NearbyCarParks(Context context, FavoriteLocation request, TripTimeInfo... timeInfo) {
        // Turns each timeInfo entry into a list item through PointListItemFactory, then hands the
        // items to the private constructor.
        this(request, new PointListItemFactory(context).fromPlaceEntries(timeInfo));
    }

    private NearbyCarParks(FavoriteLocation request, List<PointListItem> carParks) {
        this.request = request;
        // Copies the list, so later changes to the caller's list do not reach this object.
        this.carParks = new ArrayList<PointListItem>(carParks);
    }

    private NearbyCarParks(Parcel parcel) {
        request = FavoriteLocation.fromStorage(DataChunkParcelable.readFromParcel(parcel));
        carParks = new ArrayList();
        // The items must be read after the request, because writeToParcel writes them in that
        // order.
        parcel.readTypedList(carParks, PointListItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(DataChunkParcelable.fromBuilder(request), flags);
        dest.writeTypedList(carParks);
    }

    @Override
    public int describeContents() {
        // Returns 0, so the parcel is declared to hold no file descriptors.
        return 0;
    }
}
