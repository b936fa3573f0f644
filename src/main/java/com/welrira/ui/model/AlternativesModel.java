/*
 * Holds the latest route alternatives for AlternativesBinder and notifies observers on every
 * assignment, including an assignment of null.
 */
package com.welrira.ui.model;

import com.welrira.services.navigation.RouteAlternativesInfo;

import java.util.Collections;

public final class AlternativesModel extends InfoModel {
	public RouteAlternativesInfo alternatives;
	boolean hasAlternatives;

	public AlternativesModel() {
	}

	public final void setAlternatives(final RouteAlternativesInfo alternatives) {
		this.alternatives = alternatives;
		// hasAlternatives is raised only for a non-empty summaries list; a null or empty result
		// leaves its earlier value in place.
		if (this.alternatives != null && Collections.unmodifiableList(this.alternatives.summaries) != null
				&& !Collections.unmodifiableList(this.alternatives.summaries).isEmpty()) {
			this.hasAlternatives = true;
		}
		this.notifyObservers();
	}
}
