/*
 * Supplies the packet a protocol job sends; it is called when the job performs, and a null result
 * makes the job throw NullPointerException.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.Packet;

public interface RequestSource {

	Packet buildRequest();

}
