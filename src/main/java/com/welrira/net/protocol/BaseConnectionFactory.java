/*
 * Chooses a concrete connection from the endpoint's scheme, leaving the actual socket and HTTP
 * opening to subclasses through two abstract hooks.
 */
package com.welrira.net.protocol;

import com.welrira.net.protocol.errors.HeaderEndpoint;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

public abstract class BaseConnectionFactory implements Connector {
    @Override
    public final Connection connect(Endpoint address, int connectTimeout, int readTimeout) throws IOException {
        Connection transport;
        String scheme = address.scheme;
        if ("socket".equals(scheme)) {
            // A socket endpoint with an empty host goes to localhost; its Integer port is unboxed,
            // so a socket endpoint without a port fails with NullPointerException.
            transport = openSocket(address.host.length() == 0 ? "localhost" : address.host, address.port, connectTimeout, readTimeout);
        } else if ("http".endsWith(scheme) || "https".equals(scheme)) {
            transport = openHttp(address.toString(), connectTimeout, readTimeout);
            // Extra headers from a HeaderEndpoint are copied onto the request; the cast below
            // requires openHttp to return an HttpTransport.
            if (address instanceof HeaderEndpoint) {
                HashMap<String, String> extras = new HashMap<String, String>(((HeaderEndpoint) address).extras);
                ((HttpTransport) transport).requestHeaders.putAll(extras);
            }
        } else {
            // Schemes other than socket and the HTTP ones are rejected before anything is opened.
            throw new IllegalArgumentException();
        }
        return transport;
    }

    protected abstract Connection openSocket(String host, int port, int connectTimeout, int readTimeout) throws IOException;

    protected abstract Connection openHttp(String url, int connectTimeout, int readTimeout) throws MalformedURLException;
}
