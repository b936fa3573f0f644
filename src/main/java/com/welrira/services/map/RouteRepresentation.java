/*
 * Wraps either a plain route request or a stored declaration and lets it travel in a Parcel. Each
 * public constructor rejects null and sets exactly one of the two fields. Getters derive their
 * values from the stored declaration when there is one, falling back to the plain request or to
 * defaults. writeToParcel writes the route and then the stored declaration, and the parcel
 * constructor reads them back in that same order.
 */
package com.welrira.services.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.StoredDeclaration;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.GeoUtils;

import java.util.Date;
import java.util.UUID;

public final class RouteRepresentation
implements Parcelable {
    /**
     * Set only for stored declarations, and null for plain requests built by the public
     * constructor.
     */
    private final StoredDeclaration webTrip;
    private final RouteRequest route;
    public static final Parcelable.Creator<RouteRepresentation> CREATOR = new Parcelable.Creator<RouteRepresentation>(){

        @Override
        public final RouteRepresentation createFromParcel(Parcel parcel) {
            return new RouteRepresentation(parcel);
        }

        @Override
        public final RouteRepresentation[] newArray(int size) {
            return new RouteRepresentation[size];
        }
    };

    public RouteRepresentation(RouteRequest routeRequest) {
        if (routeRequest == null) {
            throw new NullPointerException();
        }
        this.route = routeRequest;
        this.webTrip = null;
    }

    public RouteRepresentation(StoredDeclaration storedDeclaration) {
        if (storedDeclaration == null) {
            throw new NullPointerException();
        }
        this.route = null;
        this.webTrip = storedDeclaration;
    }

    private RouteRepresentation(Parcel parcel) {
        // The read order must match writeToParcel, route first and stored declaration second, or
        // each field would receive the other's data.
        this.route = RouteRequest.fromStorage(DataChunkParcelable.readFromParcel(parcel));
        this.webTrip = StoredDeclaration.fromStorage(DataChunkParcelable.readFromParcel(parcel));
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(DataChunkParcelable.fromBuilder(this.route), flags);
        parcel.writeParcelable(DataChunkParcelable.fromBuilder(this.webTrip), flags);
    }

    public final boolean isWebRoute() {
        // True for any stored declaration, while isWebTrip additionally needs the declaration's
        // webtrip flag.
        return this.webTrip != null;
    }

    public final UUID getUuid() {
        return this.webTrip != null ? this.webTrip.uuid : null;
    }

    public final String getName() {
        // Plain requests report an empty name rather than null.
        return this.webTrip != null ? this.webTrip.name : "";
    }

    public final RouteRequest getDeclaration() {
        // For a stored declaration, returns the request inside it, so callers get a request either
        // way.
        return this.webTrip != null ? this.webTrip.declaration : this.route;
    }

    public final boolean isWebTrip() {
        return this.webTrip != null && this.webTrip.webtrip;
    }

    public final Date getLastTouched() {
        // Builds a new Date from lastUsed on each call, and equals compares these by value.
        return this.webTrip != null ? new Date(this.webTrip.lastUsed) : null;
    }

    /**
     * Compares derived values rather than fields: the webtrip flag, name, uuid, last-used time and
     * declaration. Two plain wrappers of equal requests are equal, while stored declarations that
     * differ only in the webtrip flag are not.
     */
    @Override
    public final boolean equals(Object object) {
        boolean same = true;
        if (this != object) {
            if (object == null) {
                return false;
            }
            if (object instanceof RouteRepresentation) {
                RouteRepresentation routeRepresentation = (RouteRepresentation)object;
                if (this.isWebTrip() != routeRepresentation.isWebTrip() || !GeoUtils.equalsNullSafe((Object)this.getName(), (Object)routeRepresentation.getName()) || !GeoUtils.equalsNullSafe(this.getUuid(), routeRepresentation.getUuid()) || !GeoUtils.equalsNullSafe((Object)this.getLastTouched(), (Object)routeRepresentation.getLastTouched()) || !this.getDeclaration().equals(routeRepresentation.getDeclaration())) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return same;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder(this.getClass().getSimpleName()).append("(uuid=").append(this.getUuid()).append(", name=").append(this.getName()).append(", decl=").append(this.getDeclaration()).append(", webTrip=").append(this.isWebTrip()).append(", lastTouched=").append(this.getLastTouched());
        stringBuilder.append(')');
        return stringBuilder.toString();
    }

    /**
     * MapManager calls onChanged when the route store changes and on every route update.
     */
    public static interface ChangeListener {
        public void onChanged();
    }

}
