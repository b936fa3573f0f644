/*
 * Row view that looks up its child views by id once inflation has finished and exposes them as
 * public fields for the list adapter. onFinishInflate only runs when the view is inflated from
 * XML, so a view built in code keeps every field null.
 */
package com.welrira.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.Waypoint;

/**
 * One row of the stored routes list: transport icon, web trip mark, title, endpoints, via points
 * and the date of last use. The adapter fills the public views directly.
 */
public class RouteRepresentationView extends LinearLayout {

	/**
	 * Gives the text shown for one waypoint of the route.
	 */
	public interface WaypointTextProvider {
		/**
		 * Returns the text used for one waypoint; the interface holds no state, so all formatting
		 * is left to the implementer.
		 */
		CharSequence getWaypointText(Waypoint waypoint);
	}

	/**
	 * Each field is null until onFinishInflate. It stays null if the layout lacks its id, and a
	 * view of the wrong type under a typed id makes the cast throw ClassCastException.
	 */
	public View webTripIndicator;
	public ImageView icon;
	public TextView title;
	public TextView subtitle;
	public TextView viaText;
	public TextView dateText;

	public RouteRepresentationView(Context context) {
		super(context);
	}

	public RouteRepresentationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.webTripIndicator = findViewById(R.id.route_web_trip_indicator);
		this.icon = (ImageView) findViewById(R.id.route_icon);
		this.title = (TextView) findViewById(R.id.route_title);
		this.subtitle = (TextView) findViewById(R.id.route_subtitle);
		this.viaText = (TextView) findViewById(R.id.route_via);
		this.dateText = (TextView) findViewById(R.id.route_date);
	}
}
