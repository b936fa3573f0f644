/*
 * Holds one set of route alternatives: the summary info plus separate lists of standard and live
 * routes. The constructor checks that the three sizes agree and throws IllegalArgumentException
 * when they do not.
 */
package com.welrira.services.navigation;

import java.util.Collections;
import java.util.List;

public final class RouteAlternatives {
	public final RouteAlternativesInfo alternatives;
	public final List<RouteSection> standardRoutes;
	public final List<RouteDefinition> liveRoutes;

	public RouteAlternatives(RouteAlternativesInfo alternatives, List<RouteSection> standardRoutes, List<RouteDefinition> liveRoutes) {
		if(alternatives != null) {
			new StringBuilder("konstruktor RouteAlternatives wielkosci tablic ###: ").append(Collections.unmodifiableList(alternatives.summaries).size()).append(", ").append(standardRoutes
					.size()).append(", ").append(liveRoutes.size());
		}

		// The number of summaries must equal standard plus live routes; for example, 3 summaries
		// need 2 standard and 1 live. A null alternatives skips the check altogether.
		if(alternatives != null && Collections.unmodifiableList(alternatives.summaries).size() != standardRoutes.size() + liveRoutes.size()) {
			throw new IllegalArgumentException();
		} else {
			this.alternatives = alternatives;
			this.standardRoutes = standardRoutes;
			this.liveRoutes = liveRoutes;
			new StringBuilder("RouteAlternatives constructor with lives: ###: ").append(liveRoutes != null?Integer.valueOf(liveRoutes.size()):null);
		}
	}
}
