/*
 * Builds a packet from a message header and its collected records.
 */
package com.welrira.net.protocol;

import com.welrira.model.storage.RecordSet;
import com.welrira.net.protocol.Packet.MessageHeader;

public interface PacketFactory {

	Packet createPacket(MessageHeader header, RecordSet fields);

}
