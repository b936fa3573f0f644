/*
 * Turns route settings into multi-line text. The text has an optional route type name first, then
 * an optional planned departure or arrival time, then lines for avoidances or public transport
 * options. One private constructor takes a stored route request and the other takes multi-route
 * settings; buildDescription reads the route when it is non-null and the settings otherwise. The
 * public static methods each build one formatter, prepend the type name when the type id is found,
 * and trim the result.
 */
package com.welrira.ui.activity.menus.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.RouteSettings;
import com.welrira.net.protocol.objects.RouteAvoidances;
import com.welrira.net.protocol.objects.RouteOptions;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.RouteType;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.ui.workflow.util.MultiRouteSettings;
import com.welrira.utils.Formatter;

import java.util.Date;

public final class RouteDescriptionFormatter {
    /**
     * The platform line separator ends each line; trimming in the public methods removes the last
     * one.
     */
    private static final String lineSeparator = System.getProperty("line.separator");
    private final RouteRequest route;
    private final MultiRouteSettings settings;
    private final RouteTypes routeTypes;
    private final Context context;
    private final Resources resources;

    private RouteDescriptionFormatter(Context context, RouteTypes routeTypes, MultiRouteSettings settings) {
        this.context = context;
        this.resources = context.getResources();
        this.routeTypes = routeTypes;
        this.settings = settings;
        route = null;
    }

    private RouteDescriptionFormatter(Context context, RouteRequest route, RouteTypes routeTypes) {
        this.context = context;
        this.resources = context.getResources();
        this.routeTypes = routeTypes;
        this.route = route;
        settings = null;
    }

    private String buildDescription() {
        final StringBuilder sb = new StringBuilder();
        RouteSettings settings;
        Date startDate;
        if (route == null) {
            // Picks the settings for the type code that the multi-route settings choose for these
            // route types, with their departure time.
            settings = this.settings.getSettingByType(this.settings.getTypeCodeFor(routeTypes));
            startDate = this.settings.departureTime;
        } else {
            settings = route.routeSettings;
            startDate = route.startDate;
        }
        // Arrival mode comes only from RouteOptions; all other settings are treated as departures.
        final boolean isArrival = settings instanceof RouteOptions && ((RouteOptions) settings).isArrival();
        // A time line appears for any arrival, or for a departure strictly in the future; a
        // departure at or before now is left out.
        if (isArrival || startDate != null && startDate.getTime() > System.currentTimeMillis()) {
            // An arrival without a date shows the current time.
            if (startDate == null)
                startDate = new Date();
            sb.append(resources.getString(isArrival ? R.string.planner_planed_arrival : R.string.planner_planed_departure)).append(' ');
            // The date is added only when the time is not today. For example, tomorrow at 8:30
            // gives the date, a comma and the time, while today gives the time alone.
            if (!DateUtils.isToday(startDate.getTime())) {
                sb.append(DateFormat.getDateFormat(context).format(startDate)).append(", ");
            }
            sb.append(DateFormat.getTimeFormat(context).format(startDate));
            sb.append(lineSeparator);
        }
        if (settings instanceof RouteAvoidances) {
            // The flag is inverted: a false toll flag prints that toll roads are used, and a true
            // one that they are avoided.
            final boolean toll = !((RouteAvoidances) settings).toll;
            sb.append(resources.getString(toll ? R.string.planner_uses_toll_roads : R.string.planner_avoid_toll_roads))
                    .append(' ');
            sb.append(lineSeparator);
        } else if (settings instanceof RouteOptions) {
            final RouteOptions opt = (RouteOptions) settings;
            final boolean avoidChanges = opt.avoidChanges;
            if (avoidChanges) {
                sb.append(resources.getString(R.string.planner_avoid_changes));
            }
            if (opt.avoidBuses) {
                // With both flags set, one line holds the avoid-changes text, a space, then the
                // and-avoid-buses text.
                if (avoidChanges) {
                    sb.append(' ').append(resources.getString(R.string.planner_and_avoid_buses));
                } else {
                    sb.append(resources.getString(R.string.planner_avoid_buses));
                }
                sb.append(lineSeparator);
            } else if (avoidChanges) {
                sb.append(lineSeparator);
            }
            final String avoidLines = opt.avoidLines;
            // Blank or missing line lists print nothing.
            if (Formatter.isNotBlank(avoidLines)) {
                sb.append(resources.getString(R.string.planner_avoid_lines)).append(' ')
                        .append(avoidLines).append(lineSeparator);
            }
            final String preferLines = opt.preferLines;
            if (Formatter.isNotBlank(preferLines)) {
                sb.append(resources.getString(R.string.planner_prefer_lines)).append(' ')
                        .append(preferLines).append(lineSeparator);
            }
            final Integer mode = opt.mode;
            if (mode != null) {
                final int modeName = getPublicModeLabel(mode);
                // Modes outside 0 to 2 map to -1 and add no line.
                if (modeName != -1) {
                    sb.append(resources.getString(R.string.planner_public_mode)).append(' ')
                            .append(resources.getString(modeName)).append(lineSeparator);
                }
            }
        }
        return sb.toString();
    }

    public static String describeRoute(Context context, RouteRequest route, RouteTypes routeTypes) {
        final RouteDescriptionFormatter formatter = new RouteDescriptionFormatter(context, route, routeTypes);
        String routeDescription = formatter.buildDescription();
        // If the route's type id is not found, the description has no name line.
        RouteType routeType = routeTypes.findById(route.getTypeId());
        if (routeType != null) {
            routeDescription = routeType.name + lineSeparator + routeDescription;
        }
        // Trimming drops the trailing separator; with no name and no lines, the result is an empty
        // string.
        return routeDescription.trim();
    }

    public static String describeSettings(Context context, MultiRouteSettings settings, RouteTypes routeTypes) {
        // Returns exactly what buildSettingsDescription returns for the same arguments.
        return buildSettingsDescription(context, settings, routeTypes);
    }

    public static String buildSettingsDescription(Context context, MultiRouteSettings settings, RouteTypes routeTypes) {
        // The name comes from the settings' tripType, while buildDescription picks the settings
        // through getTypeCodeFor.
        RouteType routeType = routeTypes.findById(settings.tripType);
        String routeDescription = new RouteDescriptionFormatter(context, routeTypes, settings).buildDescription();
        if (routeType != null) {
            routeDescription = routeType.name + lineSeparator + routeDescription;
        }
        return routeDescription.trim();
    }

    /**
     * Returns a string resource id for public transport mode 0, 1 or 2, and -1 for any other
     * value; for example, 1 maps to the hurry label.
     */
    public static int getPublicModeLabel(int mode) {
        switch (mode) {
            case 0:
                return R.string.planner_public_mode_optimal;
            case 1:
                return R.string.planner_public_mode_hurry;
            case 2:
                return R.string.planner_public_mode_convenient;
            default:
                return -1;
        }
    }
}
