/*
 * Callback through which system status objects are handed to a listener.
 */
package com.welrira.services.remote;

import com.welrira.net.protocol.objects.SystemStatusRef;

public interface PacketListener {

    void onStatus(SystemStatusRef info);
}
