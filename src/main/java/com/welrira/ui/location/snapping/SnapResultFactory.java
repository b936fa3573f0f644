/*
 * Builds a snap result for a location against one route definition.
 */
package com.welrira.ui.location.snapping;

import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.services.navigation.RouteDefinition;

public interface SnapResultFactory {

	SnapResult createResult(RouteDefinition route, LocationInfo previous);

}
