/*
 * Shows a list of route information entries for one route summary. The entries are built by
 * RouteInfoItemsBuilder from the summary, the route types and the warning types, all restored from
 * the arguments. Each row shows an entry's title and, when the map dialog host can supply one, the
 * icon for its drawable key. The adapter is kept in a field so that onServiceChanged can redraw
 * the list, and each visible row then fetches its icon from the host again.
 */
package com.welrira.ui.activity.map.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.net.protocol.objects.WarningTypeList;
import com.welrira.services.navigation.RouteSummary;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.graphics.icons.IconStoreKind;
import com.welrira.ui.model.ManoeuvreListEntry;
import com.welrira.ui.model.RouteInfoItemsBuilder;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.view.AlertDialogBuilder;

import java.util.List;

public final class RouteInfoDialog extends MapDialogBase {
	private static String routeSummaryArgument = "param.route_summary";
	private static String routeTypesArgument = "param.route_types_collection";
	private static String warningTypesArgument = "param.warning_types_collection";
	
	/**
	 * Non-static so that getView can reach the enclosing dialog's getMapDialogHost.
	 */
	private final class RouteInfoAdapter extends ArrayAdapter<ManoeuvreListEntry> {
		public RouteInfoAdapter(Context context, List<ManoeuvreListEntry> items) {
			super(context, android.R.layout.simple_list_item_1, items);
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				view = View.inflate(this.getContext(), R.layout.map_info_list_element, null);
			}
			
			TextView label = (TextView)view.findViewById(R.id.map_info_label);
			ImageView iconView = (ImageView)view.findViewById(R.id.map_info_icon);
			
			ManoeuvreListEntry navigationHighlight = this.getItem(position);
			label.setText(navigationHighlight.title);
			
			// Reset on every bind because a recycled row may still have it enabled from a warning
			// icon.
			iconView.setAdjustViewBounds(false);
			
			Drawable icon = null;
			DrawableKey iconKey = navigationHighlight.iconKey;
			// Without a host or an icon key, the icon stays null and the row hides its icon.
			if (iconKey != null && getMapDialogHost() != null) {
                icon = getMapDialogHost().getDrawable(iconKey);
			}
						
			if (icon != null) {
				iconView.setVisibility(ImageView.VISIBLE);
				iconView.setImageDrawable(icon);
				// Warning icons are capped at 0.625 of their intrinsic size: a 64 by 48 drawable
				// is shown at most 40 by 30.
				if (iconKey != null && iconKey.kind == IconStoreKind.WARNING) {
					iconView.setAdjustViewBounds(true);
					iconView.setMaxWidth((int)(icon.getIntrinsicWidth() * 0.625f));
					iconView.setMaxHeight((int)(icon.getIntrinsicHeight() * 0.625f));
				}
			}
			else {
				// INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned with
				// rows that do have icons.
				iconView.setVisibility(ImageView.INVISIBLE);
			}
			
			return view;
		}
	}
	
	private ArrayAdapter<ManoeuvreListEntry> adapter;
	
	public static RouteInfoDialog newInstance(RouteSummary routeSummary,
			WarningTypeList warningTypes,
			RouteTypes routeTypes) {
		RouteInfoDialog result = new RouteInfoDialog();
		
		Bundle arguments = new Bundle();
		arguments.putParcelable(routeSummaryArgument, routeSummary);
		// Route types and warning types are wrapped through DataChunkParcelable, while the summary
		// is stored directly as a parcelable.
		arguments.putParcelable(routeTypesArgument, DataChunkParcelable.fromBuilder(routeTypes));
		arguments.putParcelable(warningTypesArgument, DataChunkParcelable.fromBuilder(warningTypes));
		result.setArguments(arguments);
		
		return result;
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle state) {
		Bundle arguments = this.getArguments();
		RouteSummary summary = arguments.getParcelable(routeSummaryArgument);
		RouteTypes routeTypes = RouteTypes.fromStorage(DataChunkParcelable.readFromBundle(arguments, routeTypesArgument));
		WarningTypeList warningTypes = WarningTypeList.fromStorage(DataChunkParcelable.readFromBundle(arguments, warningTypesArgument));
		
		RouteInfoItemsBuilder builder = new RouteInfoItemsBuilder(getResources(), summary,routeTypes,  warningTypes);
		this.adapter = new RouteInfoAdapter(this.getActivity(), builder.items);
        
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.simple_listview_layout, null);
        ((ListView)view.findViewById(android.R.id.list)).setAdapter(this.adapter);

        return new AlertDialogBuilder(this.getActivity())
        	.setTitle(R.string.trip_info_show)
        	.setView(view)
             .setPositiveButton(R.string.ok, null)
        	.create();
	}
	
	@Override
	public final void onServiceChanged() {
		// Rebinds the visible rows, so getView looks up their drawables again.
		this.adapter.notifyDataSetChanged();
	}
}
