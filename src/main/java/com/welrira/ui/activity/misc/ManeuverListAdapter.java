/*
 * Renders a mixed list of route detail rows and is also the car park listener for the parkings
 * row. getView inflates the layout for the item's type only when no recycled view is given, then
 * binds it in a per-type branch. Shared text and icon helpers hide empty content. The parkings
 * branch requests car parks from the core service; the results come back through onDataReceived
 * and onDataUpdated, which store them and invalidate the list so the rows are rebuilt. The
 * parkings and tutorial rows remove themselves through runnables posted on the main-thread
 * handler.
 */
package com.welrira.ui.activity.misc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.services.NearbyCarParks;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.NearbyCarParksRequester;
import com.welrira.services.map.MapManager;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.tracker.Category;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.controller.ParkingListViews;
import com.welrira.ui.controller.UserTutorialManager;
import com.welrira.view.FlowLayout;
import com.welrira.view.ManeuverWarningCategoryView;

import java.util.Collections;
import java.util.List;

public final class ManeuverListAdapter extends ArrayAdapter<IManeuverListItemHolder> implements NearbyCarParksRequester.CarParksListener {

	public interface ItemClickListener {
		<T> void onItemClicked(T item);
	}

	/**
	 * Latest car park result. It is null until a callback delivers data, and every null check in
	 * getView treats that as "nothing to show yet".
	 */
	private NearbyCarParks parks;

	/**
	 * Only true between the two assignments in the PARKINGS branch of getView.
	 */
	private boolean loadingParks;

	/**
	 * Set on the first onDataReceived and never cleared in this class. From then on, every bind of
	 * the parkings or tutorial row schedules that row's removal.
	 */
	private boolean parksPending;

	private final Resources resources;

	final Context context;
	/**
	 * Handler on the context's main looper. Removals are posted through it, so adapter items
	 * change after the current getView returns rather than during it.
	 */
	final Handler handler;
	/**
	 * Optional. Waypoint clicks are forwarded to it and dropped while it is null.
	 */
	ItemClickListener itemClickListener;

	@Override
	public void onDataUpdated(NearbyCarParks data) {
		setParks(data);
	}

	@Override
	public void onDataReceived(NearbyCarParks data) {
		NearbyCarParks parks = data;
		// A null result keeps the previously stored parks, but it still marks a result as received
		// and invalidates the list.
		this.parksPending = true;
		setParks(parks == null ? this.parks : parks);
	}

	public ManeuverListAdapter(Context context, List<IManeuverListItemHolder> list) {
		super(context, R.layout.points_list_item, list);
		this.context = context;
		this.handler = new Handler(context.getMainLooper());
		this.resources = context.getResources();
	}

	public ManeuverListAdapter(Context context) {
		super(context, R.layout.points_list_item);
		this.context = context;
		this.handler = new Handler(context.getMainLooper());
		this.resources = context.getResources();
	}

	private void setParks(NearbyCarParks parks) {
		this.parks = parks;
		// Inside getView's own request the data is only stored, because the row being bound reads
		// it right afterwards.
		if (!this.loadingParks) {
			notifyDataSetInvalidated();
		}
	}

