/*
 * Holds the fixed data for one maneuver row: texts, the waypoint, icons, lane entries, a count and
 * a highlight flag. All of it is set once in a constructor and read directly by code in the same
 * package.
 */
package com.welrira.ui.activity.misc;

import android.graphics.drawable.Drawable;

import com.welrira.net.protocol.objects.PublicTransportOrder;
import com.welrira.net.protocol.objects.Waypoint;

import java.util.ArrayList;

public final class ManeuverListItem implements IManeuverListItemHolder {

	final String title;
	final String subtitle;
	final Waypoint maneuver;
	final String extraText;
	final Drawable icon;
	final Drawable secondaryIcon;
	final boolean highlighted;
	final ArrayList<PublicTransportOrder> lanes;
	final int count;

	/**
	 * Shorter form for rows without lanes or a second icon. It passes null for both and zero for
	 * count.
	 */
	ManeuverListItem(final String title, final String subtitle, final Waypoint maneuver, final Drawable icon, final String extraText, final boolean highlighted) {
		this(title, subtitle, maneuver, null, icon, extraText, null, 0, highlighted);
	}

	ManeuverListItem(final String title, final String subtitle, final Waypoint maneuver, final ArrayList<PublicTransportOrder> lanes,
					 final Drawable icon, final String extraText, Drawable secondaryIcon, final int count, final boolean highlighted) {
		super();
		this.title = title;
		this.subtitle = subtitle;
		this.maneuver = maneuver;
		this.lanes = lanes;
		this.extraText = extraText;
		this.icon = icon;
		this.secondaryIcon = secondaryIcon;
		this.count = count;
		this.highlighted = highlighted;
	}

	/**
	 * Every instance reports the default row type.
	 */
	@Override
	public final Type getType() {
		return Type.DEFAULT;
	}

}
