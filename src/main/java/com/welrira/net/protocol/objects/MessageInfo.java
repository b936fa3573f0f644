/*
 * Read-only record of a message's sender, text and receipt time, rebuilt from a bag and written
 * back to one. The receipt time travels as a millisecond count and is held as a Date. equals and
 * hashCode use all three fields, so two records with the same sender, text and time count as one.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import java.util.Date;

public final class MessageInfo implements PropertyBagProvider {

    public final String sender;
    private final String text;
    private final Date received;

    public MessageInfo(PropertyBag bag) {
        this.sender = bag.getString("sender");
        this.text = bag.getString("text");
        // getLong returns a boxed value that is unwrapped here; received is always assigned a new
        // Date, so toBag can call getTime on it.
        this.received = new Date(bag.getLong("received").longValue());
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putObject("sender", this.sender);
        bag.putObject("text", this.text);
        bag.putLong("received", this.received.getTime());
        return bag;
    }

    @Override
    public final int hashCode() {
        int i;
        int i2 = 0;
        if (this.received == null) {
            i = 0;
        } else {
            i = this.received.hashCode();
        }
        // Fields fold in the order received, sender, text, each multiplied by 31 and with null
        // counting as 0; three null fields would give ((0 + 31) * 31 + 0) * 31 + 0 = 29791.
        int i3 = (i + 31) * 31;
        if (this.sender == null) {
            i = 0;
        } else {
            i = this.sender.hashCode();
        }
        i = (i3 + i) * 31;
        if (this.text != null) {
            i2 = this.text.hashCode();
        }
        return i + i2;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = true;
        // Compares received, then sender, then text, returning false at the first mismatch; a null
        // field matches only a null field.
        if (this != obj) {
            if (obj == null) {
                z = false;
            } else if (getClass() != obj.getClass()) {
                z = false;
            } else {
                MessageInfo messageInfo = (MessageInfo) obj;
                if (this.received == null) {
                    if (messageInfo.received != null) {
                        return false;
                    }
                } else if (!this.received.equals(messageInfo.received)) {
                    return false;
                }
                if (this.sender == null) {
                    if (messageInfo.sender != null) {
                        return false;
                    }
                } else if (!this.sender.equals(messageInfo.sender)) {
                    return false;
                }
                if (this.text == null) {
                    if (messageInfo.text != null) {
                        z = false;
                    }
                } else if (!this.text.equals(messageInfo.text)) {
                    z = false;
                }
            }
        }
        return z;
    }

    @Override
    public final String toString() {
        return "MessageInfo [sender=" + this.sender + ", text=" + this.text + ", received=" + this.received + "]";
    }
}
