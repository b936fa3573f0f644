/*
 * Declares only nested marker interfaces naming request and response kinds.
 */
package com.welrira.net.protocol;

public interface PacketListener {

	interface MessageKinds {
		interface Response { }
		interface Request { }
	}

}
