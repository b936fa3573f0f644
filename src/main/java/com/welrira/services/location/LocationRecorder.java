/*
 * Contract for a location recorder that adds to LocationSupplier a current snapshot, a history,
 * flushing or reloading by revision, and pause and resume.
 */
package com.welrira.services.location;

import android.content.Context;

import com.welrira.net.protocol.objects.LocationList;

/**
 * Location service contract covering snapshot, history, flushing by revision, reload and pause or
 * resume.
 */
public interface LocationRecorder extends LocationSupplier {

    LocationList getSnapshot();

    void flush(Context context, Integer revision);

    LocationList getHistory();

    boolean isActive();

    void reload(Context context, int revision);

    void pause();

    void resume();
}
