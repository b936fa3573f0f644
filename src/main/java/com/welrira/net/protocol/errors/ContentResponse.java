/*
 * Packet of type 0x20049 that exposes the root record's "content" and "topic" strings through
 * read-only accessors.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public class ContentResponse extends Packet {
    public ContentResponse() {
        super(0x20049);
    }

    public final String getContent() {
        return this.getRootRecord().getString("content");
    }

    public final String getTopic() {
        return this.getRootRecord().getString("topic");
    }
}
