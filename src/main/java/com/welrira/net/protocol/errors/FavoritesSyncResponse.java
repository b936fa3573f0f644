/*
 * Reads four data sets from a type-131090 response, each sent as a pair of bags: a hash and an
 * updated copy. A hash becomes a ContentHash only when its bag is present. Most updated copies go
 * to their type's fromStorage factory, which receives null when the bag is absent. Route history
 * is the exception: it is wrapped directly after its own null check. The pairs are independent, so
 * a caller can read any subset of them in any order.
 */
package com.welrira.net.protocol.errors;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.FavoriteLocationList;
import com.welrira.net.protocol.objects.FeatureSettings;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.RouteDestinations;
import com.welrira.net.protocol.objects.StoredDeclarationList;

public final class FavoritesSyncResponse extends Packet
{
    public FavoritesSyncResponse()
    {
        super(131090);
    }

    /**
     * Each "hash" accessor returns null when its bag is absent; each "updated" accessor hands the
     * bag to fromStorage even when absent.
     */
    public final ContentHash getFavoritesHash()
    {
        PropertyBag bag = getRootRecord().getBag("favorites.hash");
        // A ContentHash is never built around null, so a null result tells the caller that no
        // favorites hash was sent.
        return bag != null ? new ContentHash(bag) : null;
    }

    /**
     * Null is passed on to FavoriteLocationList.fromStorage when the bag is absent.
     */
    public final FavoriteLocationList getFavoritesUpdated()
    {
        return FavoriteLocationList.fromStorage(getRootRecord().getBag("favorites.updated"));
    }

    /**
     * Follows the same pattern as getFavoritesHash, applied to the route history pair.
     */
    public final ContentHash getRouteHistoryHash()
    {
        PropertyBag bag = getRootRecord().getBag("route.history.hash");
        return bag != null ? new ContentHash(bag) : null;
    }

    /**
     * Returns null when "route.history.updated" is absent.
     */
    public final RouteDestinations getRouteHistoryUpdated()
    {
        PropertyBag bag = getRootRecord().getBag("route.history.updated");
        return bag != null ? new RouteDestinations(bag) : null;
    }

    public final ContentHash getDeclarationListHash()
    {
        // The key names a stored declaration data list, which differs from the method name.
        PropertyBag bag = getRootRecord().getBag("stored.declaration.data.list.hash");
        return bag != null ? new ContentHash(bag) : null;
    }

    /**
     * Null is passed on to StoredDeclarationList.fromStorage when the bag is absent.
     */
    public final StoredDeclarationList getDeclarationListUpdated()
    {
        return StoredDeclarationList.fromStorage(getRootRecord().getBag("stored.declaration.data.list.updated"));
    }

    /**
     * The settings pair follows the favorites pattern, and its hash is wrapped only when present.
     */
    public final ContentHash getSettingsHash()
    {
        PropertyBag bag = getRootRecord().getBag("settings.hash");
        return bag != null ? new ContentHash(bag) : null;
    }

    public final FeatureSettings getSettingsUpdated()
    {
        // Null is passed on to FeatureSettings.fromStorage when the bag is absent.
        return FeatureSettings.fromStorage(getRootRecord().getBag("settings.updated"));
    }
}
