/*
 * Writes an array of DetectedActivities to the given cache storage through the generic
 * WriteStorageTask; the constructor only forwards its arguments.
 */
package com.welrira.services.useractivity;

import android.content.Context;

import com.welrira.net.protocol.objects.DetectedActivities;
import com.welrira.prefs.CryptoFactory;
import com.welrira.services.async.CacheStorage;
import com.welrira.services.async.WriteStorageTask;

public final class ActivitySaveTask extends WriteStorageTask<DetectedActivities> {
	protected ActivitySaveTask(Context context, CryptoFactory cryptoFactory, CacheStorage persistentStore) {
		super(context, cryptoFactory, persistentStore);
	}
}
