/*
 * Supplies a ClientConfig, either for a given withImei flag or a default one.
 */
package com.welrira.services.core;

import com.welrira.net.protocol.objects.ClientConfig;

public interface ClientInfoProvider {
    ClientConfig getClientInfo(boolean withImei);

    ClientConfig getDefaultClientInfo();
}
