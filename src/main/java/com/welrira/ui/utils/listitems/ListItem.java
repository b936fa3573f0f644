/*
 * Base row model for lists, holding texts or a title resource, a badge count, an optional tag and
 * a click listener that performClick forwards to.
 */
package com.welrira.ui.utils.listitems;

import android.view.View;

import com.welrira.Orange.R;

public class ListItem {
	public Object tag;

	public String title;
	public final String subtitle;
	public String description;
	public String footer;
	public int badgeCount;

	/**
	 * Null unless the item is built from a string resource, in which case title stays null.
	 */
	public Integer titleResId;

	public boolean enabled;

	private View.OnClickListener clickListener;

	/**
	 * Defaults to the no-messages string with no listener, so the item is disabled.
	 */
	public ListItem() {
		this(R.string.no_messages, null);
	}

	public ListItem(int titleResId, View.OnClickListener clickListener) {
		enabled = true;
		this.titleResId = titleResId;
		subtitle = null;
		this.clickListener = clickListener;
		badgeCount = 0;
		// This overwrites the earlier true, so the item is enabled only when it has a listener.
		enabled = clickListener != null;
	}

	public ListItem(String title, String subtitle, View.OnClickListener clickListener) {
		this(title, subtitle, clickListener, 0);
	}

	public ListItem(String title, String subtitle, View.OnClickListener clickListener, int badgeCount) {
		enabled = true;
		this.title = title;
		this.subtitle = subtitle;
		this.clickListener = clickListener;
		this.badgeCount = badgeCount;
		enabled = clickListener != null;
	}

	public ListItem(String title, String description, String footer, String subtitle, View.OnClickListener clickListener) {
		enabled = true;
		this.title = title;
		this.description = description;
		this.footer = footer;
		this.subtitle = subtitle;
		badgeCount = 0;
		this.clickListener = clickListener;
		enabled = clickListener != null;
	}

	protected ListItem(String title) {
		this(title, null, null, 0);
	}

	/**
	 * Returns true only when a listener exists and has been called.
	 */
	public final boolean performClick(View v){
		boolean clickHandled = false;
		if(clickListener != null){
			clickHandled = true;
			clickListener.onClick(v);	
		}
		return clickHandled;
	}
	
	public final void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		enabled |= true;
	}
	
}
