/*
 * Assembles one incoming message into a packet: onMessage clears the shared RecordSet and keeps
 * the header, each onData appends a keyed PropertyBag, and onDone has the registry build the
 * packet and passes it to handle. onMessage must come first for each message.
 */
package com.welrira.net.protocol;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.RecordSet;
import com.welrira.net.protocol.Packet.MessageHeader;

public abstract class AbstractPacketSession
	implements MessageListener, PacketListener
{
	private final PacketRegistry registry;
	private MessageHeader requestType;

	private final RecordSet storage = new RecordSet();

	public AbstractPacketSession() {
		this(PacketRegistry.getInstance());
	}

	private AbstractPacketSession(PacketRegistry registry) {
		this.registry = registry;
	}

	@Override
	public final void onMessage(Packet message, MessageHeader header) {
		storage.clear();
		requestType = header;
	}

	@Override
	public final void onData(String key, PropertyBag data) {
		storage.add(key, data);
	}

	@Override
	public final void onDone() {
		handle(registry.createPacket(requestType, storage));
	}

	public abstract void handle(Packet packet);

}
