/*
 * Immutable row value: the constructor's value becomes the title and its label the subtitle, and
 * all three fields are final.
 */
package com.welrira.ui.model;

import com.welrira.ui.graphics.DrawableKey;

/**
 * One row of trip information: an optional icon, the value (distance, time, cost...) as title and
 * what it measures as subtitle.
 */
public final class ManoeuvreListEntry {
	public final DrawableKey iconKey;
	public final String title;
	public final String subtitle;

	/**
	 * The icon may be null for rows without one.
	 */
	public ManoeuvreListEntry(DrawableKey iconKey, String value, String label) {
		this.iconKey = iconKey;
		this.title = value;
		this.subtitle = label;
	}
}
