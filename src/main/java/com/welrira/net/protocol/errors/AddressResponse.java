/*
 * Wraps packet type 0x20046 and reads its "address.structure" bag as an AddressStructure through
 * AddressStructure.fromStorage.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.AddressStructure;

public class AddressResponse extends Packet {
    public AddressResponse() {
        super(0x20046);
    }

    public final AddressStructure getAddressStructure() {
        return AddressStructure.fromStorage(this.getRootRecord().getBag("address.structure"));
    }
}
