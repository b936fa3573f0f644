/*
 * Sets the directory "locations" and file name "locations.bin" that FileCacheStorage uses to
 * persist the location cache.
 */
package com.welrira.services.location;

import android.content.Context;

import com.welrira.services.async.FileCacheStorage;

final class LocationFileStore extends FileCacheStorage {

    LocationFileStore(Context context) {
        super(context);
    }

    @Override
    protected final String getFileName() {
        return "locations.bin";
    }

    @Override
    protected final String getDirName() {
        return "locations";
    }
}
