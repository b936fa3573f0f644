/*
 * Adds a map of string pairs to an Endpoint, filled from the constructor argument.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Endpoint;

import java.util.HashMap;
import java.util.Map;

/**
 * Endpoint carrying extra string pairs alongside its URL.
 */
public final class HeaderEndpoint extends Endpoint
{
    /**
     * Being final only fixes the reference, so the map itself stays mutable and its entries can
     * still be changed through this public field.
     */
    public final Map<String, String> extras = new HashMap<>();

    public HeaderEndpoint(String url, Map<String, String> extras)
    {
        super(url);
        // The entries are copied, so later changes to the caller's map do not show here; a null
        // map throws.
        this.extras.putAll(extras);
    }
}
