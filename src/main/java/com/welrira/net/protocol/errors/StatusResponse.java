/*
 * Reads a type-131078 status response: route warnings, several optional routes, a prompt, system
 * stats, log-sending settings and a day flag. Optional nested bags are checked for null and
 * wrapped only when present, except route warnings, which go straight to
 * WarningListContainer.fromStorage. Flags come in three styles with different rules for absence:
 * isDay unboxes and needs its key, getSendLogs keeps null, and isClientLogsStored maps null to
 * false.
 */
package com.welrira.net.protocol.errors;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.RouteDefinition;
import com.welrira.net.protocol.objects.PromptList;
import com.welrira.net.protocol.objects.SystemStatusRef;
import com.welrira.net.protocol.objects.WarningListContainer;
import com.welrira.net.protocol.objects.WebplannerRouteDeclaration;

public final class StatusResponse extends Packet
{
    public StatusResponse()
    {
        super(131078);
    }

    public final WarningListContainer getRouteWarnings()
    {
        return WarningListContainer.fromStorage(getRootRecord().getBag("route.warnings"));
    }

    public final RouteDefinition getNewRoute()
    {
        PropertyBag bag = getRootRecord().getBag("new.route");
        // Uses the same null-checked wrap as getCurrentRoute, so a caller can test each route for
        // null independently.
        return bag != null ? new RouteDefinition(bag) : null;
    }

    /**
     * The primitive return unboxes the stored Boolean, so an absent "is.day" throws
     * NullPointerException.
     */
    public final boolean isDay()
    {
        return getRootRecord().getBoolean("is.day");
    }

    public final WebplannerRouteDeclaration getWebplannerRoute()
    {
        PropertyBag bag = getRootRecord().getBag("webplanner.route");
        return bag == null ? null : new WebplannerRouteDeclaration(bag);
    }

    public final PromptList getPrompt()
    {
        PropertyBag bag = getRootRecord().getBag("prompt");
        return bag != null ? new PromptList(bag) : null;
    }

    /**
     * Boxed Boolean, unlike isDay, so an absent "send.logs" flag comes back as null.
     */
    public final Boolean getSendLogs()
    {
        return getRootRecord().getBoolean("send.logs");
    }

    public final SystemStatusRef getSystemStats()
    {
        BagHolder bh = getRootRecord().getBag("system.stats");
        return bh != null ? new SystemStatusRef(bh.getBag()) : null;
    }

    /**
     * Never returns null; absent bags give a length-0 array, so the loop does not run.
     */
    public final RouteDefinition[] getLiveTripsRoutes()
    {
        PropertyBag[] bags = getRootRecord().getBags("live.trips.routes");
        // The length is taken from bags only when bags is non-null, which keeps the loop away from
        // a null array.
        RouteDefinition[] routes = new RouteDefinition[bags != null ? bags.length : 0];
        for (int i = 0; i < routes.length; i++)
            routes[i] = new RouteDefinition(bags[i]);
        return routes;
    }

    public final RouteDefinition getCurrentRoute()
    {
        PropertyBag bag = getRootRecord().getBag("current.route");
        return bag != null ? new RouteDefinition(bag) : null;
    }

    public final String[] getSendLogsCategories()
    {
        // The categories array is returned as getStrings gives it, without the null-to-empty
        // conversion that getLiveTripsRoutes applies.
        return getRootRecord().getStrings("send.logs.categories");
    }

    /**
     * Treats an absent flag as false, so this never throws on a missing key.
     */
    public final boolean isClientLogsStored()
    {
        Boolean b = getRootRecord().getBoolean("client.logs.stored");
        // Example: null or FALSE gives false, and only TRUE gives true.
        return b != null && b;
    }
}
