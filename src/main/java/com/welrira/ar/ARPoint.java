/*
 * Holds one point of interest for the camera overlay: a location, title, subtitle and icon key. It
 * can be passed between Android components as a Parcel. The location is stored as a
 * FixedPointLocation and crosses the Parcel as a single long key.
 */
package com.welrira.ar;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.utils.GeoUtils;

public class ARPoint implements Parcelable {
    /**
     * Rebuilds points through the Parcel constructor, so that constructor must read fields in the
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<ARPoint> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new ARPoint(in);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ARPoint[size];
        }
    };
    final FixedPointLocation geoPoint;
    final DrawableKey icon;
    final String subtitle;
    final String title;

    public ARPoint(GeoLocation location, String title, String subtitle, DrawableKey icon) {
        this.geoPoint = FixedPointLocation.fromLocation(location);
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }

    /**
     * Reads in the order writeToParcel writes: key, title, subtitle, icon. Changing either side
     * alone misreads every later field.
     */
    protected ARPoint(Parcel in) {
        this.geoPoint = FixedPointLocation.fromKey(in.readLong());
        this.title = in.readString();
        this.subtitle = in.readString();
        this.icon = (DrawableKey) in.readParcelable(DrawableKey.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The location travels as one long key and is rebuilt with FixedPointLocation.fromKey.
        dest.writeLong(this.geoPoint.toKey());
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeParcelable(this.icon, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two points are equal only when title, subtitle, location and icon all match, with each pair
     * compared by the null-safe helper.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || !(object instanceof ARPoint)) {
            return false;
        }
        ARPoint point = (ARPoint) object;
        if (!GeoUtils.equalsNullSafe(this.title, point.title) || !GeoUtils.equalsNullSafe(this.subtitle, point.subtitle) || !GeoUtils.equalsNullSafe(this.geoPoint, point.geoPoint) || !GeoUtils.equalsNullSafe(this.icon, point.icon)) {
            return false;
        }
        return true;
    }
}
