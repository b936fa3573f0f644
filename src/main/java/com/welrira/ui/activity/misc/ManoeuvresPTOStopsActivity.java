/*
 * Lists the stops of the public-transport orders passed in by the caller and returns the waypoint
 * of the tapped stop as the activity result. createIntent packs the order list into the "params"
 * extra. On the first service bind, onServiceBound reads it back, sets the title and fills the
 * list with one row per order. onListItemClicked stores the row's waypoint under "result.location"
 * and finishes. The caller then decodes that value with getResultLocation.
 */
package com.welrira.ui.activity.misc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.PublicTransportOrder;
import com.welrira.net.protocol.objects.PublicTransportOrderList;
import com.welrira.net.protocol.objects.PublicTransportStop;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.datamodel.Position;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.core.BaseListActivity;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;
import com.welrira.view.ScreenTitle;

public class ManoeuvresPTOStopsActivity extends BaseListActivity {

	public static Intent createIntent(Context context, PublicTransportOrderList params) {
		return new Intent(context, ManoeuvresPTOStopsActivity.class)
		.putExtra("params", DataChunkParcelable.fromBuilder(params));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list);
	}

	@Override
	protected void onServiceBound(boolean first, ContextService contextService) {
		super.onServiceBound(first, contextService);

		// Building only on the first bind keeps a later rebind from creating a second adapter and
		// duplicating the rows.
		if (first) {
			final ScreenTitle title = (ScreenTitle)findViewById(R.id.screen_title);
			// This plain caption stays if the list is empty; otherwise the loop below replaces it.
			title.setCaption(R.string.pto_stops_list);

			final ManeuverListAdapter adapter = new ManeuverListAdapter(this);

			final PublicTransportOrderList ptos = PublicTransportOrderList.from(DataChunkParcelable.readFromIntent(getIntent(), "params"));
			// Only the first order's line name goes into the title. Later orders don't change it,
			// even when they belong to other lines.
			boolean firstCaptionSet = false;
			for (final PublicTransportOrder pto : ptos) {
				if(!firstCaptionSet){
					title.setCaption(getString(R.string.pto_stops_list) + " " + pto.lineName);
					firstCaptionSet = true;
				}
				final PublicTransportStop stop = pto.stop;
				// The waypoint is built from the order's location, not from the stop. The row's
				// text is the stop name and its time of day, and its icon comes from the vehicle
				// type.
				final ManeuverListItem item = new ManeuverListItem(stop.name, null, new Waypoint(new Position(pto.location)),
						RouteDescriptionAndTurnsActivity.buildPublicTransportIcon(pto.vehicleType, R.drawable.get_in, contextService.drawableFactory),
						Formatter.formatTimeOfDay(stop.time), false);
				adapter.add(item);
			}

			setListAdapter(adapter);
		}

	}

	@Override
	protected final void onListItemClicked(ListView l, View v, int position, long id) {
		super.onListItemClicked(l, v, position, id);

		// The cast requires every adapter item to be a ManeuverListItem, as the rows built above
		// are.
		final ManeuverListItem item = (ManeuverListItem)l.getAdapter().getItem(position);
		setResult(RESULT_OK, new Intent()
		.putExtra("result.location", DataChunkParcelable.fromBuilder(item.maneuver)));
		finish();
	}

	public static Waypoint getResultLocation(Intent result) {
		return Waypoint.fromStorage(DataChunkParcelable.readFromIntent(result, "result.location"));
	}
}
