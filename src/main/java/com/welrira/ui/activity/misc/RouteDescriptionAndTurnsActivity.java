/*
 * Shows the current route as a list of manoeuvre rows and returns the row the user picks to the
 * calling activity as a result intent. onServiceBound stores the last tracked location and then
 * builds the rows once. buildManeuverList first adds summary rows chosen by the route type's kind,
 * then per-cue rows: boarding, alighting and walking legs for public-transport routes, otherwise
 * turns and waypoints that lie after the tracked position. A tap either returns the row's waypoint
 * or, for a boarding row, opens ManoeuvresPTOStopsActivity and forwards the stop chosen there.
 * Turn and waypoint icons are parsed from SVG path strings and cached until onPause.
 */
package com.welrira.ui.activity.misc;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.welrira.Orange.R;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.Position;
import com.welrira.net.protocol.objects.CueData;
import com.welrira.net.protocol.objects.TurnManeuver;
import com.welrira.net.protocol.objects.RouteCue;
import com.welrira.net.protocol.objects.PublicTransportOrder;
import com.welrira.net.protocol.objects.PublicTransportOrderList;
import com.welrira.net.protocol.objects.RouteDefinition;
import com.welrira.net.protocol.objects.RouteType;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.NearbyCarParks;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CompactMapService;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.ManeuverIcons;
import com.welrira.ui.SvgPathParser;
import com.welrira.ui.activity.core.BaseListActivity;
import com.welrira.ui.controller.ParkingListViews;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.graphics.icons.IconStoreKind;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.ui.model.CarRouteDetailsBuilder;
import com.welrira.ui.model.ManoeuvreListEntry;
import com.welrira.ui.model.NavigationStateModel;
import com.welrira.ui.model.PedestrianRouteModel;
import com.welrira.ui.model.PublicTransportSummary;
import com.welrira.ui.model.RouteInfoItemsBuilder;
import com.welrira.ui.model.TimeInfo;
import com.welrira.ui.navigator.WaypointNavigator;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.FixedArrayCollection;
import com.welrira.utils.Formatter;
import com.welrira.view.ScreenTitle;

import java.util.ArrayList;
import java.util.List;

public class RouteDescriptionAndTurnsActivity extends BaseListActivity implements ManeuverListAdapter.ItemClickListener, ParkingListViews.ParkingClickListener {

