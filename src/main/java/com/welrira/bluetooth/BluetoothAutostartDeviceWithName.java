/*
 * Adds a display name to a Bluetooth autostart device and makes it Parcelable, so it can travel
 * inside Intents such as notification actions.
 */
package com.welrira.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.e.bluetooth.BluetoothAutostartDevice;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BluetoothAutostartDeviceWithName extends BluetoothAutostartDevice implements Parcelable {
    public String name;

    public BluetoothAutostartDeviceWithName(String name, String id) {
        super(id);
        this.name = name;
    }

    public BluetoothAutostartDeviceWithName(@NotNull String name, @Nullable String id, boolean enabled) {
        this(name, id);
        // enabled is applied after the two-argument constructor, overriding whatever default the
        // superclass gives.
        setEnabled(enabled);
    }

    public final String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as name, then id, then enabled as one byte; the Parcel constructor
        // must read them in exactly this order.
        dest.writeString(this.name);
        dest.writeString(this.id);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    /**
     * Assigns the inherited id and enabled fields directly, which relies on the superclass having
     * an accessible no-argument constructor.
     */
    protected BluetoothAutostartDeviceWithName(Parcel in) {
        this.name = in.readString();
        this.id = in.readString();
        this.enabled = in.readByte() != 0;
    }

    public static final Creator<BluetoothAutostartDeviceWithName> CREATOR = new Creator<BluetoothAutostartDeviceWithName>() {
        @Override
        public BluetoothAutostartDeviceWithName createFromParcel(Parcel parcel) {
            return new BluetoothAutostartDeviceWithName(parcel);
        }

        @Override
        public BluetoothAutostartDeviceWithName[] newArray(int i) {
            return new BluetoothAutostartDeviceWithName[i];
        }
    };

    @Override
    public String toString() {
        // Example output: "id1 | Car | true".
        return getId() + " | " + name + " | " + getEnabled();
    }
}
