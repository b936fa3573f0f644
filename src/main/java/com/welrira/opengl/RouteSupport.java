/*
 * Keeps the current route set and turns it into an ordered list of route tokens. buildTripList or
 * collectAlternatives fills routes and trips from the primary, alternative and live routes. update
 * rebuilds per-trip styles, applies the selection and pushes trips into routeLayer and arrowLayer.
 * draw walks trips against every buffer set of a PooledRouteList, and the RouteSource getters
 * serve the same lists.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.RankedItem;
import com.welrira.datamodel.geometry.ValueSampler;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.services.navigation.RouteAlternativesInfo;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteSection;
import com.welrira.ui.ArrowIconResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RouteSupport implements RouteDataLoader.RouteSource {

	final RouteCache routeLayer;
	final WarningsCache arrowLayer;
	final ScaleCache routeScale;

	final RenderContext context;
	final List<RouteSection> routes = new ArrayList<RouteSection>();
	final List<RouteToken> trips = new ArrayList<RouteToken>();
	final StyleRegistry colorizer;

	RouteDefinition primaryRoute;
	List<RouteSection> alternativeRoutes;
	List<RouteDefinition> liveRoutes;
	/**
	 * The alternatives shown, compared by reference when new ones arrive.
	 */
	RouteAlternativesInfo alternativesId;

	RouteSupport(final ValueSampler tileCache, final ArrowIconResolver arrowForGroup, final RenderContext context) {
		this.routeLayer = new RouteCache(this, context, tileCache, arrowForGroup);
		this.arrowLayer = new WarningsCache(this, context);
		this.routeScale = new ScaleCache();
		this.context = context;
		this.colorizer = new StyleRegistry();
	}

	enum RouteTextureDrawMode {
		ROUTE, LIVE, ALTER
	}

	/**
	 * Appends without clearing, so clear() has to run first. Trips are reversed: primary P with
	 * live [L1, L2] gives routes [P, L1, L2] and trips [L2, L1, P], so the primary route is drawn
	 * last.
	 */
	final void buildTripList() {
		if (primaryRoute != null) {
			routes.add(primaryRoute);
		}
		if (liveRoutes != null) {
			routes.addAll(liveRoutes);
		}
		for (int i = routes.size() - 1; i >= 0; i--) {
			trips.add(routes.get(i).routeInfo);
		}
	}

	/**
	 * alternativesId is left unchanged.
	 */
	final void clear() {
		routes.clear();
		trips.clear();
		primaryRoute = null;
		alternativeRoutes = null;
		liveRoutes = null;
	}

	static void logRoutes(final List<RouteDefinition> routes) {
		if (routes != null) {
			for (final RouteDefinition s : routes) {
				new StringBuilder("pha --> trasa: [rt]: ").append(s.routeInfo).append(", [q]: ").append(s.info != null ? s.info.text : "null live trips prop");
			}
		}
	}

	/**
	 * Unlike buildTripList, trips follow routes in forward order and the primary route is not
	 * included.
	 */
	final void collectAlternatives() {
		if (alternativeRoutes != null) {
			routes.addAll(alternativeRoutes);
		}
		if (liveRoutes != null) {
			routes.addAll(liveRoutes);
		}
		for (final RouteSection r : routes) {
			trips.add(r.routeInfo);
		}
	}

	final void update(final float baseScale, final RouteToken selectedRoute, final boolean active) {
		routeScale.baseScale = baseScale;
		// The scale is reset to 0 against the new base.
		routeScale.setScale(0f);
		// keep the styles of current trips, create new ones for added trips
		colorizer.animators = StyleRegistry.fillMissing(colorizer.fillFrom(StyleRegistry.fillKeys(trips, new HashMap<>())));
		// Runs after the style map is rebuilt, so the selection applies to the animators of the
		// current trips.
		colorizer.setSelected(selectedRoute);
		routeLayer.updateRoutes(trips);
		routeLayer.refresh(active);
		arrowLayer.updateRoutes(trips);
		arrowLayer.refresh(active);
	}

	final boolean hasRoute() {
		// Live routes alone do not count.
		return primaryRoute != null || alternativeRoutes != null;
	}

	@Override
	public final List<RouteSection> getSegments() {
		return routes;
	}

	@Override
	public final RouteDefinition getRoute() {
		return primaryRoute;
	}

	@Override
	public final List<RouteToken> getRouteIds() {
		return trips;
	}

	final <P extends RankedItem, T extends GeoObjectLayer<P>> void draw(final PooledRouteList result, final int zoom, final CameraScaling routeMiniatureScaleMode, final RenderableCollection<P, T> selectionCollectionSection) {
		draw(result, zoom, routeMiniatureScaleMode, selectionCollectionSection, RouteDataBuffers.Level.ROUTE);
	}

	final <P extends RankedItem, T extends GeoObjectLayer<P>> void draw(final PooledRouteList result, final int zoom, final CameraScaling routeMiniatureScaleMode, final RenderableCollection<P, T> selectionCollectionSection, final RouteDataBuffers.Level level) {
		// The entry count is read once, before the loops.
		final int size = result.size;
		for (final RouteToken objectId : trips) {
			final float selectionAnim = colorizer.getAnimationValue(objectId);
			final RenderableCollection<P, T> selection;
			// Only the primary route gets the selection collection; every other trip draws with a
			// null selection.
			if (primaryRoute != null && primaryRoute.routeInfo.equals(objectId)) {
				selection = selectionCollectionSection;
			} else {
				selection = null;
			}
			for (int j = 0; j < size; j++) {
				final RouteBufferSet buffers = result.getEntry(j);
				// Each buffer set needs an entry for every trip, or getBuffers(objectId) yields
				// null and this throws NullPointerException. A null renderer for the level is
				// skipped.
				final BatchRenderer renderer = buffers.getBuffers(objectId).getBuffers(level);
				if (renderer != null) {
					CameraUniforms uniforms = buffers.order.uniforms;
					renderer.elements.draw(zoom, selectionCollectionSection, selection, routeMiniatureScaleMode, renderer.program, uniforms, selectionAnim);
				}
			}
		}
	}

}
