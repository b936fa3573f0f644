/*
 * States of a planner waypoint. Each has a short code that toString returns and a flag marking the
 * actual-position states.
 */
package com.welrira.ui.controller;

public enum WaypointState {

	/** Waypoint which has been set but has never been validated */
	NON_VALIDATED("NV", false),

	NON_VALIDATED_QUERIED("NVQ", false),

	/** Validated waypoint with established location */
	VALIDATED("V", false),

	VALIDATED_QUERIED("VQ", false),

	/** Waypoint with actual position */
	ACTUAL_POSITION("AP", true),

	ACTUAL_POSITION_QUERIED("APQ", true),
	;

	private final String code;
	private final boolean actualPosition;

	WaypointState(final String code, boolean actualPosition) {
		this.code = code;
		this.actualPosition = actualPosition;
	}

	@Override
	public final String toString() {
		return code;
	}

	/**
	 * Each QUERIED state maps to its base state. VALIDATED becomes ACTUAL_POSITION only at
	 * position 0. At any other position VALIDATED falls through to null, as NON_VALIDATED and
	 * ACTUAL_POSITION do at every position.
	 */
	public final WaypointState resolve(int position) {
		switch (this) {
			case NON_VALIDATED_QUERIED:
				return NON_VALIDATED;
			case VALIDATED_QUERIED:
				return VALIDATED;
			case ACTUAL_POSITION_QUERIED:
				return ACTUAL_POSITION;
			case VALIDATED:
				if (position == 0) {
					return ACTUAL_POSITION;
				}
			case NON_VALIDATED:
			case ACTUAL_POSITION:
		}
		return null;
	}
}
