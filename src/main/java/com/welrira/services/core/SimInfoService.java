/*
 * Overrides createStorage() only to delegate to ServiceFactory, declaring SimInfoCollector as its
 * return type.
 */
package com.welrira.services.core;

import android.content.Context;

public final class SimInfoService extends ServiceFactory {
	public SimInfoService(final Context context) {
		super(context);
	}

	@Override
	public final SimInfoCollector createStorage() {
		return super.createStorage();
	}
}
