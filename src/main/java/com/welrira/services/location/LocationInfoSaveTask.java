/*
 * Gives WriteStorageTask a LocationInfo type; all writing behaviour comes from the base class, and
 * the constructor only passes on the context, crypto factory and cache storage.
 */
package com.welrira.services.location;

import android.content.Context;

import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.prefs.CryptoFactory;
import com.welrira.services.async.CacheStorage;
import com.welrira.services.async.WriteStorageTask;

/**
 * Writes LocationInfo records through the storage task base.
 */
public final class LocationInfoSaveTask extends WriteStorageTask<LocationInfo> {

	public LocationInfoSaveTask(Context context, CryptoFactory cryptoFactory, CacheStorage cacheStorage) {
		super(context, cryptoFactory, cacheStorage);
	}
}
