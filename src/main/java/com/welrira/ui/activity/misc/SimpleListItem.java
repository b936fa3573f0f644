/*
 * List row value with a title, subtitle, optional icon and title typeface style, bound by the
 * adapter's SIMPLE branch.
 */
package com.welrira.ui.activity.misc;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public final class SimpleListItem implements IManeuverListItemHolder {
	/**
	 * Typeface style constant passed to setTypeface; the three-argument constructor uses NORMAL.
	 */
	final int typefaceStyle;
	final Drawable icon;
	final String title;
	final String subtitle;

	public SimpleListItem(String title, String subtitle, Drawable icon) {
		this(title, subtitle, icon, Typeface.NORMAL);
	}

	public SimpleListItem(String title, String subtitle, Drawable icon, int typefaceStyle) {
		this.title = title;
		this.subtitle = subtitle;
		this.icon = icon;
		this.typefaceStyle = typefaceStyle;
	}

	@Override
	public Type getType() {
		return Type.SIMPLE;
	}
}
