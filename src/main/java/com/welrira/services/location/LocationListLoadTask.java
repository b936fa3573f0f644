/*
 * Reads stored location records through ReadStorageTask and turns each stored PropertyBag into a
 * LocationInfo. When loading ends, it passes the resulting list to the callback it was given.
 */
package com.welrira.services.location;

import android.content.Context;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.prefs.CryptoFactory;
import com.welrira.services.async.CacheStorage;
import com.welrira.services.async.ReadStorageTask;

import java.util.List;

final class LocationListLoadTask extends ReadStorageTask {

	interface LocationListCallback {
		void onLocationsLoaded(List<LocationInfo> locations);
	}

	private LocationListCallback callback;

	LocationListLoadTask(Context context, CryptoFactory cryptoFactory, LocationListCallback callback, CacheStorage cacheStorage) {
		super(context, cryptoFactory, cacheStorage);
		this.callback = callback;
	}

	@Override
	protected final PropertyBag.PropertyBagProvider parseRecord(PropertyBag root) {
		return LocationInfo.fromStorage(root);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void onPostExecute(Object result) {
		// The base task's result is cast unchecked to a list of LocationInfo.
		List<LocationInfo> locations = (List<LocationInfo>) result;

		super.onPostExecute(locations);
		// The callback runs only after the superclass's onPostExecute has finished.
		callback.onLocationsLoaded(locations);
	}
}
