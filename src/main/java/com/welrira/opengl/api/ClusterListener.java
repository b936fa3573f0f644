/*
 * Element list listener that can also group RouteToken values into lists keyed by IntPair for one
 * request token.
 */
package com.welrira.opengl.api;

import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.utils.IntPair;

import java.util.HashMap;
import java.util.List;

public interface ClusterListener extends ElementListListener {
    HashMap<IntPair, List<RouteToken>> groupByCategory(RouteToken request);
}
