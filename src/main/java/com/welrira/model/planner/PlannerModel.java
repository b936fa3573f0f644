/*
 * Keeps the route planner's waypoint lists, trip settings and last computed route, and tells a
 * PlannerModelListener about every change. A saved RouteRequest is split into via waypoints, which
 * lie before the user location index, and editable waypoints. createRoute joins both lists into a
 * RouteBuilder. applyRouteResult then stores the answer, reorders waypoints and recomputes
 * per-waypoint validity. Mutators reset routeResult so a route computed for old waypoints is not
 * reported again. The listener is not set by the constructor, so notifications made during
 * construction reach nobody.
 */
package com.welrira.model.planner;

import android.content.Context;

import com.welrira.model.FavoritesService;
import com.welrira.model.planner.PlannerModelListener.WaypointChangeType;
import com.welrira.net.protocol.objects.PlaceDescriptor;
import com.welrira.net.protocol.objects.RouteOptions;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.RouteInfo;
import com.welrira.net.protocol.objects.RouteType;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.net.protocol.objects.TimeLimit;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.net.protocol.objects.PointArray;
import com.welrira.net.protocol.objects.RouteAvoidances;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.services.navigation.RouteBuilder;
import com.welrira.ui.utils.PlannerWaypoint;
import com.welrira.ui.workflow.util.AlternativesSuggestionMode;
import com.welrira.ui.workflow.util.MultiRouteSettings;
import com.welrira.util.FavoriteLocationResult;
import com.welrira.utils.FixedArrayCollection;
import com.welrira.utils.GeoUtils;
import com.welrira.utils.Formatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public final class PlannerModel {

	/**
	 * Editable waypoints, normally start first and destination last; an unresolved first entry
	 * stands for the user location.
	 */
	public List<PlannerWaypoint> waypoints = new ArrayList<PlannerWaypoint>();

	/**
	 * Points that came before the user location index in a restored request; they are sent ahead
	 * of the editable waypoints.
	 */
	public List<PlannerWaypoint> viaWaypoints = new ArrayList<PlannerWaypoint>();

	public MultiRouteSettings multiRouteSettings;

	public PlannerModelListener listener;
	public RouteInfo routeResult;
	public UUID routeId;
	public RouteRequest savedRoute;
	public final Context context;
	public final RouteTypes routeProfile;
	/**
	 * Number of via waypoints right after construction; later calls do not change it.
	 */
	public final int fixedCount;

	/**
	 * One flag per waypoint of the last computed route, false when arrival falls after the end of
	 * that waypoint's time window.
	 */
	private final ArrayList<Boolean> validity;

	public PlannerModel(Context context, RouteTypes routeTypes, FavoritesService favoritesService, UUID routeId, RouteRequest calculateRouteWaypointsRequest) {
		
		multiRouteSettings = new MultiRouteSettings(context);
		this.routeId = routeId;
		this.savedRoute = calculateRouteWaypointsRequest;
		this.validity = new ArrayList<Boolean>();
		
		this.routeProfile = routeTypes;
		this.context = context;	
		
		if (calculateRouteWaypointsRequest != null) {
			 
             multiRouteSettings.tripType = savedRoute.getTypeId(); 
             
             // Kinds 1 and 3 carry settings of a matching type; any other kind keeps the defaults
             // from MultiRouteSettings.
             switch (savedRoute.kind) {	
             
             case 1: multiRouteSettings.carSettings = (RouteAvoidances) savedRoute.routeSettings;
                    break;
                    
             case 3: multiRouteSettings.publicSettings = (RouteOptions) savedRoute.routeSettings;
                    break;
                    
             default: break;
             
             }

             // A departure time already in the past is dropped.
             Date st = calculateRouteWaypointsRequest.startDate;
			 // A start time equal to the current moment is also dropped, leaving departureTime
			 // null.
			 multiRouteSettings.departureTime = st != null && st.getTime() <= System.currentTimeMillis() ? null : st; 
             // A null computeAlternative counts as false, so NEVER is chosen.
             multiRouteSettings.alternativesMode = calculateRouteWaypointsRequest.computeAlternative != null && calculateRouteWaypointsRequest.computeAlternative ? AlternativesSuggestionMode.ALWAYS : AlternativesSuggestionMode.NEVER;
        }
		this.restoreWaypoints(calculateRouteWaypointsRequest, favoritesService);
		// Read after restoreWaypoints, so it counts the via waypoints taken from the saved
		// request.
		this.fixedCount = this.viaWaypoints.size();
	}

	private void restoreWaypoints(RouteRequest request, FavoritesService favoritesService) {

		viaWaypoints.clear();
		this.waypoints.clear();

		if (request != null) {

			FixedArrayCollection routePoints = request.routePoints;
			final int length = routePoints.items.length;
			Integer userLocationIndex = request.userLocationIndex;
			// An index at or beyond the point count is ignored and every point becomes an editable
			// waypoint.
			boolean isUserLocationAvailable = (userLocationIndex != null) && userLocationIndex < length;

			for (int i = 0; i < length; i++) {

				PlannerWaypoint waypoint = new PlannerWaypoint(
                			favoritesService.getOrCreate((Waypoint) routePoints.items[i]), ((Waypoint) routePoints.items[i]).serviceTime);
				
				// Example: four points with user location index 1 give via [p0] and waypoints
				// [placeholder, p1, p2, p3].
				if (isUserLocationAvailable) { 
					
					if (i < userLocationIndex) {
						viaWaypoints.add(waypoint);
						continue;
					}
					if (i == userLocationIndex) {
						// An empty entry is inserted before the point at the user location index,
						// keeping a start slot ahead of it.
						PlannerWaypoint placeholder = new PlannerWaypoint();
						this.waypoints.add(placeholder);
					}
					this.waypoints.add(waypoint);
						
				} 
				
				else {
					
					this.waypoints.add(waypoint);
				}
			}

			// A single resolved waypoint is treated as the destination, so an empty start is put
			// in front.
			if (this.waypoints.size() == 1) {
				this.waypoints.add(0, new PlannerWaypoint());
			}
		}

		// No request, or one with no points, falls back to an empty start and destination.
		if (this.waypoints.isEmpty()) {
			this.resetWaypoints();
		}
	}

	public final boolean isWaypointLimitReached() {
		// Via waypoints count toward the limit as well as the editable ones.
		return this.waypoints.size() + this.viaWaypoints.size() >= this.getMaxWaypoints();
	}

	public final int getMaxWaypoints() {
		RouteType type = this.routeProfile.findById(this.multiRouteSettings.tripType);
		// Never below 2; an unknown trip type also gives 2.
		return Math.max(type != null ? type.waypointLimit : 0, 2);
	}

	/**
	 * Shows only as many editable waypoints as fit beside the via waypoints, always keeping the
	 * last one.
	 */
	public final List<PlannerWaypoint> getVisibleWaypoints() {

		if (this.viaWaypoints == null) {

			return Collections.emptyList();
		}

		// Example: a limit of 5 with one via waypoint leaves 4; six waypoints then show the first
		// three plus the last.
		int limit = this.getMaxWaypoints() - this.viaWaypoints.size();
		List<PlannerWaypoint> visibleWaypoints;
		if (limit <= 0) {
			return Collections.emptyList();
		} else {
			// When nothing is cut, the live list itself is returned, not a copy.
			visibleWaypoints = this.waypoints;
			int count = this.waypoints.size();
			if (count > limit) {
				visibleWaypoints = new ArrayList<PlannerWaypoint>(this.waypoints.subList(0, limit - 1));
				visibleWaypoints.add(this.waypoints.get(count - 1));
			}
		}

		return visibleWaypoints;
	}

	public final void addWaypoint() {
		if (!this.isWaypointLimitReached()) {
			// Inserts before the last entry so the destination stays last; an empty list inserts
			// at index 0.
			this.waypoints.add(Math.max(0, this.waypoints.size() - 1), new PlannerWaypoint());
			this.notifyChanged();
		}
	}

	public final PlannerWaypoint removeWaypoint(int waypoint, boolean force, boolean viaWaypoints) {
		// Returns null, removing nothing, when two or fewer editable waypoints remain and force is
		// false; this count is checked even when a via waypoint is the one to remove.
		return !force && this.waypoints.size() <= 2 ? null : this.takeWaypoint(waypoint, viaWaypoints);
	}

	public final PlannerWaypoint takeWaypoint(int waypoint, boolean viaWaypoints) {
		return viaWaypoints ? this.removeFromList(this.viaWaypoints, waypoint) :
			this.removeFromList(this.waypoints, waypoint);
	}

	private PlannerWaypoint removeFromList(List<PlannerWaypoint> wpList, int index) {
		// Clears routeResult directly without notifyRouteUpdated, so the listener gets a waypoint
		// change but no reset call.
		PlannerWaypoint result = wpList.remove(index);
		this.routeResult = null;
		this.notifyChanged();
		return result;
	}

	public final void setWaypointName(int index, String name) {
		this.setWaypointName(index, name, false, WaypointChangeType.DEFAULT);
	}

	public final void setWaypointName(int index, String name, boolean b, WaypointChangeType type) {
		PlannerWaypoint wp = this.waypoints.get(index);
		// Dropping the GPS point means the new text must be resolved again before a route can be
		// built.
		wp.gpsPoint = null;
		wp.query = name != null ? name.trim() : null;
		this.invalidateRoute();
		// The route is invalidated regardless; the flag only decides whether the listener also
		// hears of the waypoint change.
		if (b) {
			this.notifyListener(false, type);
		}
	}

	public final void setWaypointLocation(int index, FavoriteLocation location) {
		this.setWaypointLocation(index, location, true, WaypointChangeType.DEFAULT);
	}

	public final void setWaypointLocation(int n2, FavoriteLocation location, boolean invalidate, WaypointChangeType type) {
		this.waypoints.get(n2).setGpsPoint(location);
		this.invalidateRoute();
		// Despite its name, this flag only controls the waypoint-change notification;
		// invalidateRoute has already run.
		if (invalidate) {
			this.notifyListener(false, type);
		}
	}

	public final void setWaypointFromFavorite(FavoriteLocationResult result, boolean b) {
		// The result's favoriteId is used as the index into waypoints.
		this.setWaypointLocation(result.favoriteId, result.location, b, WaypointChangeType.DEFAULT);
	}

	/**
	 * Replaces each resolved waypoint's location with a new FavoriteLocation built from the same
	 * fields and Waypoint.copy of the location; unresolved ones are skipped.
	 */
	public final void refreshWaypointLocations() {
		for (int i = 0; i < this.waypoints.size(); ++i) {
			FavoriteLocation source;
			if ((source = this.waypoints.get(i).gpsPoint) == null) 
				continue;

			this.waypoints.get(i).setGpsPoint(new FavoriteLocation(
					source.label, source.lastModified, Waypoint.copy(source.location), source.messageInfo,
					source.pinned));
		}

		// Notifies once after the loop, even when no waypoint was resolved.
		this.notifyChanged();
	}

	/**
	 * Notifies the listener that the waypoints changed.
	 */
	public final void notifyChanged() {

		this.notifyListener(false, WaypointChangeType.DEFAULT);
	}

	/**
	 * Notifies the listener, if any, of a waypoint change.
	 */
	private void notifyListener(boolean b, WaypointChangeType type) {
		if (this.listener != null) this.listener.onWaypointChanged(this, b, type);
	}

	/**
	 * Sends onModelReset and the current validity, because routeResult is null when
	 * notifyRouteUpdated reads it.
	 */
	public final void invalidateRoute() {
		this.routeResult = null;
		this.notifyRouteUpdated();
	}

	/**
	 * Passes the route estimate, or a reset when there is no route, and the
	 * waypoint validity to the listener.
	 */
	public final void notifyRouteUpdated() {
		PlannerModelListener listener = this.listener;
		if (listener != null) {
			RouteInfo res = this.routeResult;
			if (res != null) {
				new Date(System.currentTimeMillis() + res.travelTime * 1000L);
				listener.onRouteEstimate(res.length.floatValue(), (int) res.travelTime);				
			} else {
				listener.onModelReset();
			}
			
			// The listener gets the model's own list, which a later applyRouteResult clears and
			// refills in place.
			listener.onValidityChanged(validity);
		}
	}
	

    public final void moveWaypoint(int from, int to)
    {
        // Lists of zero or one entries are left unchanged.
        if (this.waypoints == null || this.waypoints.size() <= 1) return;
        
        // Removal comes first, so to is an index into the shortened list: moving 0 to 2 in [A,B,C]
        // gives [B,C,A].
        PlannerWaypoint wp = this.waypoints.remove(from);
        this.waypoints.add(to, wp);

        this.routeResult = null;

        this.notifyChanged();
    }
    
    /**
     * Moves the via waypoints from the given index on into the waypoint list.
     */
	public final void restoreViaWaypoints(boolean notify, int viaWaypointsCount) {
		 
        // A view of the via list from viaWaypointsCount to the end; example: via [V0,V1,V2] with
        // count 1 moves V1 and V2.
        List<PlannerWaypoint> restored = viaWaypoints.subList(viaWaypointsCount, viaWaypoints.size());
		// Inserts after an unresolved first entry so that placeholder stays first; the waypoint
		// list must not be empty here.
		this.waypoints.addAll(waypoints.get(0).isUnresolved() ? 1 : 0, restored);
		// Clearing the view removes those entries from viaWaypoints; this has to follow addAll, or
		// nothing would be copied.
		restored.clear();

		if (notify) {

			this.notifyChanged();
		}
	}

	public final void resetWaypoints() {
		 
		this.viaWaypoints.clear();
		this.waypoints.clear();
		// Two empty entries give the minimum start and destination slots.
		this.waypoints.add(new PlannerWaypoint());
		this.waypoints.add(new PlannerWaypoint());
		 
		this.invalidateRoute();
		this.notifyChanged();	 
	}

	public final int getMultiRouteCount() {
		// Falls back to 1 when no settings are set.
		return this.multiRouteSettings != null ? this.multiRouteSettings.getTypeCodeFor(this.routeProfile) : 1;
	}

	public final void setMultiRouteSettings(MultiRouteSettings settings) {
		this.multiRouteSettings = settings;
		this.routeResult = null;
		this.notifyChanged();
	}

	/**
	 * Joins the via waypoints and the given list into route points, or returns null when a typed
	 * waypoint was never resolved.
	 */
	public final List<Waypoint> buildRouteWaypoints(List<PlannerWaypoint> waypoints,
	                                                InvalidWaypointListener invalidListener) {
		List<Waypoint> list = new ArrayList<Waypoint>();
        
		for (PlannerWaypoint wp : this.viaWaypoints) {
			// Every via waypoint must already have a GPS point; one without it throws rather than
			// being skipped.
			if (!wp.hasGpsPoint()) 
				throw new IllegalStateException();

			Waypoint point = wp.gpsPoint.location;
			if (point.location instanceof PlaceDescriptor) {
				list.add(new Waypoint(point.getPlace(), wp.savedPoint));
				continue;
			}
			list.add(new Waypoint(point.getNonPlace(), wp.savedPoint));
		}
		
		// An empty first entry is the user-location start and is left out of the result.
		int i = waypoints.isEmpty() || PlannerModel.isWaypointFilled(waypoints.get(0)) ? 0 : 1;
		for (; i < waypoints.size(); ++i) {
			 
			PlannerWaypoint wpt = waypoints.get(i);
			
			// Empty entries after the first are skipped silently, and only filled ones are sent.
			if (PlannerModel.isWaypointFilled(wpt)) {
				
				if (!wpt.hasGpsPoint()) {

					// The index reported belongs to the given list, not to the result list.
					if (invalidListener != null) invalidListener.onInvalidWaypoint(wpt.query, i);                                   
					return null;
				}

				Waypoint point = wpt.gpsPoint.location;
				if (point.location instanceof PlaceDescriptor) {
					list.add(new Waypoint(point.getPlace(), wpt.savedPoint));
				} else {
					list.add(new Waypoint(point.getNonPlace(), wpt.savedPoint));
				}
			}
		}
		return list;
	}

	public static RouteBuilder createRouteRequest(PointArray routeWaypoints, RouteTypes routeTypes, MultiRouteSettings settings) {

		int tripTypeCode = settings.getTypeCodeFor(routeTypes);
		RouteBuilder request = new RouteBuilder(routeWaypoints, tripTypeCode);
		request.routeInfo = settings.getSettingByType(tripTypeCode);
		request.level = settings.tripType;
		request.date = settings.departureTime;

		if (settings.isSuggestAlternatives()) request.enableAlong();

		return request;
	}

	public final RouteBuilder createRoute(InvalidWaypointListener invalidListener) {  

		List<PlannerWaypoint> wpList = this.getVisibleWaypoints();

		List<Waypoint> routeWaypoints = this.buildRouteWaypoints(wpList, invalidListener);
		RouteBuilder command = null;

		if (routeWaypoints != null) {
			command = PlannerModel.createRouteRequest(new PointArray(routeWaypoints), this.routeProfile, this.multiRouteSettings);
			// True when the first visible entry was empty and therefore skipped.
			boolean noVia = !wpList.isEmpty() && !PlannerModel.isWaypointFilled(wpList.get(0));

			if (noVia) {
				 
				// Passes the via waypoint count, which is where the skipped start would sit in the
				// built list, since via points come first.
				command.setPointIndex(this.viaWaypoints.size());
			}
		} 
		return command;
	}

	private static boolean isWaypointFilled(PlannerWaypoint wp) {
		// A waypoint counts as filled with either a GPS point or non-blank query text.
		return wp.hasGpsPoint() || Formatter.isNotBlank(wp.query);
	}

	/**
	 * Stores the route, reorders waypoints by the server's order, rebuilds validity, then
	 * notifies; routeInfo must not be null.
	 */
	public final void applyRouteResult(RouteInfo routeInfo) {
		
		this.routeResult = routeInfo;

		// Report the route's warning message
		if (!routeResult.hasNoWarnMessage() && this.listener != null) {

			this.listener.onWaypointNameError(routeResult.warnMessage);
		}
		
		int[] returnRoutePath = null;
        if (routeInfo.viaWaypointsOrder != null) {

			// The order is copied, so the reordering below works on an array owned by this model.
			returnRoutePath = new int[routeInfo.viaWaypointsOrder.length];
			System.arraycopy(routeInfo.viaWaypointsOrder, 0, returnRoutePath, 0, returnRoutePath.length);
		}

		this.reorderWaypoints(returnRoutePath);

		validity.clear();
		for (int i = 0; i < routeResult.waypoints.items.length; i++) {

			Date arrivalTime = routeResult.waypoints.items[i].arrivalTime;
			TimeLimit serviceTime = routeResult.waypoints.items[i].serviceTime;
			boolean valid = true;

			// Missing arrival time, service time or time window leaves the waypoint valid.
			if (arrivalTime != null && serviceTime != null && serviceTime.timeWindow != null) {

				// Example: arrival at 10:05 with a window ending at 10:00 marks that waypoint
				// invalid; arriving exactly at the end stays valid.
				if (arrivalTime.compareTo(serviceTime.timeWindow.endDate) > 0) {

	                valid = false;
	            }
        	}
			
			if (valid) validity.add(true);
			else validity.add(false);
		}
		
		this.notifyRouteUpdated();
	}

	private void reorderWaypoints(int[] returnRoutePath) {

		if (returnRoutePath != null) {

			int itemsCount = this.waypoints.size();
			// Snapshot taken before writing, so each set reads the original order even after
			// earlier slots were overwritten.
			PlannerWaypoint[] wpToSort = this.waypoints.toArray(new PlannerWaypoint[itemsCount]);
			 
			boolean anyResequencing = false;
			for (int i = 0; i < returnRoutePath.length; i++) {
				
				// Positions are shifted by one so the first waypoint stays in place; an order
				// [1,0] puts old entry 2 at slot 1 and old entry 1 at slot 2.
				if (i + 1 != returnRoutePath[i] + 1) {

					this.waypoints.set(i + 1, wpToSort[returnRoutePath[i] + 1]);
					anyResequencing = true;
				} 
			}

			// The listener hears of it only if some slot changed, and routeReady is true only when
			// the route has no warning.
			if (anyResequencing) this.notifyListener(this.routeResult.hasNoWarnMessage(), WaypointChangeType.DEFAULT);
		}
	}

	public final boolean hasNoRoute() {
		return this.routeResult == null;
	}

	/**
	 * Changes no waypoints and sends no notification.
	 */
	public final void setSavedRoute(UUID routeId, RouteRequest savedRequest) {
		this.routeId = routeId;
		this.savedRoute = savedRequest;

	}

	public final boolean isLastWaypointSet() {

		// Reads the last entry, so the waypoint list must not be empty.
		return !waypoints.get(waypoints.size() - 1).isUnresolved();
	}

	@Override
	public final boolean equals(Object o) {
		// self check
		if (this == o) return true;

		// null check
		if (o == null) return false;

		// same class check
		if (getClass() != o.getClass()) return false;

		if (o instanceof PlannerModel == false) return false;

		PlannerModel p = (PlannerModel) o;

		// Listener, context and fixedCount do not take part in the comparison.
		return GeoUtils.equalsNullSafe(this.viaWaypoints, p.viaWaypoints) && GeoUtils.equalsNullSafe(this.waypoints, p.waypoints) && 
			   GeoUtils.equalsNullSafe(this.routeProfile, p.routeProfile) && GeoUtils.equalsNullSafe(this.routeId, p.routeId) && 
			   GeoUtils.equalsNullSafe(this.savedRoute, p.savedRoute) && 
			   GeoUtils.equalsNullSafe(this.multiRouteSettings, p.multiRouteSettings) && 
			   GeoUtils.equalsNullSafe(this.routeResult, p.routeResult) &&
			   GeoUtils.equalsNullSafe(this.validity, p.validity);
	}
}