	/**
	 * One view type per enum constant, matching the ordinal returned by getItemViewType, so a
	 * recycled view always comes from a row of the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return IManeuverListItemHolder.Type.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		IManeuverListItemHolder item = getItem(position);
		// A null item maps to DEFAULT's ordinal.
		IManeuverListItemHolder.Type type = item != null ? item.getType() : IManeuverListItemHolder.Type.DEFAULT;
		return type.ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IManeuverListItemHolder item = getItem(position);
		View view = convertView;
		// A recycled view already has the right layout because of the view type mapping, so
		// inflation happens only for new rows.
		if (view == null) {
			view = View.inflate(getContext(), item.getType().layoutRes, null);
		}
		switch (item.getType()) {
			// Any type without its own case, DEFAULT included, is bound as a ManeuverListItem.
			default:
				ManeuverListItem defaultItem = (ManeuverListItem) item;
				TextView labelTextView = (TextView) view.findViewById(R.id.label_textview);
				TextView underLabelTextView = (TextView) view.findViewById(R.id.under_label_textview);
				TextView underIconTextView = (TextView) view.findViewById(R.id.under_icon_textview);
				ImageView iconImageView = (ImageView) view.findViewById(com.facebook.R.id.icon);
				ImageView markerView = (ImageView) view.findViewById(R.id.marker);
				labelTextView.setTypeface(Typeface.DEFAULT, defaultItem.count);
				setTextOrHide(labelTextView, defaultItem.title);
				setTextOrHide(underLabelTextView, defaultItem.subtitle);
				setIcon(iconImageView, defaultItem.icon, null);
				// Highlighted items get a grey icon background. Resource 0 clears any background
				// left over from a recycled view.
				iconImageView.setBackgroundResource(defaultItem.highlighted ? R.color.navi_extra_grey : 0);
				setTextOrHide(underIconTextView, defaultItem.extraText);
				setIcon(markerView, defaultItem.secondaryIcon, null);
				// The travel time block is hidden on every bind of this branch.
				view.findViewById(R.id.travel_time_layout).setVisibility(View.GONE);
				break;
			case SIMPLE:
				SimpleListItem simpleItem = (SimpleListItem) item;
				TextView titleView = (TextView) view.findViewById(com.facebook.R.id.title);
				TextView subtitleView = (TextView) view.findViewById(R.id.subtitle);
				ImageView iconView = (ImageView) view.findViewById(com.facebook.R.id.icon);
				titleView.setTypeface(Typeface.DEFAULT, simpleItem.typefaceStyle);
				setTextOrHide(titleView, simpleItem.title);
				setTextOrHide(subtitleView, simpleItem.subtitle);
				setIcon(iconView, simpleItem.icon, null);
				break;
			case DOUBLE_TEXT:
				DoubleTextItem doubleTextItem = (DoubleTextItem) item;
				TextView firstTextView = (TextView) view.findViewById(R.id.leftText);
				TextView secondTextView = (TextView) view.findViewById(R.id.rightText);
				setTextOrHide(secondTextView, doubleTextItem.secondText);
				// The left text is set later by DoubleTextUpdater, once the right view knows how
				// many lines it wraps to.
				secondTextView.post(new DoubleTextUpdater(this, doubleTextItem, secondTextView, firstTextView));
				break;
			case DOUBLE_ICON:
				RouteIconsItem routeIconsItem = (RouteIconsItem) item;
				FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.flow_layout);
				// A recycled view still holds the previous row's cells, so the flow layout is
				// emptied before the two new cells are added.
				flowLayout.removeAllViews();
				// Create left view
				LinearLayout leftLayout = createIconTextView(routeIconsItem.leftIcon, routeIconsItem.leftText, parent);
				flowLayout.addView(leftLayout, flowLayout.getDefaultParams());
				// Create right view
				LinearLayout rightLayout = createIconTextView(routeIconsItem.rightIcon, routeIconsItem.rightText, parent);
				flowLayout.addView(rightLayout, flowLayout.getDefaultParams());
				break;
			case WAYPOINTS:
				final WaypointsListItemHolder waypointsListItemHolder = (WaypointsListItemHolder) item;
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout waypointsContainer = (LinearLayout) view.findViewById(R.id.waypoints_container);
				waypointsContainer.removeAllViews();
				List<WaypointsListItemHolder.WaypointItem> waypointItems = Collections.unmodifiableList(waypointsListItemHolder.waypoints);
				for (final WaypointsListItemHolder.WaypointItem waypointItem : waypointItems) {
					LinearLayout waypoint = (LinearLayout) inflater.inflate(R.layout.maneuver_waypoint_holder, parent, false);
					ImageView waypointIcon = (ImageView) waypoint.findViewById(com.facebook.R.id.icon);
					TextView waypointName = (TextView) waypoint.findViewById(R.id.name);
					TextView waypointDistance = (TextView) waypoint.findViewById(R.id.distance);
					final String name = waypointItem.name;

					waypointName.setText(name);
					waypointDistance.setText(waypointItem.address);
					// Each waypoint uses the holder's single icon, capped at 0.8 of the standard
					// maneuver icon size.
					setIcon(waypointIcon, waypointsListItemHolder.icon, 0.8f);

					// A short click forwards this waypoint to itemClickListener; a long click
					// shows its name in a dialog.
					waypoint.setOnClickListener(new WaypointClickListener(this, waypointsListItemHolder, waypointItem));
					waypoint.setOnLongClickListener(new WaypointLongClickListener(this, name));
					waypointsContainer.addView(waypoint);
				}
				break;
			case WARNINGS:
				WarningsListItemHolder warningsListItemHolder = (WarningsListItemHolder) item;
				LayoutInflater warningsInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout warningsContainer = (LinearLayout) view.findViewById(R.id.warnings_container);
				warningsContainer.removeAllViews();
				LinearLayout line = null;
				int maxCount = resources.getInteger(R.integer.warning_line_count);
				// count is 1-based so the modulo tests fall on line boundaries.
				int count = 1;
				for (WarningsListItemHolder.WarningItem wi : warningsListItemHolder.warnings) {
					// Lines are filled maxCount at a time. With maxCount 3, warnings 1, 4 and 7
					// start a new inflated line, and warnings 3 and 6 close one.
					if (count % maxCount == 1) {
						line = (LinearLayout) warningsInflater.inflate(R.layout.maneuver_warnings_line, parent, false);
						warningsContainer.addView(line);
					}
					ManeuverWarningCategoryView cv = new ManeuverWarningCategoryView(context, wi);
					// The last warning on a full line loses its right margin so the line ends
					// flush. A partial final line keeps its margin.
					if (count % maxCount == 0) {
						LinearLayout rml = (LinearLayout) cv.findViewById(R.id.right_margin_layout);
						LinearLayout.LayoutParams rmp = (LinearLayout.LayoutParams) rml.getLayoutParams();
						rmp.rightMargin = 0;
						rml.setLayoutParams(rmp);
					}
					line.addView(cv);
					count++;
				}
				break;
			case PARKINGS:
				final ParkingsListItem parkingsItem = (ParkingsListItem) item;
				// The context must be a BaseActivity. If it has no core service, the row stays in
				// its loading state.
				CoreService coreService = ((BaseActivity) context).getContextService();
				ParkingListViews.showLoading(view);
				if (coreService != null) {
					// The flag suppresses invalidation from a car park callback that arrives
					// synchronously within the car park request.
					loadingParks = true;
					MapManager mapManager = coreService.mapManager;
					RouteDefinition route = mapManager.getRoute();
					// A request is made only when the map manager has a route, with this adapter
					// as the listener.
					if (route != null) {
						mapManager.coreService.request(route, this);
					}
					loadingParks = false;
					// The row removes itself once any result has been received, or when the stored
					// result has no car parks. The removal is posted, not done here.
					if (parksPending || (parks != null && parks.carParks.isEmpty())) {
						handler.post(new ParksItemRemover(this, parkingsItem));
					}
					// The context must also implement ParkingClickListener for this cast to
					// succeed.
					if (parks != null && !parks.carParks.isEmpty()) {
						ParkingListViews.showParkings(view, parks, coreService,
								(ParkingListViews.ParkingClickListener) context, Category.ROUTE_DETAILS);
					}
				}
				break;
			case TUTORIAL:
				final TutorialListItemHolder tutorialListItemHolder = (TutorialListItemHolder) item;
				// The tutorial row takes no space itself; its view is only passed to the tutorial
				// manager.
				view.setVisibility(View.GONE);
				TutorialRemover r = new TutorialRemover(this, tutorialListItemHolder);
				boolean tutorialShown = false;
				if (parks != null && !parks.carParks.isEmpty()) {
					// The tutorial is offered only when there are car parks, and r is handed over
					// as its callback.
					tutorialShown = UserTutorialManager.showWithCallback(view, UserTutorialManager.Type.PARKINGS_ROUTE, r);
				}
				// Removal is posted right away when the tutorial was not shown, when a result has
				// been received, or when the stored result is empty.
				if (!tutorialShown || parksPending || (parks != null && parks.carParks.isEmpty())) {
					handler.post(r);
				}
				break;
		}
		return view;
	}

	/**
	 * Inflates one icon-and-caption cell, using parent for layout params without attaching it to
	 * parent. The caller adds the cell to the flow layout.
	 */
	private LinearLayout createIconTextView(Drawable iconItem, String text, ViewGroup parent) {
		final LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) li.inflate(R.layout.maneuver_icon_text_holder, parent, false);
		ImageView icon = (ImageView) layout.findViewById(com.facebook.R.id.icon);
		TextView textView = (TextView) layout.findViewById(com.facebook.R.id.text);
		setIcon(icon, iconItem, null);
		setTextOrHide(textView, text);

