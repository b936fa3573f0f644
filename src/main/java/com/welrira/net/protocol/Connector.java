/*
 * Opens a Connection to an Endpoint using separate connect and read timeouts.
 */
package com.welrira.net.protocol;

import java.io.IOException;

public interface Connector {
    Connection connect(Endpoint endpoint, int connectTimeout, int readTimeout) throws IOException;
}
