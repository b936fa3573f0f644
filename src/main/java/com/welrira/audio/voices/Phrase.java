/*
 * Lists every phrase a voice prompt can carry: distance steps, turn and slip-road directions,
 * route events, exit ordinals, and lane or rerouting notices. Each constant records whether it is
 * an ordinal and, for distance steps, a length in metres.
 */
package com.welrira.audio.voices;

public enum Phrase {
	/**
	 * Distance announcements; the value is the distance in metres.
	 */
	_50_METRES(50), _100_METRES(100), _200_METRES(200), _300_METRES(300), _500_METRES(500), _1000_METRES(1000), _2_KILOMETRES(2000), _3_KILOMETRES(3000), _5_KILOMETRES(5000),
	TURN_LEFT, TURN_LEFT_SLIGHTLY, TURN_LEFT_TIGHTLY,
	TURN_RIGHT, TURN_RIGHT_SLIGHTLY, TURN_RIGHT_TIGHTLY,
	TURN_BACK, STRAIGHT,
	_1ST_SLIP_ROAD, _2ND_SLIP_ROAD, _3RD_SLIP_ROAD, _4TH_SLIP_ROAD, _5TH_SLIP_ROAD, _6TH_SLIP_ROAD, _7TH_SLIP_ROAD, DEVIATE, DESTINATION, ARRIVAL, WRONG_WAY, WAYPOINT,
	_1ST(true), _2ND(true), _3RD(true), _4TH(true), _5TH(true), _6TH(true), _7TH(true),
	HOLD_LEFT_LANE, HOLD_RIGHT_LANE,
	SLOW_DOWN,
	REROUTING,
	REROUTING_CT,
	REROUTING_CT_LONG,
	GENERIC_WARNING,
	EMPTY;

	/**
	 * True only for _1ST to _7TH, which are set through the boolean constructor.
	 */
	public final boolean isOrdinal;
	/**
	 * Holds -1 for every non-distance constant; for example, _2_KILOMETRES holds 2000.
	 */
	public final int distanceMetres;

	private Phrase() {
        this(false);
	}

    private Phrase(boolean isOrdinal) {
        this.isOrdinal = isOrdinal;
        this.distanceMetres = -1;
    }

	private Phrase(int distanceMetres) {
        this.isOrdinal = false;
		this.distanceMetres = distanceMetres;
	}
}
