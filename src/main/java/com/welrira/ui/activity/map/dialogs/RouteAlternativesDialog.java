/*
 * Lets the user pick one of several route alternatives from a list. The alternatives are stored as
 * a parcelable argument and the route types as a wrapped data chunk. Both are read back from the
 * arguments, so the dialog can be rebuilt from them. Tapping a row reports that summary's route
 * key, together with all the alternatives, to the host's onRouteAlternativeChosen. Cancelling
 * reports the first summary the same way, so the host hears of a choice in both cases.
 * RouteSummaryAdapter renders each row as a colored title block plus a display text.
 */
package com.welrira.ui.activity.map.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.RouteType;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.services.navigation.RouteAlternativesInfo;
import com.welrira.services.navigation.RouteSummary;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;

import java.util.Collections;
import java.util.List;

/**
 * The rows and the dialog body are inflated without a parent view, which is what this lint
 * suppression covers.
 */
@SuppressLint("InflateParams")
public final class RouteAlternativesDialog extends HostedMapDialog {
	private static String alternativesArgument = "param.alternative_routes";
	private static String routeTypesArgument = "param.route_types";
	
	public static RouteAlternativesDialog newInstance(RouteAlternativesInfo alternatives, RouteTypes routeTypes) {
		RouteAlternativesDialog result = new RouteAlternativesDialog();
		
		Bundle arguments = new Bundle();
		arguments.putParcelable(routeTypesArgument, DataChunkParcelable.fromBuilder(routeTypes));
		arguments.putParcelable(alternativesArgument, alternatives);
		result.setArguments(arguments);
		
		return result;
	}
	
	private RouteAlternativesInfo getRouteAlternatives() {
		return (RouteAlternativesInfo)getArguments().getParcelable(alternativesArgument);
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle state) {
		final RouteAlternativesInfo alternatives = getRouteAlternatives();
		
		LayoutInflater inflater = this.getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.simple_listview_layout, null);

        ListView alternativeRoutesListView = (ListView) view.findViewById(android.R.id.list);
        // Because the list is unmodifiable, calling the adapter's add, remove or clear would throw
        // UnsupportedOperationException.
        alternativeRoutesListView.setAdapter(new RouteSummaryAdapter(this.getActivity(),
        		Collections.unmodifiableList(alternatives.summaries),
        		RouteTypes.fromStorage(DataChunkParcelable.readFromBundle(getArguments(), routeTypesArgument))));
        
        alternativeRoutesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MapDialogActions dialogHost = getDialogHost();
				// Reads the summaries again from the arguments; position indexes the same list, in
				// the same order the adapter shows.
				RouteSummary summary = Collections.unmodifiableList(getRouteAlternatives().summaries).get(position);
				dialogHost.onRouteAlternativeChosen(summary.routeKey, alternatives);

				// Dismissing commits a fragment transaction, which throws IllegalStateException
				// after the activity's state is saved. The dismiss therefore runs only while the
				// activity reports it is resumed; the host has already been told of the choice.
				if (((BaseActivity)getActivity()).getResumed()) {
					RouteAlternativesDialog.this.dismiss();
				}
			}
		});
		

		return new AlertDialogBuilder(this.getActivity())
			.setTitle(R.string.search_s_choose)
			.setView(view)
			.create();
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		MapDialogActions dialogHost = getDialogHost();
		RouteAlternativesInfo alternatives = getRouteAlternatives();
		// Cancelling the dialog counts as choosing the first alternative.
		RouteSummary summary = Collections.unmodifiableList(alternatives.summaries).get(0);
		dialogHost.onRouteAlternativeChosen(summary.routeKey, alternatives);
		
		super.onCancel(dialog);
	}

	@SuppressWarnings("boxing")
	private static final class RouteSummaryAdapter extends ArrayAdapter<RouteSummary> {
		private final Resources resources;
		private final RouteTypes routeTypes;
		
		public RouteSummaryAdapter(Context context, List<RouteSummary> routes, RouteTypes routeTypes) {
			super(context, android.R.layout.simple_list_item_2, routes);
			this.resources = context.getResources();
			this.routeTypes = routeTypes;
		}
		
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				view = View.inflate(this.getContext(), R.layout.simple_listview_row_layout, null);
				// Text appearance is set only when a row is freshly inflated; recycled rows keep
				// it.
				TextView title = (TextView)view.findViewById(com.facebook.R.id.title);
				title.setTextAppearance(this.getContext(), android.R.style.TextAppearance_Medium);
			}
			
			TextView titleView = (TextView)view.findViewById(com.facebook.R.id.title);
			TextView summaryView = (TextView)view.findViewById(R.id.summary);
			
			SpannableStringBuilder builder = new SpannableStringBuilder();
			
			RouteSummary summary = this.getItem(position);
			// The found type is used without a check, so every summary's routeType must be present
			// in routeTypes.
			RouteType type = this.routeTypes.findById(summary.routeType);
			final int typeKind = 3;
			// For kind 3, the title shows the summary name and no distance. Other kinds show the
			// start label, falling back to the type name, and add the distance.
			if (type.kind == typeKind) {
				builder.append(summary.name).append(' ');
			} else {
				builder.append(summary.startLabel != null ? summary.startLabel : type.name).append(' ');
			}

			// Marks where the accented span starts: everything from the newline to the end (the
			// bracketed duration and any bracketed distance) takes the navi_accented color.
			int position2 = builder.length();
			builder.append('\n').append('[').append(summary.formatDuration()).append(']');
			if (type.kind != typeKind) {
				builder.append(" [").append(Formatter.formatDistance(summary.distance, this.resources)).append(']');
			}

			builder.setSpan(new ForegroundColorSpan(this.resources.getColor(R.color.navi_accented)), position2, builder.length(), 33);
			titleView.setText(builder);


			String displayText = summary.getDisplayText(type.kind);
			summaryView.setText(displayText);

			return view;
		}
	}
}
