/*
 * List item adding an icon, its position, a tooltip and flags to ListItem's texts and click
 * listener.
 */
package com.welrira.ui.utils.listitems;

import android.graphics.drawable.Drawable;
import android.view.View;

public class IconItem extends ListItem {
	public Drawable icon;
	public String tooltip;
	public int flags;
	public int iconPosition;

	public IconItem(String title, String subtitle, Drawable icon, int iconPosition, View.OnClickListener listener, int badgeCount) {
		super(title, subtitle, listener, badgeCount);
		this.setIcon(icon, iconPosition);
	}

	public IconItem(String title, String description, Drawable icon, String tooltip, View.OnClickListener listener) {
		super(title, description, listener);
		setIcon(icon, 0);
		this.tooltip = tooltip;
	}

	public IconItem(String title, String description, String footer, String subtitle, Drawable icon, View.OnClickListener listener) {
		super(title, description, footer, subtitle, listener);
		setIcon(icon, 0);
		tooltip = null;
	}

	/**
	 * All constructors go through here, so flags start at 0; the constructors without a position
	 * argument use position 0.
	 */
	private void setIcon(Drawable icon, int iconPosition) {
		flags = 0;
		this.icon = icon;
		this.iconPosition = iconPosition;
	}
}
