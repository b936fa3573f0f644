package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

/**
 * Fixed array of messages serialised under the key "navi.messages".
 */
public final class MessageList extends FixedArrayCollection<Message2> {
    public static final MessageList EMPTY = new MessageList();

    private MessageList() {
        this(new Message2[0]);
    }

    public MessageList(Message2[] messages) {
        super(messages);
    }

    public MessageList(PropertyBag bag) {
        this(parseMessages(bag.getBags("navi.messages")));
    }

    @Override
    public final PropertyBag toBag() {
        return writeItems(new PropertyBag(), "navi.messages");
    }

    /**
     * A null holder gives null rather than EMPTY.
     */
    public static MessageList fromStorage(BagHolder bag) {
        return bag != null ? new MessageList(bag.getBag()) : null;
    }

    /**
     * Unlike Identifier.fromStorageArray, a null array fails here instead of returning null.
     */
    private static Message2[] parseMessages(PropertyBag[] bags) {
        Message2[] items = new Message2[bags.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new Message2(bags[i]);
        }
        return items;
    }
}