		return layout;
	}

	/**
	 * Caps the view's width and height at ratio times the maneuver icon size, keeping the aspect
	 * ratio; a null ratio means 1. Example: an icon size of 48 and a ratio of 0.8 give 38.4,
	 * truncated to a limit of 38, which is returned as a float.
	 */
	public static float applyIconSize(Context context, ImageView view, Float ratio) {
		float iconSize = RouteDescriptionAndTurnsActivity.getManeuverIconSize(context.getResources());

		float r = ratio != null ? ratio : 1.0f;

		int limit = (int) (r * iconSize);
		view.setAdjustViewBounds(true);
		view.setMaxWidth(limit);
		view.setMaxHeight(limit);

		return limit;
	}

	/**
	 * The size cap is applied on every call, so recycled views get it too. A null drawable clears
	 * the image and uses INVISIBLE, which keeps the slot's space, whereas empty text uses GONE.
	 */
	private void setIcon(ImageView iconImageView, Drawable icon, Float ratio) {
		applyIconSize(getContext(), iconImageView, ratio);

		if (icon != null) {
			iconImageView.setImageDrawable(icon);
			iconImageView.setVisibility(View.VISIBLE);
		} else {
			iconImageView.setImageDrawable(null);
			iconImageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Null or empty text collapses the view. Other text makes the view visible again, which
	 * matters for recycled views that were hidden earlier.
	 */
	static void setTextOrHide(TextView textView, CharSequence text) {
		if (text == null || "".equals(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}
}
