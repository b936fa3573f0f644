/*
 * Shows slider menu items in a list. Each row is inflated from the item's own layout and then
 * bound by the item itself. convertView is never reused, so every getView call inflates a new row.
 */
package com.welrira.ui.activity.menus.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welrira.Orange.R;
import com.welrira.view.SliderMenuItem;

import java.util.List;

public final class SliderMenuAdapter extends ArrayAdapter<SliderMenuItem> {

	public SliderMenuAdapter(Context context, List<SliderMenuItem> items) {
		super(context, R.layout.slider_menu_item, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SliderMenuItem item = getItem(position);
		final View row = View.inflate(getContext(), item.getLayoutId(), null);

		item.bindView(row);

		return row;
	}
}
