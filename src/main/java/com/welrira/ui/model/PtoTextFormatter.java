/*
 * Builds display text for public transport manoeuvres, and reports whether a located item matches
 * a labelled favourite.
 */
package com.welrira.ui.model;

import android.content.res.Resources;

import com.welrira.Orange.R;
import com.welrira.datamodel.geometry.LocatedItem;
import com.welrira.model.CategoryTree;
import com.welrira.model.FavoritesService;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.PublicTransportOrder;
import com.welrira.net.protocol.objects.PublicTransportStop;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.utils.Formatter;

final class PtoTextFormatter {
	private final Resources resources;

	final CategoryTree profileModel;
	final FavoritesService vehicleModel;

	PtoTextFormatter(Resources resources, CategoryTree profileModel,
			FavoritesService vehicleModel) {
		this.resources = resources;
		this.profileModel = profileModel;
		this.vehicleModel = vehicleModel;
	}

	final String formatPtoText(
			final PublicTransportOrder manoeuvre, boolean includeStopName) {
		final StringBuilder bld;

		String lineName = manoeuvre.lineName;
		// Vehicle type 6 returns the bare line name. Other types get a get-on or get-off prefix
		// and, for type 1, optionally the stop name.
		if (manoeuvre.vehicleType != 6) {
			bld = new StringBuilder();

			// First word
			switch (manoeuvre.type) {
			// Type 0 prefixes the get-on string and type 1 the get-off string. Any other type adds
			// no prefix. Example: type 1, line "12", stop "Central" and includeStopName true give
			// the get-off string, then "12 (Central)".
			case 0:
				bld.append(resources.getString(R.string.pto_get_on)).append(' ');
				break;
			case 1:
				bld.append(resources.getString(R.string.pto_get_off)).append(' ');
				break;
			}

			// Line name
		    bld.append(lineName);

		    // Stop name
		    switch (manoeuvre.type) {
			case 1:
				// The stop name is added in parentheses only when requested, the stop exists, and
				// its name is not blank.
				if (!includeStopName)
					break;
				PublicTransportStop stop = manoeuvre.stop;
				if (stop != null) {
					final String name = stop.name;
					if (Formatter.isNotBlank(name)) {
						bld.append(" (").append(name).append(')');
					}
				}
				break;
			}
			return bld.toString();
		}
		return lineName;
	}

	/**
	 * Returns 1 when the item's waypoint matches a favourite that has a non-null label, else 0.
	 */
	public final int formatCategory(LocatedItem item) {
		Waypoint pta = item.getRecord();
		FavoriteLocation w = vehicleModel.findByPlace(pta);
		return w != null && w.label != null ? 1 : 0;
	}
}
