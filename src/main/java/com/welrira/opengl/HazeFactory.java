/*
 * Turns a route section into a haze entry. It picks the distance and time to show, formats the
 * label, and chooses the split and merge indexes and junction list that relate the section to the
 * current route phase. It then measures the label in pixels. The cached route, distance and time
 * persist across create calls, so one section's label can depend on earlier calls. attach must
 * supply the atlas before create measures anything.
 */
package com.welrira.opengl;

import android.content.res.Resources;

import com.welrira.net.protocol.objects.BaseTripProperties;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.LiveTrip;
import com.welrira.net.protocol.objects.RouteSplitMerge;
import com.welrira.opengl.api.HazeBuilder;
import com.welrira.opengl.api.HazeEntry;
import com.welrira.opengl.api.MarkerProvider;
import com.welrira.opengl.api.TimestampedValue;
import com.welrira.services.navigation.RouteSection;
import com.welrira.utils.Formatter;

import java.util.ArrayList;
import java.util.List;

final class HazeFactory implements HazeBuilder {

    /**
     * Cache shared across create calls. Both values at zero means nothing has been stored yet.
     */
    private double lastDistance = 0;
    private long lastTime = 0;
    private RouteToken lastRoute = null;
    private FontAtlas viewport;
    
    private final MarkerProvider textProvider;
    private final Resources resources;

    HazeFactory(MarkerProvider textProvider, Resources resources) {
        this.textProvider = textProvider;
        this.resources = resources;
    }
    
    @Override
    public final void attach(FontAtlas tA) {
        this.viewport = tA;
    }
    
    @Override
    public final HazeEntry create(RouteSection section, boolean currentRoutePhaseLive, RouteToken currentRoutePhase) {
       
        // A section with a summary is its own live trip route. Otherwise the base route token from
        // the section data is used.
        final RouteToken liveTripRoute;
        if (section.summary != null) {
            liveTripRoute = section.routeInfo;
        } else {
            LiveTrip liveTrip = section.info;
            liveTripRoute = section.getData().baseRouteToken;
        }
        
        final long timestamp;
        final double distance;
        
        // True on the first call, because lastRoute is still null.
        final boolean nextTripChanged = !section.routeInfo.equals(lastRoute); 
        
        final TimestampedValue provider = section.renderer;
        // A timed value on the section wins. A live phase or a changed route reads the distance at
        // index 0 and the data's travel time. Otherwise the cached pair is reused.
        if (provider != null) {
            distance = provider.getValue();
            timestamp = provider.getTimestamp();
        }
        else if (currentRoutePhaseLive || nextTripChanged) {
            distance = section.geometry.provider.distanceAt(0);
            timestamp = section.getData().travelTime;
        }
        else {
            distance = lastDistance;
            timestamp = lastTime;
        }
        // Only a pair with both parts positive replaces the cache. When nothing is cached yet, the
        // cache is seeded from the section even if those values are zero.
        if (distance > 0 && timestamp > 0) {
            lastRoute = section.routeInfo;
            lastDistance = distance;
            lastTime = timestamp;
        }
        else if (lastDistance == 0 && lastTime == 0) {
            lastRoute = section.routeInfo;
            lastDistance = section.geometry.provider.distanceAt(0);
            lastTime = section.getData().travelTime;
        }

        final Float price = section.getData().cost;

        final String label;
        if (currentRoutePhaseLive) {
            label = section.getData().label;
        } else {
            // Formats the cached pair rather than the values picked above, so a rejected pair
            // shows the previously stored values. The result reads duration | distance | cost, and
            // a null cost drops the last part.
            double time = lastDistance;
            String distancetime = "" + Formatter.formatDuration(lastTime, resources, false, true);
            String routeToken = distancetime + " | ";
            routeToken += Formatter.formatDistanceUnit(time, resources);
            label = price != null ? routeToken + " | " + Formatter.formatCurrency(price.floatValue(), resources, true) : routeToken;
        }
        
        final int[] splits;
        final int[] merges;
        final RouteSplitMerge[] tokens;
        final double quality;
        final String info;
        
        // Three cases. The section is the current phase itself, so it splits at its first point,
        // merges at its last and has no junctions. Its live trip route is the phase, so its own
        // indexes are used. Otherwise it is tied to the phase through an entry found by token.
        if (section.routeInfo.equals(currentRoutePhase)) {
            splits = new int[] {0};
            // Last point index, for example 119 for a 120-point geometry.
            merges = new int[] { section.geometry.provider.getPoints().size() - 1};
            tokens = new RouteSplitMerge[0];
            quality = Double.MAX_VALUE;
            info = label != null ? label : "";
        }
        else if (liveTripRoute.equals(currentRoutePhase)) {
            splits = section.info.splitLocationsIdxs;
            merges = section.info.mergeLocationsIdxs;
            tokens =  section.info.liveTripJunctions;
            quality = section.info.quality;
            info = section.info.text;
        } 
        else {
            // With a summary, liveTripRoute equals routeInfo, so this is false and the summary's
            // relations are used. It is true only without a summary and with a route that differs
            // from the base token.
            boolean mainRoute = !section.routeInfo.equals(liveTripRoute);
            if (mainRoute) {
                splits = findSegmentIds(section.info, currentRoutePhase);
                merges = findSegmentCounts(section.info, currentRoutePhase);
                tokens = prependEntry(section.info, currentRoutePhase, liveTripRoute);
                quality = section.info.quality;
                info = findSegmentLabel(section.info, currentRoutePhase);
            } else {
                splits = findHeaderSegmentIds(section.summary, currentRoutePhase);
                merges = findHeaderSegmentCounts(section.summary, currentRoutePhase);
                tokens = withoutEntry(section.summary, currentRoutePhase);
                quality = section.summary.quality;
                info = findHeaderLabel(section.summary, currentRoutePhase);
            }
        }    
        
        final HazeData data = new HazeData(
                section, info, 
                splits, merges, tokens,
                quality, section.routeInfo.equals(currentRoutePhase));
        
        
        final HazeInstance instance = new HazeInstance(data);
        
        // Measuring uses the glyph runs the marker provider builds for this instance.
        List<GlyphRun> billboardRuns = textProvider.getIcons(instance);
        instance.dimensions = BillboardBuilder.measureBounds(billboardRuns, this.viewport);

        return instance;
    }
    
