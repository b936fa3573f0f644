/*
 * List item with an icon, a title and a note, plus check, highlight and long-click state; it gets
 * no click listener, so it starts disabled.
 */
package com.welrira.ui.utils.listitems;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class CheckableItem extends IconItem {
	public boolean highlighted;
	public boolean checked;
	public View.OnLongClickListener longClickListener;
	public String note;

	public CheckableItem(Drawable icon, String title, String hint) {
		super(title, null, icon, null, null);
		this.note = hint;
	}

	public CheckableItem(String title, String hint) {
		this(null, title, hint);
	}
}
