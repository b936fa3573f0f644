/*
 * Registry keys for custom feature flags, each bound to a resource id whose entry name serves as
 * its lookup name.
 */
package com.welrira.settings;

import android.content.res.Resources;

import com.welrira.Orange.R;

public enum CustomFeatureRegistryKeys implements RegistryKey {
	THROW_EXCEPTION(R.bool.cf_throw_exception);

	private final int resourceId;

	CustomFeatureRegistryKeys(int resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public String getEntryName(Resources resources) {
		return resources.getResourceEntryName(this.resourceId);
	}

	@Override
	public int getResourceId() {
		return this.resourceId;
	}

	/**
	 * A linear scan that compares resource entry names; returns null when none matches.
	 */
	public static CustomFeatureRegistryKeys findByName(Resources resources, String name) {
		for (CustomFeatureRegistryKeys ro : values()) {
			if (ro.getEntryName(resources).equals(name)) {
				return ro;
			}
		}
		return null;
	}
}
