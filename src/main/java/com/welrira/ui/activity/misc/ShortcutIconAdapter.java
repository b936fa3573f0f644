/*
 * Adapter whose items are drawable resource ids, each shown as an icon, with the chosen one drawn
 * disabled.
 */
package com.welrira.ui.activity.misc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.welrira.Orange.R;

public final class ShortcutIconAdapter extends ArrayAdapter<Integer> {
	/**
	 * Resource id of the chosen icon, compared with each item in getView. It is -1 at start.
	 */
	int selectedIcon = -1;

	public ShortcutIconAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		if (convertView == null) {
			view = View.inflate(getContext(), R.layout.create_shortcut_icon_field, null);
		} else {
			view = convertView;
		}

		Integer id = getItem(position);
		ImageView shortcutIconView = (ImageView) view.findViewById(R.id.shortcut_icon_view);
		Drawable shortcutIcon = getContext().getResources().getDrawable(id);
		if (shortcutIcon != null) {
			shortcutIconView.setImageDrawable(shortcutIcon);
		}
		// The enabled state is set on every bind, so a recycled view never keeps the previous
		// row's state. The Integer is unboxed, so the comparison is by value.
		shortcutIconView.setEnabled(id != selectedIcon);
		return view;
	}
}
