/*
 * Passes cache commands from incoming packets of one message type to MediaCacheManager, choosing
 * the action from each buffered value's name prefix.
 */
package com.welrira.services.mediacache;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.MessageListener;
import com.welrira.net.protocol.SkippingPacketHandler;
import com.welrira.net.protocol.objects.HashedMediaFile;
import com.welrira.net.protocol.objects.ContentHash;

public final class MediaCacheRequestHandler extends SkippingPacketHandler {

    private final MediaCacheManager cacheManager;

    public MediaCacheRequestHandler(MessageListener listener, MediaCacheManager cacheManager) {
        super(listener);
        this.cacheManager = cacheManager;
    }

    @Override
    protected final int getMessageType() {
        return 131126;
    }

    @Override
    protected final void bufferValue(String name, PropertyBag value) {
        if (name.startsWith("delete.")) {
            this.cacheManager.delete(ContentHash.fromStorage(value));
        } else if (name.startsWith("update.")) {
            this.cacheManager.store(value != null ? new HashedMediaFile(value.getBag()) : null);
        }
    }
}
