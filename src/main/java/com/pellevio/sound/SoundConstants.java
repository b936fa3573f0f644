/*
 * Shared string keys naming the pause sounds and the per-hazard warning sounds. As interface
 * fields they are implicitly public, static and final, so any class can refer to them by name.
 */
package com.pellevio.sound;

/**
 * 
 * Warning sound constants
 * 
 */
public interface SoundConstants {

    /** Pre-pause sound name */
    public static final String FILE_PRE_PAUSE = "pre-pause";

    /** Post-pause sound name */
    public static final String FILE_POST_PAUSE = "pause";

    /**
     * Entering and leaving a section control zone use two separate keys.
     */
    public static final String WARNING_SECTION_CONTROL_IN = "ssc_in";
    public static final String WARNING_SECTION_CONTROL_OUT = "ssc_out";
    public static final String WARNING_RED_LIGHT_CAMERA = "rlc";

    /**
     * For each hazard key from here down, the value is the constant name without its WARNING_
     * prefix, in lower case.
     */
    public static final String WARNING_ACCIDENT_BLACKSPOT = "accident_blackspot";
    public static final String WARNING_ACCIDENT = "accident";
    public static final String WARNING_RADAR = "radar";
    public static final String WARNING_POSSIBLE_RADAR = "possible_radar";
    public static final String WARNING_ROADWORK = "roadwork";
    public static final String WARNING_INSPECTION = "inspection";
    public static final String WARNING_DANGEROUS_PLACE = "dangerous_place";
    public static final String WARNING_ROAD_CLOSED = "road_closed";
    public static final String WARNING_ROAD_CONTROL = "road_control";
    public static final String WARNING_POSSIBLE_CONTROL = "possible_control";
    public static final String WARNING_UNMARKED_POSSIBLE_CONTROL = "unmarked_possible_control";
    public static final String WARNING_ADVERSE_DRIVING_CONDITIONS = "adverse_driving_conditions";
}