    /**
     * Maps an SVG string resource id to its padded icon, so each path is parsed once between
     * pauses.
     */
    private SparseArray<Drawable> drawableCache;
    /**
     * Set in onServiceBound before the list is built, because buildManeuverList reads it to skip
     * cues already passed and to compute progress.
     */
    private TrackedLocation locationSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);

        final ScreenTitle st = (ScreenTitle) findViewById(R.id.screen_title);
        st.setCaption(R.string.manoeuvre_list);
        st.setIconRightVisibility(View.GONE);

        this.drawableCache = new SparseArray<Drawable>();
    }

    @Override
    protected void onServiceBound(boolean initial, ContextService service) {
        super.onServiceBound(initial, service);
        // This must come before buildManeuverList below; otherwise the first build would see a
        // null location and list every cue from the route start.
        this.locationSource = service.mapController.getLastLocation();
        
        // Rows are built only on the first bind, so a rebind keeps the existing adapter and does
        // not rebuild the list. Without a current route no adapter is set.
        if (initial) {
            final com.welrira.services.navigation.RouteDefinition rd = this.getContextService().routeNavigator.getCurrentRoute();
            if (rd != null) {
                final ManeuverListAdapter adapter = new ManeuverListAdapter(this, this.buildManeuverList(rd));
                adapter.itemClickListener = this;
                this.setListAdapter(adapter);
            }
        }
    }

    @Override
    protected void onPause() {
        // Cached drawables are released while the activity is not visible; getManeuverIcon
        // recreates any it needs on the next build.
        this.drawableCache.clear();
        super.onPause();
    }

    private void finishWithResult(Intent result) {
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Only DEFAULT rows react. A row with a lanes list opens the stop picker, and a row with only
     * a waypoint returns it straight away. A row with neither does nothing.
     */
    @Override protected final void onListItemClicked(ListView l, View v, int position, long id) {
        super.onListItemClicked(l, v, position, id);
        final IManeuverListItemHolder li = (IManeuverListItemHolder) l.getItemAtPosition(position);
        final ManeuverListItem lih;
        switch (li.getType()) {

            case DEFAULT:
                lih = (ManeuverListItem) li;
                final Waypoint maneuver = lih.maneuver;
                final List<PublicTransportOrder> lanes = lih.lanes;
                if (lanes != null) {
                    final Intent request = ManoeuvresPTOStopsActivity.createIntent(
                            this, new PublicTransportOrderList(lanes.toArray(new PublicTransportOrder[lanes.size()]))
                    );
                    // This request code is matched in onActivityResultPostService to forward the
                    // picked stop.
                    this.startActivityForResult(request, 3585);

                } else if (maneuver != null) {
                    final Intent result = new Intent().setAction("action.maneuver")
                            .putExtra("result.waypoint", DataChunkParcelable.fromBuilder(maneuver));
                    this.finishWithResult(result);
                }
                break;
        }
    }

    @Override
    protected void onActivityResultPostService(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 3585:
                // A cancelled stop picker leaves this activity open so the user can pick another
                // row.
                if (resultCode == RESULT_OK) {
                    final Intent result = new Intent().setAction("action.pto_stop")
                            .putExtra(
                                    "result.waypoint",
                                    DataChunkParcelable.fromBuilder(ManoeuvresPTOStopsActivity.getResultLocation(data))
                            );
                    this.finishWithResult(result);
                }
                break;

            default:
                // Unknown request codes go to the base class.
                super.onActivityResultPostService(requestCode, resultCode, data);
                break;
        }
    }

    private Drawable getManeuverIcon(DrawableKey key) {
        // Only the resource id is the cache key, so two keys with the same id but different width
        // or height share the first icon built.
        final int hash = key.resourceId;
        Drawable cd = this.drawableCache.get(hash);

        if (cd == null) {
            final Resources resources = getResources();
            final int size = getManeuverIconSize(resources);
            final Path path = SvgPathParser.parse(this.getString(key.resourceId));
            // The path is drawn in the key's own width by height coordinate space and scaled to
            // the intrinsic size set below.
            final ShapeDrawable shape = new ShapeDrawable(new PathShape(path, key.width, key.height));
            shape.getPaint().setColor(Color.WHITE);
            shape.setIntrinsicWidth(size);
            shape.setIntrinsicHeight(size);
            // The inset adds map_button_padding on every side around the white glyph.
            cd = new InsetDrawable(shape, resources.getDimensionPixelSize(R.dimen.map_button_padding));
            this.drawableCache.put(hash, cd);
        }

        return cd;
    }

    static int getManeuverIconSize(final Resources resources) {
        final int padding = resources.getDimensionPixelSize(R.dimen.map_button_padding);
        // The result is the glyph size plus padding on both sides: with density 2.0 and padding 8
        // px it is 8 + 60 + 8 = 76 px.
        return padding + (int) (resources.getDisplayMetrics().density * 30.0F) + padding;
    }

    /**
     * Builds manoeuvre list for currently computed route.
     */
    private List<IManeuverListItemHolder> buildManeuverList(com.welrira.services.navigation.RouteDefinition rd) {
        final List<IManeuverListItemHolder> maneuverListItems = new ArrayList<IManeuverListItemHolder>();
        final CompactMapService mapService = getContextService().settingsManager.remoteData;
        final Resources resources = this.getResources();
        final RouteDefinition def = rd.definition;
        final DrawableFactory drawableFactory = getContextService().drawableFactory;
        // The kind of this route type picks the builder for the summary rows in the switch below.
        final RouteType rt = mapService.storage.getRouteTypes().findById(rd.definition.typeId);

        final boolean timeFormat = DateFormat.is24HourFormat(this);
        final NavigationStateModel timeline = getContextService().mapController.getHistory();

        final Integer multipurpose = rd.meta.userLocationIndex;
        // The origin counts as a listed point only when the user's location is recorded at index 0
        // of the route points.
        final boolean includeOrigin = multipurpose != null && multipurpose == 0;

        // This may be null. The remaining-distance and duration defaults below check for that.
        final WaypointNavigator.ProgressSnapshot pg = WaypointNavigator.computeProgress(locationSource);

        switch (rt.kind) {

            case 1:
                final CarRouteDetailsBuilder crd = new CarRouteDetailsBuilder(
                        this, rd, mapService.storage.getRouteTypes(), drawableFactory, resources, timeFormat, timeline,
                        mapService.storage.getWarnings(), getContextService().settingsManager.userLocations
                );
                for (final IManeuverListItemHolder item : crd.build()) {
                    maneuverListItems.add(item);
                }
                break;

            case 2:
                final PedestrianRouteModel plan = new PedestrianRouteModel(
                        this, rd, mapService.storage.getRouteTypes(), drawableFactory, resources, timeFormat, timeline,
                        mapService.storage.getWarnings(), getContextService().settingsManager.userLocations
                );

                for (final IManeuverListItemHolder item : plan.build()) {
                    maneuverListItems.add(item);
                }
                break;

            case 3:
                // Kinds 1, 2 and 3 each add whatever rows their builder returns. No
                // intermediate-point rows are added here.
                final RouteInfoItemsBuilder riib = new RouteInfoItemsBuilder(resources, rd.routeSummary,
                        mapService.storage.getRouteTypes(), mapService.storage.getWarnings());
                final PublicTransportSummary summary = new PublicTransportSummary(
                        this, rd, mapService.storage.getRouteTypes(), drawableFactory, resources, timeFormat, timeline,
                        mapService.storage.getWarnings(), getContextService().settingsManager.userLocations
                );
                for (final IManeuverListItemHolder item : summary.build()) {
                    maneuverListItems.add(item);
                }
                break;

            // Other kinds get one row per summary entry, with an icon only when the entry has an
            // icon key, and then one row per intermediate route point.
            default:
                final RouteInfoItemsBuilder builder = new RouteInfoItemsBuilder(resources, rd.routeSummary,
                        mapService.storage.getRouteTypes(), mapService.storage.getWarnings());

                Drawable icon;

                for (final ManoeuvreListEntry iconmsg : builder.items) {
                    icon = iconmsg.iconKey != null ? drawableFactory.createDrawable(iconmsg.iconKey) : null;
                    maneuverListItems.add(new ManeuverListItem(iconmsg.title, iconmsg.subtitle, null, icon, null, false));
                }

                final FixedArrayCollection wayPoints = rd.meta.routePoints;
                // The last point is always skipped, and the first is skipped unless includeOrigin
                // holds. With 4 points and no origin, rows are made for indices 1 and 2; with one
                // point or none, no rows are made.
                for (int i = includeOrigin ? 0 : 1; i < wayPoints.items.length - 1; ++i) {
                    final Waypoint point = (Waypoint) wayPoints.items[i];
                    final Drawable drawable = resources.getDrawable(R.drawable.time);
                    final TimeInfo timeInfo = new TimeInfo(resources, point);
                    // A point without times gets an empty subtitle instead of a "departure /
                    // arrival" pair.
                    final String time = timeInfo.hasTimes ? timeInfo.departureText + " / " + timeInfo.arrivalText : "";
                    maneuverListItems.add(new ManeuverListItem(point.getText(), time, null, drawable, null, true));
                }
                break;
        }

        // Rows here follow the cue order. The lanes variable carries the stops of the ride in
        // progress from one cue to the next.
        if (rd.isTypeThree()) {
            final StringBuilder buffer = new StringBuilder();
            final StringBuilder secondRow = new StringBuilder();
            ArrayList<PublicTransportOrder> lanes = null;

            for (int i = 0; i < def.navigation.length; ++i) {
                final CueData cue = def.navigation[i].data;

                if (cue instanceof PublicTransportOrder) {
                    final PublicTransportOrder pto = (PublicTransportOrder) cue;
                    final short ptKind = pto.vehicleType;
                    // Both builders are reused for every cue, so they are cleared before each
                    // row's text is written.
                    buffer.setLength(0);
                    secondRow.setLength(0);
                    Drawable arrow = null;
                    int arrowIconSize = 0;
                    final short stopKind = pto.type;
                    Integer secondaryIcon = null;
                    
                    Waypoint stop = new Waypoint(new Position(pto.location));

                    // A vehicle type of 6 gets a walk row from the walk string and the direction
                    // text. It ends any open ride, so later intermediate stops are not collected
                    // until the next boarding.
                    if (ptKind == 6) {
                        buffer.append(getString(R.string.pto_walk)).append(' ').append(pto.lineDir);
                        lanes = null;

                    } else {
                        switch (stopKind) {
                            // Stop type 1 ends the ride: the stop is added to the open list, and
                            // the row itself gets lanes == null, so tapping it returns its stop
                            // waypoint instead of opening the picker.
                            case 1:
                                secondaryIcon = R.drawable.get_out;
                                buffer.append(pto.lineName);

                                secondRow.append(getString(R.string.pto_stop_name)).append(' ');
                                secondRow.append(pto.stop.name);

                                if (lanes != null)
                                    lanes.add(pto);
                                lanes = null;
                                break;

                            // Stop type 0 starts a new list with this stop and gives it to this
                            // row. Later type 2 stops and the closing type 1 stop are added to
                            // this same list object, and the info arrow marks the row as opening
                            // the picker.
                            case 0:
                                secondaryIcon = R.drawable.get_in;
                                buffer.append('[').append(pto.lineName).append(']').append(' ')
                                        .append(getString(R.string.pto_direction)).append(' ').append(pto.lineDir);
                                
                                secondRow.append(pto.stop.name);
                                
                                lanes = new ArrayList<PublicTransportOrder>();
                                lanes.add(pto);
                                arrow = resources.getDrawable(android.R.drawable.ic_menu_info_details);
                                arrowIconSize = 2;
                                break;

                            case 2:
                                if (lanes != null)
                                    lanes.add(pto);
                                // Intermediate stops make no row of their own; they only extend
                                // the open ride's list.
                                continue;

                            // Any other stop type is skipped without a row and without changing
                            // lanes.
                            default:
                                continue;

                        }
                    }


                    final ManeuverListItem manoeuvrenListEntry = new ManeuverListItem(buffer.toString(), secondRow.toString(), stop,
                            lanes, buildPublicTransportIcon(ptKind, secondaryIcon, drawableFactory), Formatter.formatTimeOfDay(pto.stop.time), arrow, arrowIconSize, false
                    );

                    maneuverListItems.add(manoeuvrenListEntry);

                }
            }
        } else {

            // Remaining totals come from the last entry of the progress arrays when progress is
            // known and a waypoint is pending. Otherwise the whole-route values apply.
            double leftDistance = pg != null && pg.distances.length > 0 ? pg.distances[pg.distances.length - 1] : rd.getSegmentLengthAt(0);
            long leftDuration = pg != null && pg.indices.length > 0 ? pg.indices[pg.indices.length - 1] : def.travelTime;
            RouteCue cue;
            final int cx = def.getSegmentCount();

            final DrawableKey defaultManoeuvreIconKey = DrawableKey.forVector(R.string.svg_m_STRAIGHT);

            for (int i = 0; i < def.navigation.length; ++i) {
                cue = def.navigation[i];
                final CueData cid = cue.data;
                
                // Cues up to the route point already reached (the start of the segment the user is
                // on) are skipped, so the list starts at the current position.
                if (this.locationSource != null) {
                    // A cue whose route-point index is at or before the tracked index is dropped;
                    // a cue at index 5 is dropped when the tracked index is 5.
                    if (cue.index <= this.locationSource.index)
                        continue;
                    
                }
                
                final int nwi = cue.index;
                final float segmentDistance = rd.getSegmentLengthAt(nwi);
                // Time is the remaining total minus the ETA stored at the cue's point, or minus 0
                // past the last segment; distance is the remaining total minus the segment length
                // there. Example: 1200 s and 5000 m remaining, ETA 300 and length 1200 give the
                // times for 900 s and 3800 m.
                final String metricsInfo = Formatter.formatClockRounded(
                        (int) (leftDuration - (nwi >= rd.definition.getSegmentCount() ? 0 : rd.definition.roadData.pointAt(nwi).eta())))
                        + " / " + Formatter.formatDistance(leftDistance - segmentDistance, resources);

                if (cid instanceof TurnManeuver) {
                    String bubbleMessage = "";

                    final TurnManeuver nci = (TurnManeuver) cid;

                    if (Formatter.isNotBlank(nci.name)) {
                        bubbleMessage = nci.name;
                    }

                    // The road point is read only for indices below the segment count, so a cue at
                    // the end of the route gets its name alone.
                    if (nwi < cx) {
                        String info = (def.roadData.pointAt(nwi).info());
                        if (Formatter.isNotBlank(info)) {
                            if (Formatter.isNotBlank(bubbleMessage))
                                bubbleMessage += ", ";
                            bubbleMessage += info;
                        }
                    }

                    DrawableKey icon = ManeuverIcons.iconForInstruction(cue, false);
                    Drawable drawable = icon != null ? getManeuverIcon(icon) : null;
                    maneuverListItems.add(
                        new ManeuverListItem(
                            bubbleMessage,
                            metricsInfo,
                            new Waypoint(new Position(FixedPointLocation.fromLocation(def.routePoints.landmarks[nwi]))),
                            drawable,
                            null,
                            true
                    ));
                    
                } else if (cid instanceof Waypoint) {
                    final String wpName = ((Waypoint) cid).getText();
                    String bubbleMessage;

                    if (Formatter.isNotBlank(wpName))
                        bubbleMessage = wpName ;
                    else
                        bubbleMessage = "";
                    StringBuilder sb = new StringBuilder();
                    sb.append(metricsInfo);
                    // The first and last cues never get the waypoint label. With 5 cues, indices 1
                    // to 3 get it, whatever includeOrigin is, since index 0 is also excluded.
                    if (i >= (includeOrigin ? 0 : 1) && i < def.navigation.length - 1)
                        if (i != 0)
                            sb.append("  /  ").append(resources.getString(R.string.waypoint));
                    
                    maneuverListItems.add(new ManeuverListItem(
                            bubbleMessage,
                            sb.toString(),
                            (Waypoint) cid,
                            getManeuverIcon(defaultManoeuvreIconKey),
                            null,
                            true
                    ));
                }
            }
        }
        
        return maneuverListItems;
    }

    public static Waypoint getWaypointFromIntent(Intent waypointsIntent) {
        // Reads the "result.waypoint" extra that the maneuver and pto_stop results write.
        return Waypoint.fromStorage(DataChunkParcelable.readFromIntent(waypointsIntent, "result.waypoint"));
    }

    static Drawable buildPublicTransportIcon(final int ptKind, final Integer secondaryIconId, final DrawableFactory drawableFactory) {
        // The base icon is the layered public-transport icon for the vehicle type. When it cannot
        // be created, null is returned and no badge is added.
        final DrawableKey ptIconKey = DrawableKey.forLayered(ptKind, IconStoreKind.PUBLIC_TRANSPORT);
        Drawable result = drawableFactory.createDrawable(ptIconKey);

        if (result != null && secondaryIconId != null) {

            final Drawable secondary = drawableFactory.createDrawable(DrawableKey.forDrawable(secondaryIconId));
            // These insets widen the base layer so the combined drawable is at least as large as
            // the badge. With a 48 px base and a 64 px badge, 16 px is added on the right.
            final int insetRight = Math.max(secondary.getIntrinsicWidth() - result.getIntrinsicWidth(), 0);
            final int insetBottom = Math.max(secondary.getIntrinsicHeight() - result.getIntrinsicHeight(), 0);
            // The badge is drawn at half size in the bottom-right corner over the base icon.
            final ScaleDrawable smallIcon = new ScaleDrawable(secondary, Gravity.BOTTOM | Gravity.RIGHT, 0.5f, 0.5f);
            // A ScaleDrawable draws nothing at level 0, so a nonzero level is needed for the badge
            // to show.
            smallIcon.setLevel(1);

            result = new LayerDrawable(new Drawable[] { new InsetDrawable(result, 0, 0, insetRight, insetBottom), smallIcon });
            
        }
        
        return result;
    }

    /**
     * Reads the two extras written by onParkingClick and passes them on. A missing index arrives
     * as -1.
     */
    public static void deliverNearbyCarParks(final Intent intent, final ParkingListViews.ParkingClickListener listener) {
        listener.onParkingClick(
                (NearbyCarParks) intent.getParcelableExtra("result.nearby_car_parks"),
                intent.getIntExtra("result.nearby_car_park_index", -1)
        );
    }

    /**
     * Returns the chosen car park and its index under the nearby_car_parks action and closes this
     * screen.
     */
    @Override public final void onParkingClick(final NearbyCarParks np, final int index) {
        final Intent result = new Intent().setAction("action.nearby_car_parks")
                .putExtra("result.nearby_car_parks", np)
                .putExtra("result.nearby_car_park_index", index);
        this.finishWithResult(result);
    }

    /**
     * Only waypoint items are handled, and those without a point are ignored. A chosen item is
     * returned as a maneuver result, the same way a list row with a waypoint is.
     */
    @Override public final <T> void onItemClicked( T item ) {

        if ( item instanceof WaypointsListItemHolder.WaypointItem ) {

            final WaypointsListItemHolder.WaypointItem wp = (WaypointsListItemHolder.WaypointItem) item;
            final Waypoint maneuver = wp.point;

            if (maneuver != null) {
                final Intent result = new Intent().setAction("action.maneuver")
                        .putExtra("result.waypoint", DataChunkParcelable.fromBuilder(maneuver));
                this.finishWithResult(result);
            }
        }

    }
}
