package com.welrira.services.location;

import android.content.Context;

import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.prefs.CryptoFactory;
import com.welrira.services.async.CacheStorage;
import com.welrira.services.async.WriteStorageTask;

/**
 * Writes LocationInfo records through the storage task base, despite its name.
 */
public final class LocationInfoLoadTask extends WriteStorageTask<LocationInfo> {

	public LocationInfoLoadTask(Context context, CryptoFactory cryptoFactory, CacheStorage cacheStorage) {
		super(context, cryptoFactory, cacheStorage);
	}
}
