/*
 * List row value holding two strings, which the adapter's DOUBLE_TEXT branch binds to the left and
 * right text views.
 */
package com.welrira.ui.activity.misc;

public final class DoubleTextItem implements IManeuverListItemHolder {
	final String firstText;
	final String secondText;

	public DoubleTextItem(String first, String second) {
		this.firstText = first;
		this.secondText = second;
	}

	@Override
	public Type getType() {
		return Type.DOUBLE_TEXT;
	}
}
