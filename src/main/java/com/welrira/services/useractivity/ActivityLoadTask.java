/*
 * Reads stored activity records in the background, turning each stored property bag into a
 * DetectedActivities. When the task finishes, the resulting list goes to the LoadListener given at
 * construction.
 */
package com.welrira.services.useractivity;

import android.content.Context;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.DetectedActivities;
import com.welrira.prefs.CryptoFactory;
import com.welrira.services.async.CacheStorage;
import com.welrira.services.async.ReadStorageTask;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class ActivityLoadTask extends ReadStorageTask {

	@Override
	protected PropertyBag.PropertyBagProvider parseRecord(PropertyBag propertyBag) {
		return DetectedActivities.fromStorage(propertyBag);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onPostExecute(Object result) {
		// The base class handling runs first. The result is then cast, unchecked, to a list of
		// DetectedActivities before it reaches the listener.
		super.onPostExecute(result);
		this.listener.onLoaded((List<DetectedActivities>) result);
	}

	private LoadListener listener;

	ActivityLoadTask(Context context, CryptoFactory cryptoFactory, CacheStorage persistentStore, @NotNull LoadListener listener) {
		super(context, cryptoFactory, persistentStore);
		this.listener = listener;
	}

	interface LoadListener {
		void onLoaded(List<DetectedActivities> segments);
	}

}
