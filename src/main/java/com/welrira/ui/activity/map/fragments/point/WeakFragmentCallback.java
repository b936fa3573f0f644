/*
 * Adapts data-listener callbacks to a fragment held through a weak reference. Received data goes
 * to applyData and updates go to applyUpdate, but only while the fragment is still reachable and
 * added. A pending request can therefore hold the listener without keeping the fragment alive.
 */
package com.welrira.ui.activity.map.fragments.point;

import android.support.v4.app.Fragment;

import com.welrira.services.core.BaseRequester;

import java.lang.ref.WeakReference;

abstract class WeakFragmentCallback<F extends Fragment, D> implements BaseRequester.DataListener<D> {
    private final WeakReference<F> fragmentRef;

    WeakFragmentCallback(final F fragment) {
        // A null fragment fails at construction instead of being silently skipped on every
        // callback.
        if (fragment == null) {
            throw new NullPointerException();
        }
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public final void onDataUpdated(D data) {
        final Fragment fragment = fragmentRef.get();
        if (fragment != null && fragment.isAdded()) {
            applyUpdate((F) fragment, data);
        }
    }

    @Override
    public final void onDataReceived(D data) {
        final Fragment fragment = fragmentRef.get();
        if (fragment != null && fragment.isAdded()) {
            applyData((F) fragment, data);
        }
    }

    protected abstract void applyData(F fragment, D data);

    protected abstract void applyUpdate(F fragment, D data);
}
