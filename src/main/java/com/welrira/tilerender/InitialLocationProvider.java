/*
 * Chooses the map's starting location. A last known location saved in settings wins; otherwise a
 * default read from a string resource as a hexadecimal key is used. Either key is turned into a
 * location by FixedPointLocation.fromKey.
 */
package com.welrira.tilerender;

import android.content.Context;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.Orange.R;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.j.contracts.DataSupplier;

public final class InitialLocationProvider implements DataSupplier
{
	private final DefaultSettingsStore settings;
	private final Context context;

	public InitialLocationProvider(DefaultSettingsStore settings, Context context)
	{
		this.context = context;
		this.settings = settings;
	}

	@Override
	public final GeoLocation getDataModel()
	{
		String sInitialLocation = context.getString(R.string.initial_map_location);
		// The resource must hold a hex number. Anything else makes parseLong throw
		// NumberFormatException, even when a saved location would have replaced it.
		long initialLocation = Long.parseLong(sInitialLocation, 16);
		
		DefaultSettingsStore settings = this.settings;

		if (settings.hasValue(RegistryKeys.LAST_KNOWN_LOCATION))
		{
			initialLocation = settings.getLong(RegistryKeys.LAST_KNOWN_LOCATION);
		}

		return FixedPointLocation.fromKey(initialLocation);
	}
}
