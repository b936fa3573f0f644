/*
 * Sends car-park data to a DefaultPointListItemPageFragment while it is still added: received data
 * goes to onCarParksChanged and updates go to setCarParks.
 */
package com.welrira.ui.activity.map.fragments.point;

import com.welrira.services.NearbyCarParks;

final class CarParksCallback extends WeakFragmentCallback<DefaultPointListItemPageFragment, NearbyCarParks> {
    @Override
    protected final void applyData(DefaultPointListItemPageFragment fragment, NearbyCarParks node) {
        fragment.onCarParksChanged(node);
    }

    @Override
    protected final void applyUpdate(DefaultPointListItemPageFragment fragment, NearbyCarParks node) {
        fragment.setCarParks(node);
    }

    CarParksCallback(DefaultPointListItemPageFragment fragment) {
        super(fragment);
    }
}
