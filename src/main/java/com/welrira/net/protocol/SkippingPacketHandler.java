package com.welrira.net.protocol;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet.MessageHeader;

/**
 * Keeps messages of a single type and buffers their fields. Every other message, with its data and
 * completion, is passed to the next listener.
 */
public abstract class SkippingPacketHandler
	implements MessageListener, PacketListener
{
	private final MessageListener next;
	private boolean forwarding;

	public SkippingPacketHandler(MessageListener next) {
		this.next = next;
	}

	protected abstract int getMessageType();

	/// Packets other than the handled type are passed on to the next listener.
	@Override
	public final void onMessage(Packet packet, MessageHeader handle) {
		// For the handled type the flag is reset, so its data is buffered again.
		if (handle.messageId != getMessageType()) {
			forwarding = true;
			next.onMessage(packet, handle);
		} else {
			forwarding = false;
		}
	}

	@Override
	public final void onDone() {
		if (forwarding)
			next.onDone();
	}

	@Override
	public final void onData(String field, PropertyBag value) {
		if (forwarding)
			next.onData(field, value);
		else
			bufferValue(field, value);
	}

	protected abstract void bufferValue(String field, PropertyBag value);
}
