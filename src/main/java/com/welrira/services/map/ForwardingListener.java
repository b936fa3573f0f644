/*
 * Passes each map chunk and segment callback on to a wrapped listener, then calls the
 * notifyChanged hook, which does nothing unless a subclass overrides it.
 */
package com.welrira.services.map;

import com.welrira.datamodel.maps.compact.FullTile;
import com.welrira.datamodel.maps.compact.TileId;

class ForwardingListener
implements MapSegmentListener {

    private final MapSegmentListener delegate;

    public ForwardingListener(MapSegmentListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onMapChunk(FullTile chunk) {
        this.delegate.onMapChunk(chunk);
        // Runs only after the delegate returns, so a delegate that throws skips the hook.
        notifyChanged();
    }

    @Override
    public void onMapSegment(TileId segment) {
        this.delegate.onMapSegment(segment);
        notifyChanged();
    }

    protected void notifyChanged() {
        // no-op
    }

}
