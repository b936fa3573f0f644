/*
 * Shows a titled dialog with two options, selecting or deselecting a whole POI category, and
 * reports the choice to the host activity. newInstance packs the title, type and packed position
 * into the arguments. onCreateDialog reads them back into fields. The click handler passes type,
 * packed position and the chosen row to the listener set in onAttach, then dismisses the dialog.
 */
package com.welrira.ui.activity.menus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.ui.activity.dialogs.DialogViews;
import com.welrira.view.AlertDialogBuilder;

@SuppressLint("InflateParams")
public final class PoiCategorySelectDialog extends BaseDialog {
	private PoiCategoryListener listener;
	/**
	 * This field and packedPosition are copied from the arguments in onCreateDialog and sent back
	 * unchanged with the selection.
	 */
	private int type;
	private long packedPosition;
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		type = getArguments().getInt("key.type");
		packedPosition = getArguments().getLong("key.packed_position");
		// The order sets the meaning of which in onOptionSelected: 0 selects the whole category
		// and 1 deselects it.
		String[] strings = new String[] { 
				getActivity().getResources().getString(R.string.settings_menu_view_poi_cats_settings_select_entirely_category),
				getActivity().getResources().getString(R.string.settings_menu_view_poi_cats_settings_deselect_entirely_category)
		};
		
		ListView lv = DialogViews.createListView(getActivity(), strings);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onOptionSelected(type, packedPosition, position);
				dismiss();
			}
		});
		
		AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
		builder.setTitle(getArguments().getString("key.title"));
		builder.setView(lv);
		
		return builder.create();
	}
	
	public static PoiCategorySelectDialog newInstance(String title, int type, long packedPosition) {
		Bundle args = new Bundle();
		args.putString("key.title", title);
		args.putInt("key.type", type);
		args.putLong("key.packed_position", packedPosition);
		
		PoiCategorySelectDialog fragment = new PoiCategorySelectDialog();
		fragment.setArguments(args);
		return fragment;
	}
	
	public interface PoiCategoryListener {
		void onOptionSelected(int type, long packedPosition, int which);
	}
	
	@Override
	public final void onAttach(Activity activity) {
		// The host activity has to implement PoiCategoryListener, otherwise this cast throws
		// ClassCastException.
		listener = (PoiCategoryListener)activity;
		super.onAttach(activity);
	}
}
