/*
 * Renders each route as a list row with an icon for its kind, a title and subtitle built from its
 * endpoints, an optional via line of intermediate waypoints, and a relative day with the time it
 * was last touched. Routes come from the RouteListAdapter base and are loaded in the constructor.
 * getWaypointText turns each Waypoint into text and prefers the name of a matching favourite;
 * RouteRepresentationView also uses it through its text-provider interface.
 */
package com.welrira.ui.activity.menus.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.datamodel.AreaLabeled;
import com.welrira.model.FavoritesService;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.PlaceDescriptor;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.core.RouteRepository;
import com.welrira.services.map.MapManager;
import com.welrira.services.map.RouteListAdapter;
import com.welrira.services.map.RouteRepresentation;
import com.welrira.ui.components.RouteRepresentationView;
import com.welrira.utils.CalendarHelper;
import com.welrira.utils.FixedArrayCollection;
import com.welrira.utils.Formatter;

import java.util.Calendar;
import java.util.Date;

public final class RouteRepresentationAdapter extends RouteListAdapter implements RouteRepresentationView.WaypointTextProvider {
	private final Context context;
	private final FavoritesService model;
	
	public RouteRepresentationAdapter(Context context, RouteRepository routeRepository, MapManager map, FavoritesService model) {
		super(routeRepository, map);
		this.context = context;
		this.model = model;
		// Loads the routes during construction, so getView can be used as soon as the adapter
		// exists.
		this.reloadRoutes();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(this.context).inflate(R.layout.route_representation_item, null);
		
		RouteRepresentationView view = (RouteRepresentationView)convertView.findViewById(R.id.route_representation);
		RouteRepresentation route = this.getRoute(position);
		
		if(route == null) throw new NullPointerException();
		
		Resources resources = view.getResources();
		RouteRequest request = route.getDeclaration();
		
		view.webTripIndicator.setVisibility(route.isWebTrip() ? View.VISIBLE : View.GONE);
		
		int iconResource;
		
		// Kinds 1 to 4 select the car, pedestrian, public transport and bike icons. Any other
		// value falls back to the car icon.
		switch(request.kind) {
			case 1:
				iconResource = R.drawable.route_car;
				break;
			
			case 2:
				iconResource = R.drawable.route_pedestrian;
				break;
			
			case 3:
				iconResource = R.drawable.route_public_transport;
				break;
			
			case 4:
				iconResource = R.drawable.route_bike;
				break;
			
			default:
				iconResource = R.drawable.route_car;
		}
		
		view.icon.setImageResource(iconResource);
		
		boolean atStart = false;
		CharSequence routeTitle;
		
		String schedulerName = route.getName();
		// Non-web routes show the accented continue-navigation label as the title, and web routes
		// use the route name.
		if(!route.isWebRoute()) {
			String labelText = resources.getString(R.string.last_route_continue_navigation);
			Spannable labelSpannable = new SpannableString(labelText);
			labelSpannable.setSpan(
					new ForegroundColorSpan(resources.getColor(R.color.navi_accented)), 0, labelSpannable.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE
			);
			
			routeTitle = labelSpannable;
		}
		else routeTitle = schedulerName;
			
		// When the title is empty, the endpoint text moves up into the title and the subtitle is
		// hidden.
		boolean layoutTitle = !Formatter.isNotEmpty(routeTitle);
		
		FixedArrayCollection route_points = request.routePoints;
		int routeSubtitle = route_points.items.length;
		Integer userLocationIndex = request.userLocationIndex;
		
		// atStart leaves the first point out of the subtitle, but it makes the via line start at
		// index 0.
		if(userLocationIndex != null && userLocationIndex == 0)
			atStart = true;
		
		CharSequence subtitleText = null;
		
		if(routeSubtitle > 0) {
			StringBuilder stringBuilder = new StringBuilder();
			
			// With points A, B, C, D and the user not at the start, the subtitle reads "A - D".
			// When the user is at the start, or there is only one point, just the last point is
			// shown.
			if(routeSubtitle > 1 && !atStart)
				stringBuilder.append(this.getWaypointText((Waypoint)route_points.items[0])).append(" - ");
			
			stringBuilder.append(this.getWaypointText((Waypoint)route_points.items[routeSubtitle-1]));
			subtitleText = stringBuilder;
		}
		
		view.title.setText(layoutTitle ? subtitleText : routeTitle);
		view.subtitle.setText(layoutTitle ? null : subtitleText);
		view.subtitle.setVisibility(layoutTitle ? View.GONE : View.VISIBLE);
		
		// intermediate waypoints, the ones before the user's location greyed out
		int first = atStart ? 0 : 1;
		// The decrement leaves the last point out of the via line. For example, four points with
		// userLocationIndex 2 list B and C, with B grey since 1 < 2. With two points and the user
		// not at the start, 1 < 1 fails and the via line is hidden.
		if(first < --routeSubtitle) {
			SpannableStringBuilder s = new SpannableStringBuilder(resources.getString(R.string.via)).append(": ");
			
			for(int i = first; i < routeSubtitle; ++i) {
				StringBuilder builder = new StringBuilder();
				if(i != first) builder.append(", ");
				
				builder.append(this.getWaypointText((Waypoint)route_points.items[i]));
				
				CharSequence waypointText = builder;
				// Waypoints before the user's location index are greyed out. With no index, all of
				// them stay in the normal colour.
				if(userLocationIndex != null && i < userLocationIndex) {
					waypointText = new SpannableString(waypointText);
					((SpannableString)waypointText).setSpan(
							new ForegroundColorSpan(resources.getColor(R.color.grey)), 0, waypointText.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE
					);
				}
				
				s.append(waypointText);
			}
			
			view.viaText.setText(s);
			view.viaText.setVisibility(View.VISIBLE);
		}
		else view.viaText.setVisibility(View.GONE);
		
		Date d = route.getLastTouched();
		TextView dateText = view.dateText;
		if(d == null)
			d = new Date();
		
		Date now = new Date();
		CalendarHelper.Relation relation;
		if(d == null)
			relation = null;
		else {
			Calendar date = Calendar.getInstance();
			date.setTime(d);
			Calendar today = Calendar.getInstance();
			today.setTime(now);
			if(date != null && today != null) {
				// Compares calendar days, not elapsed time. An earlier date that falls on today
				// after adding one day counts as yesterday, so 23:50 the day before shown at 00:10
				// is yesterday; otherwise it is past. Later dates are checked the same way for
				// tomorrow or future.
				if(!CalendarHelper.isSameDay(date, today)) {
					if(date.before(today)) {
						date.add(Calendar.DATE, 1);
						relation = CalendarHelper.isSameDay(date, today) ? CalendarHelper.Relation.YESTERDAY
								: CalendarHelper.Relation.PAST;
					} else if(date.after(today)) {
						date.add(Calendar.DATE, -1);
						relation = CalendarHelper.isSameDay(date, today) ? CalendarHelper.Relation.TOMORROW
								: CalendarHelper.Relation.FUTURE;
					}
					else relation = CalendarHelper.Relation.TODAY;
				}
				else relation = CalendarHelper.Relation.TODAY;
			}
			else relation = null;
		}
		
		String dayText;
		switch(relation) {
			case YESTERDAY:
				dayText = resources.getString(R.string.yesterday);
				break;
			
			case TODAY:
				dayText = resources.getString(R.string.today);
				break;
			
			case TOMORROW:
				dayText = resources.getString(R.string.tomorrow);
				break;
			
			default:
				dayText = DateFormat.format("dd-MM-yyyy", d).toString();
		}
		
		dateText.setText(dayText + ", " + DateFormat.format("kk:mm", d));
		
		return convertView;
	}
	@Override
	public final CharSequence getWaypointText(Waypoint w) {
		FavoriteLocation location = model.findByPlace(w);
		// A favourite that matches the place wins and is shown in angle brackets.
		if(location != null)
			return "<" + location.getName() + ">";
		else {
			AreaLabeled l = w.getTypedLocation();
			// Falls back to the waypoint's own description when it has no typed location, when its
			// location is a PlaceDescriptor, or when it has a location id and is named.
			if(l == null
			|| w.location instanceof PlaceDescriptor
			|| w.getLocationId() != null && w.isNamed())
				return w.getDescription();
			else {
				StringBuilder desc = new StringBuilder().append(l.getText());
				// Only the first comma-separated part of the area is kept, so area "Centre, City"
				// gives "Text (Centre)". A blank first part adds no parentheses.
				String firstArea = l.getArea().split(", ")[0];
				if(Formatter.isNotBlank(firstArea))
					desc.append(" (").append(firstArea).append(')');
				
				return desc;
			}
		}
	}
}
