/*
 * Identifies a drawable to load or render, and can be sent inside an Android Parcel. A key names
 * one of three sources: a drawable resource, a vector resource at a fixed 30 by 30 size, or an
 * image index inside the icon set of a given IconStoreKind. Keys are built only through the three
 * static factories. Parceling writes the fields in a fixed order and reads them back in the same
 * order.
 */
package com.welrira.ui.graphics;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.ui.graphics.icons.IconStoreKind;
import com.welrira.utils.GeoUtils;

public class DrawableKey implements Parcelable {
    public final Type type;
    public final int resourceId;
    /**
     * Set only by forLayered, and null for keys from the other two factories.
     */
    public final IconStoreKind kind;
    public final float width;
    public final float height;

    /**
     * Rebuilds keys written by writeToParcel through the private Parcel constructor, which must
     * read the fields in the order they were written.
     */
    public static final Parcelable.Creator<DrawableKey> CREATOR = new Creator() {
        @Override
        public Object[] newArray(final int size) {
            return new DrawableKey[size];
        }

        @Override
        public Object createFromParcel(final Parcel in) {
            return new DrawableKey(in);
        }
    };

    public static enum Type {
        RESOURCE_DRAWABLE, RESOURCE_VECTOR, LAYERED_IMAGE;
    }


    public static DrawableKey forDrawable(final int resourceId) {
        return new DrawableKey(Type.RESOURCE_DRAWABLE, resourceId, null, 0,
                0);
    }

    /**
     * Vector keys carry a fixed 30 by 30 size, and that size takes part in equals.
     */
    public static DrawableKey forVector(final int resourceId) {
        return new DrawableKey(Type.RESOURCE_VECTOR, resourceId, null, 30,
                30);
    }


    /**
     * Here resourceId holds the image index inside the set of the given kind, not a resource id.
     */
    public static DrawableKey forLayered(int imageIndex, IconStoreKind kind) {
        return new DrawableKey(Type.LAYERED_IMAGE, imageIndex, kind, 0, 0);
    }

    private DrawableKey(final Type kind, final int resourceId,
                        final IconStoreKind iconKind, final float width, final float height) {
        this.type = kind;
        this.resourceId = resourceId;
        this.kind = iconKind;
        this.width = width;
        this.height = height;
    }

    private DrawableKey(Parcel src) {
        // The type is read back from its ordinal byte, so reordering the Type constants breaks
        // parcels written with the old order.
        this.type = Type.values()[src.readByte()];
        this.resourceId = src.readInt();
        this.width = src.readFloat();
        this.height = src.readFloat();

        // The kind is present only for layered keys, mirroring writeToParcel. For example, a
        // layered SPEED_LIMIT key carries ordinal 4 after the two floats.
        this.kind = this.isLayered() ? IconStoreKind.values()[src.readInt()] : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the type byte, the resource id, width, height, and then the kind ordinal
        // for layered keys only.
        dest.writeByte((byte) this.type.ordinal());
        dest.writeInt(this.resourceId);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);

        if (this.isLayered()) {
            dest.writeInt(this.kind.ordinal());
        }
    }

    private boolean isLayered() {
        return Type.LAYERED_IMAGE.equals(this.type);
    }

    /**
     * Matches equals: sizes are left out of the hash, so keys that compare equal hash the same.
     */
    @Override
    public int hashCode() {
        int result = this.type != null ? this.type.hashCode() : 0;
        result = 31 * result + this.resourceId;
        result = 31 * result + (this.kind != null ? this.kind.hashCode() : 0);
        return result;
    }

    /**
     * Compared field by field; hashCode is defined to match.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof DrawableKey)) {
            return false;
        }
        final DrawableKey other = (DrawableKey) obj;
        if (!GeoUtils.equalsNullSafe(this.type, other.type)) {
            return false;
        }
        if (this.resourceId != other.resourceId) {
            return false;
        }

        // Exact float comparison, which works because sizes only come from the factory constants 0
        // or 30 or from a parcel copy of them.
        if (this.width != other.width) {
            return false;
        }

        if (this.height != other.height) {
            return false;
        }

        if (!GeoUtils.equalsNullSafe(this.kind, other.kind)) {
            return false;
        }

        return true;
    }

}
