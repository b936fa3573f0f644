/*
 * Defines short codes for navigation commands, junction turns, lane hints, roundabouts and road
 * warnings. Several codes share a value: NO_NAVIGATION, PASS_JUNCTION and NO_ENTRIES are all -1.
 */
package com.pellevio.datamodel.j2me;

public interface NavigationConstants {
    short NO_NAVIGATION = -1;
    // special navigation commands
    short PASS_JUNCTION = -1;
    // junction directions
    short GO_STRAIGHT = 0;
    short TURN_SLIGHTLY_LEFT = 1;
    short TURN_SLIGHTLY_RIGHT = 2;
    short TURN_LEFT = 3;
    short TURN_RIGHT = 4;
    short TURN_SHARPLY_LEFT = 5;
    short TURN_SHARPLY_RIGHT = 6;
    short TURN_BACK = 7;
    // roundabouts
    short ROUNDABOUT_ENTER = 8;

    /**
     * Going by these shifts and masks, a roundabout value keeps the descent in bits 8–15 and the
     * turn in bits 0–7. For example, descent 3 and turn 2 give (3<<8)|2 = 770, and (770>>8)&0xFF
     * gives back 3.
     */
    short ROUNDABOUT_DESCENT_SHIFT = 0x00000008;
    short ROUNDABOUT_TURN_SHIFT = 0x00000000;
    long ROUNDABOUT_DESCENT_MASK = 0x00000000000000FFL;
    long ROUNDABOUT_TURN_MASK = 0x00000000000000FFL;
    // information about lanes

    short HOLD_LEFT_LANE = 10;

    short HOLD_RIGHT_LANE = 11;
    /**
     * 255 is the largest value the 8-bit descent mask can hold.
     */
    short NO_DESCENT = 255;
    short PHOTORADAR = 20;

    short POSSIBLE_ROAD_CONTROL = 24;
    short DANGEROUS_PLACE = 25;
    short ACCIDENT = 27;
    short REPAIR = 26;

    short ROAD_INSPECTION = 28;
    // others

    short LANE_ASSIST = 31;
    short PUBLIC_TRANSPORT_ORDER = 30;
    short SECTION_CONTROL = 32;
    short SECTION_CONTROL_END = 33;

    short UNMARKED_POSSIBLE_CONTROL = 34;

    short ADVERSE_DRIVING_CONDITIONS = 35;
    short ROAD_CLOSED = 36;
    short ACCIDENT_BLACKSPOT = 37;

    short RED_LIGHT_CAMERA = 38;

    short SPEED_LIMIT = 39;
    short TRIP_WAYPOINT = 23;
    // no entries
    short NO_ENTRIES = -1;
    short MAX_NAVIGATION_CONSTANT_CODE = 15;

}
