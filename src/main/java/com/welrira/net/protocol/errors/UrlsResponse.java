/*
 * Packet of type 0x20025 whose "urls" bag is converted to EulaUrls through EulaUrls.fromStorage on
 * each call.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.EulaUrls;

public class UrlsResponse extends Packet {
    public UrlsResponse() {
        super(0x20025);
    }

    public final EulaUrls getUrls() {
        return EulaUrls.fromStorage(this.getRootRecord().getBag("urls"));
    }
}
