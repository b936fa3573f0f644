/*
 * Pairs two byte arrays, kept by reference, and exposes them under the keys co and dec.
 * ProtocolNegotiator copies them and uses them as codec id lists.
 */
package com.welrira.net.protocol;

import com.welrira.model.storage.PropertyBag;

public final class KeyParams implements PropertyBag.PropertyBagProvider {
    final byte[] encryptKey;
    final byte[] decryptKey;

    public KeyParams(byte[] encryptKey, byte[] decryptKey) {
        this.encryptKey = encryptKey;
        this.decryptKey = decryptKey;
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putObject("co", this.encryptKey);
        bag.putObject("dec", this.decryptKey);
        return bag;
    }
}
