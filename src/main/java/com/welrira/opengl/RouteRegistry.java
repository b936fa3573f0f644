package com.welrira.opengl;

import com.welrira.net.protocol.objects.RouteToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Request registries keyed by route id. updateRoutes replaces entries as a whole.
 */
final class RouteRegistry<S, T extends BatchRenderer> {
    Map<RouteToken, RequestRegistry<S, T>> entries = new HashMap<>();

    /**
     * Creates the registry on first use, so callers never get null.
     */
    public final RequestRegistry<S, T> getOrCreate(RouteToken routeId) {
        if (!this.entries.containsKey(routeId)) {
            this.entries.put(routeId, new RequestRegistry<S, T>(routeId));
        }

        return this.entries.get(routeId);
    }

    /**
     * @param routeIds List with routeIds
     * @param out      Map to fill
     * @return the given map with routeIds as keys and null as values
     */
    static Map withKeys(List<RouteToken> routeIds, Map out) {
        for (RouteToken routeId : routeIds) {
            out.put(routeId, null);
        }

        return out;
    }

    /**
     * Copies the current registries of the routeIds present in the given map into it;
     * registries of routeIds that are not present are cleared and reset.
     *
     * @param transfer Map with the routeIds to keep
     * @return the given map
     */
    final Map<RouteToken, RequestRegistry<S, T>> transfer(Map<RouteToken, RequestRegistry<S, T>> transfer) {
        for (Map.Entry<RouteToken, RequestRegistry<S, T>> entry : this.entries.entrySet()) {
            RouteToken routeId = entry.getKey();
            RequestRegistry<S, T> registry = entry.getValue();

            if (transfer.containsKey(routeId)) {
                transfer.put(routeId, registry);
            } else {
                // Dropped routes get their segments cleared and a new token, so their loads in
                // flight are discarded.
                registry.clearAll();
                registry.reset();
            }
        }

        return transfer;
    }

    /**
     * @param entries Map to fill with new request registry
     * @return RequestRegistry instances from previous request or new if match not found.
     */
    static Map fillMissing(Map entries) {
        for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
            RouteToken id = (RouteToken) entry.getKey();
            RequestRegistry registry = (RequestRegistry) entry.getValue();

            // Only the null placeholders are replaced. Setting the value of an existing key is not
            // a structural change, so it is allowed during iteration.
            if (registry == null) {
                entries.put(id, new RequestRegistry(id));
            }
        }

        return entries;
    }
}
