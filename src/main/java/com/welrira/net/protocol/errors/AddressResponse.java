package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Message2;
import com.welrira.net.protocol.objects.AddressStructure;

public class AddressResponse extends Message2 {
    public AddressResponse() {
        super(0x20046);
    }

    /**
     * Null handling for a missing "address.structure" bag is left to fromStorage.
     */
    public final AddressStructure getAddressStructure() {
        return AddressStructure.fromStorage(this.getRootRecord().getBag("address.structure"));
    }
}
