/*
 * Fixed-size collection of ServerMessage objects, stored as a bag array under "navi.messages" and
 * rebuilt from that same key.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class MessageList extends FixedArrayCollection<ServerMessage> {
    /**
     * Shared zero-length list for callers that need a non-null empty value.
     */
    public static final MessageList EMPTY = new MessageList();

    private MessageList() {
        this(new ServerMessage[0]);
    }

    public MessageList(ServerMessage[] messages) {
        super(messages);
    }

    public MessageList(PropertyBag bag) {
        // parseMessages reads the array's length at once, so the bag must hold the "navi.messages"
        // array or this throws.
        this(parseMessages(bag.getBags("navi.messages")));
    }

    @Override
    public final PropertyBag toBag() {
        return writeItems(new PropertyBag(), "navi.messages");
    }

    /**
     * A null holder returns null, not EMPTY.
     */
    public static MessageList fromStorage(BagHolder bag) {
        return bag != null ? new MessageList(bag.getBag()) : null;
    }

    private static ServerMessage[] parseMessages(PropertyBag[] bags) {
        // One ServerMessage per bag, kept at the same index.
        ServerMessage[] items = new ServerMessage[bags.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new ServerMessage(bags[i]);
        }
        return items;
    }
}
