package com.welrira.net.protocol;

import com.welrira.model.storage.RecordSet;
import com.welrira.net.protocol.Message2.MessageHeader;

/**
 * Builds a packet from a header and the fields received for it.
 */
public interface PacketFactory {

	Message2 createPacket(MessageHeader header, RecordSet fields);

}
