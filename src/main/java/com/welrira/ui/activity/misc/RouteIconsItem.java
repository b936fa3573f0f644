/*
 * List row value with two icon-and-caption pairs, laid out by the adapter's DOUBLE_ICON branch as
 * two flow layout cells, left first.
 */
package com.welrira.ui.activity.misc;

import android.graphics.drawable.Drawable;

public final class RouteIconsItem implements IManeuverListItemHolder {
	final Drawable leftIcon;
	final String leftText;

	final Drawable rightIcon;
	final String rightText;

	public RouteIconsItem(Drawable leftItem, String leftText, Drawable rightItem, String rightText) {
		this.leftIcon = leftItem;
		this.leftText = leftText;
		this.rightIcon = rightItem;
		this.rightText = rightText;
	}

	@Override
	public Type getType() {
		return Type.DOUBLE_ICON;
	}
}
