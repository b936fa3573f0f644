/*
 * Carries an AES key and IV as raw bytes; Crypto RSA-encrypts each one and turns them into cipher
 * parameters, and the bag methods move the pair to and from a PropertyBag.
 */
package com.welrira.net.protocol;

import com.welrira.model.storage.PropertyBag;

public final class SessionKeys implements PropertyBag.PropertyBagProvider {
    final byte[] key;
    final byte[] iv;

    public SessionKeys(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    public SessionKeys(PropertyBag bag) {
        this.key = bag.getBytes("");
        this.iv = bag.getBytes("");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putObject("", this.key);
        bag.putObject("", this.iv);
        return bag;
    }

    /**
     * Returns a new array, leaving both inputs unchanged; lengths must match. Example: {0x0F,
     * 0xF0} with {0xFF, 0xFF} gives {0xF0, 0x0F}.
     */
    static byte[] xor(byte[] a, byte[] b) {
        int length = a.length;
        if (length != b.length) {
            throw new IllegalArgumentException();
        } else {
            byte[] output = new byte[length];

            for (int i = 0; i < length; ++i) {
                output[i] = (byte) (a[i] ^ b[i]);
            }

            return output;
        }
    }
}
