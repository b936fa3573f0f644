/*
 * Area kinds, each tagged with a byte code from -1 to 2.
 */
package com.welrira.datamodel;

public enum AreaTypeID {
    UNKNOWN((byte) -1),
    PLANET((byte) 0),
    COUNTRY((byte) 1),
    CITY((byte) 2);

    public final byte value;

    AreaTypeID(byte value) {
        this.value = value;
    }
}
