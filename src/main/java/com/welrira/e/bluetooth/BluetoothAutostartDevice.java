/*
 * Holds one device's identifier and an on/off flag, stored as JSON through Gson under the short
 * keys shown on the fields; the flag can be set or flipped in place.
 */
package com.welrira.e.bluetooth;

import com.google.gson.annotations.SerializedName;

public class BluetoothAutostartDevice {

    @SerializedName("b")
    protected String id;

    @SerializedName("c")
    protected boolean enabled;

    public BluetoothAutostartDevice(String id) {
        this.id = id;
    }

    /**
     * Left empty so Gson can build an instance before filling the fields; enabled starts false
     * with either constructor.
     */
    public BluetoothAutostartDevice() {

    }

    public final String getId() {
        return this.id;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void toggleEnabled() {
        this.enabled = !this.enabled;
    }

    @Override
    public String toString() {
        return "BluetoothAutostartDevice{id=\'" + this.id + '\'' + ", enabled=" + this.enabled + '}';
    }

}
