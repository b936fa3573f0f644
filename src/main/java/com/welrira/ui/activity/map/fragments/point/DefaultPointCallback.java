/*
 * Sends place details to a DefaultPointListItemPageFragment while it is still added, ending its
 * loading state on every delivery.
 */
package com.welrira.ui.activity.map.fragments.point;

import com.welrira.net.protocol.objects.PlaceInfo;

final class DefaultPointCallback extends WeakFragmentCallback<DefaultPointListItemPageFragment, PlaceInfo> {
    @Override
    protected final void applyData(DefaultPointListItemPageFragment fragment, PlaceInfo node) {
        fragment.setLoading(false);
        // A null result from onDataReceived only ends loading, while applyUpdate passes even a
        // null node to setDetails.
        if (node != null) {
            fragment.setDetails(node);
        }
    }

    @Override
    protected final void applyUpdate(DefaultPointListItemPageFragment fragment, PlaceInfo node) {
        fragment.setLoading(false);
        fragment.setDetails(node);
    }

    DefaultPointCallback(final DefaultPointListItemPageFragment fragment) {
        super(fragment);
    }
}
