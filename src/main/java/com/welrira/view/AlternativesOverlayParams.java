/*
 * Carries the alternatives overlay's state through an Android Parcel: the overlay fills the
 * package-private fields on save, and the Parcel constructor rebuilds them on restore.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order:
 * superState, route token, three flags, summaries, then alternativesInfo.
 */
package com.welrira.view;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.services.navigation.RouteAlternativesInfo;
import com.welrira.services.navigation.RouteSummary;
import com.welrira.utils.DataChunkParcelable;

import java.util.ArrayList;
import java.util.List;

public class AlternativesOverlayParams implements Parcelable {

    public RouteAlternativesInfo alternativesInfo;

    /**
     * Starts empty so the Parcel constructor can fill it with readTypedList.
     */
    List<RouteSummary> routeSummaries = new ArrayList<RouteSummary>();

    Parcelable superState;
    RouteToken routeToken;
    boolean hasRoute;
    boolean navigating;
    boolean descriptionVisible;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
        // The token is written through DataChunkParcelable and read back with
        // RouteToken.fromStorage.
        dest.writeParcelable(DataChunkParcelable.fromBuilder(routeToken), flags);
        // Each boolean goes out as one byte, 1 or 0; reading treats only 1 as true.
        dest.writeByte((byte) (hasRoute ? 1 : 0));
        dest.writeByte((byte) (navigating ? 1 : 0));
        dest.writeByte((byte) (descriptionVisible ? 1 : 0));
        dest.writeTypedList(routeSummaries);
        dest.writeParcelable(alternativesInfo, flags);
    }

    /**
     * Used by Android to rebuild the object from a parcel.
     */
    public static final Creator<AlternativesOverlayParams> CREATOR = new Creator<AlternativesOverlayParams>() {

        @Override
        public AlternativesOverlayParams createFromParcel(Parcel in) {
            return new AlternativesOverlayParams(in);
        }

        @Override
        public AlternativesOverlayParams[] newArray(int size) {
            return new AlternativesOverlayParams[size];
        }
    };

    protected AlternativesOverlayParams(Parcel in) {
        // Nested parcelables are loaded with this class's class loader.
        superState = in.readParcelable(getClass().getClassLoader());
        routeToken = RouteToken.fromStorage(DataChunkParcelable.readFromParcel(in));
        hasRoute = in.readByte() == 1;
        navigating = in.readByte() == 1;
        descriptionVisible = in.readByte() == 1;
        in.readTypedList(routeSummaries, RouteSummary.CREATOR);
        alternativesInfo = in.readParcelable(getClass().getClassLoader());
    }

    public AlternativesOverlayParams() {
    }
}
