/*
 * Holds an identifier and a certificate string and exposes them as a PropertyBag under the keys
 * identifier and certificate.
 */
package com.welrira.net.protocol;

import com.welrira.model.storage.PropertyBag;

public final class ClientCredentials implements PropertyBag.PropertyBagProvider {
    private String certificate;
    private String identifier;

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putObject("identifier", this.identifier);
        bag.putObject("certificate", this.certificate);
        return bag;
    }
}
