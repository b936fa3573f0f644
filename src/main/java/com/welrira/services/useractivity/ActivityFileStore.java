/*
 * Names the file and directory under which the inherited FileCacheStorage logic keeps the device
 * activity cache.
 */
package com.welrira.services.useractivity;

import android.content.Context;

import com.welrira.services.async.FileCacheStorage;

public final class ActivityFileStore extends FileCacheStorage {
	public ActivityFileStore(Context context) {
		super(context);
	}

	@Override
	protected String getFileName() {
		return "device_activities.bin";
	}

	@Override
	protected String getDirName() {
		return "device_activities";
	}
}
