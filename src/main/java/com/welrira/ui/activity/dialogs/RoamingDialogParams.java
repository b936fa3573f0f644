/*
 * Carries three values for a roaming dialog across Parcel boundaries: an enabled flag, an int
 * index and a RegistryKeys entry. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them, so the two must change together. equals compares all three fields and
 * uses a null-safe comparison for the key.
 */
package com.welrira.ui.activity.dialogs;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.settings.RegistryKeys;
import com.welrira.utils.GeoUtils;

public class RoamingDialogParams implements Parcelable {

    public static final Creator<RoamingDialogParams> CREATOR = new Creator<RoamingDialogParams>() {

        @Override
        public RoamingDialogParams createFromParcel(Parcel parcel) {
            return new RoamingDialogParams(parcel);
        }

        @Override
        public RoamingDialogParams[] newArray(int size) {
            return new RoamingDialogParams[size];
        }

    };

    final boolean enabled;
    final int index;
    final RegistryKeys registryKey;

    protected RoamingDialogParams(Parcel in) {
        // The flag is stored as one byte, 0x01 for true and 0x00 for false; any non-zero byte
        // reads back as true.
        enabled = in.readByte() != 0x00;
        index = in.readInt();
        // The key travels through Java serialization, so RegistryKeys has to remain Serializable
        // for writeSerializable to accept it.
        registryKey = (RegistryKeys) in.readSerializable();
    }

    public RoamingDialogParams(boolean enabled, int index, RegistryKeys registryKey) {
        this.enabled = enabled;
        this.index = index;
        this.registryKey = registryKey;
    }

    /**
     * No file descriptors are written, so the content flags are zero.
     */
    @Override public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 0x01 : 0x00));
        dest.writeInt(index);
        dest.writeSerializable(registryKey);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        // Because the class is not final, instanceof also accepts subclasses here.
        if (!(o instanceof RoamingDialogParams)) {
            return false;
        }

        RoamingDialogParams params = (RoamingDialogParams) o;

        if (this.enabled != params.enabled) {
            return false;
        }

        if (this.index != params.index) {
            return false;
        }

        return GeoUtils.equalsNullSafe(registryKey, params.registryKey);
    }
}