    /**
     * The first junction with a matching token wins. When none matches, the result is null and
     * reaches HazeData as the split array; the three lookups below follow the same rule.
     */
    private static int[] findSegmentIds(LiveTrip section, RouteToken route) {
        for (RouteSplitMerge n : section.liveTripJunctions)
            if (n.routeToken.equals(route)) 
                return n.splitLocationsIdxs;
        
        return null;
    }
    
    private static int[] findSegmentCounts(LiveTrip section, RouteToken route) {
        for (RouteSplitMerge n : section.liveTripJunctions)
            if (n.routeToken.equals(route))
                return n.mergeLocationsIdxs;
        return null;
    }
    
    private static int[] findHeaderSegmentIds(BaseTripProperties section, RouteToken route) {
        for (RouteSplitMerge n : section.liveTripRelations)
            if (n.routeToken.equals(route)) 
                return n.splitLocationsIdxs;
        return null;
    }
    
    private static int[] findHeaderSegmentCounts(BaseTripProperties section, RouteToken route) {
        for (RouteSplitMerge n : section.liveTripRelations)
            if (n.routeToken.equals(route))
                return n.mergeLocationsIdxs;
        return null;
    }
    
    /**
     * An entry for head carrying this section's own split and merge indexes comes first, followed
     * by every junction not for routeToken. Example: three junctions, one of them for routeToken,
     * give three entries.
     */
    private static RouteSplitMerge[] prependEntry(LiveTrip section, RouteToken routeToken, RouteToken head) {

        final ArrayList<RouteSplitMerge> asList = new ArrayList<RouteSplitMerge>();
        asList.add(new RouteSplitMerge(head, "", section.splitLocationsIdxs, section.mergeLocationsIdxs));
        for (RouteSplitMerge rs : section.liveTripJunctions) {
            if (!rs.routeToken.equals(routeToken)) {
                asList.add(rs);
            }
        }
        
        return asList.toArray(new RouteSplitMerge[asList.size()]);
    }

    /**
     * Text of the first matching junction, or an empty string when none matches.
     */
    private static String findSegmentLabel(LiveTrip section, RouteToken route) {
        for (RouteSplitMerge n : section.liveTripJunctions) {
            if (n.routeToken.equals(route))
                return n.text;
        }
        return "";
    }
    
    private static String findHeaderLabel(BaseTripProperties section, RouteToken route) {
        for (RouteSplitMerge n : section.liveTripRelations) {
            if (n.routeToken.equals(route))
                return n.text;
        }
        return "";
    }

	/**
	 * Drops every relation whose token equals routeToken, not just the first, and keeps the rest
	 * in order.
	 */
	private static RouteSplitMerge[] withoutEntry(BaseTripProperties section, RouteToken routeToken) {
  	     ArrayList<RouteSplitMerge> withoutMain = new ArrayList<RouteSplitMerge>();
  	     for (RouteSplitMerge rs : section.liveTripRelations) {
  	         if (!rs.routeToken.equals(routeToken)) {
  	             withoutMain.add(rs);
  	         }
  	     }
  	     return withoutMain.toArray(new RouteSplitMerge[withoutMain.size()]);
	}

}
