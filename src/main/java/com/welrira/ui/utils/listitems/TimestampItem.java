/*
 * Row whose title is the timestamp as decimal text and whose subtitle is the title argument; the
 * timestamp field holds the duration as decimal text.
 */
package com.welrira.ui.utils.listitems;

import android.view.View;

public final class TimestampItem extends ListItem {
	public final boolean selected;
	public final String timestamp;

	public TimestampItem(long timestamp, String title, long duration,
			boolean selected, View.OnClickListener clickListener) {
		super(Long.toString(timestamp), title, clickListener);
		this.timestamp = Long.toString(duration);
		this.selected = selected;
	}
}
