/*
 * Builds the extended voice set's spoken form of one prompt, appending sound names to a caller's
 * list in the same order as the other sets: optional "then", distance, "roundabout" for any tail,
 * the middle word, then the tail. Its words differ: sharp turns use "left_tightly" and
 * "right_tightly", a TURN_BACK middle is preceded by "if_possible", DESTINATION says
 * "destination", and slip roads end in "sliproad". A REROUTING middle adds no word.
 */
package com.welrira.audio.voices.phrasing;

import com.welrira.audio.VoicePrompt;
import com.welrira.audio.voices.BasePhraseVoice;
import com.welrira.audio.voices.Phrase;

import java.util.List;

public class ExtendedVoicePrompts extends BasePhraseVoice {
    private static final String className = ExtendedVoicePrompts.class.getSimpleName();
    /**
     * Sound names of this set. Each fixed name that compose appends is listed, while
     * GENERIC_WARNING appends instruction.text, which need not be.
     */
    public final static String[] words = new String[]{"left", "right", "straight", "left_slightly", "left_tightly", "right_slightly", "right_tightly", "back", "50", "100", "200", "300", "500", "1000", "2km", "3km", "5km", "sliproad", "roundabout", "1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "deviate", "destination", "arrival", "then", "wrong_way", "radar", "pause", "pre-pause", "waypoint", "dangerous_place", "possible_control", "possible_radar", "turn", "keep_left", "keep_right", "if_possible", "slow_down", "rerouting_ct", "rerouting_ct_long", "accident", "ssc_in", "ssc_out", "road_control", "inspection"};

    @Override
    public final void compose(List<String> sounds, VoicePrompt instruction, boolean appendThenAtBegin, boolean appendTurnAtHeader) {
        // Prefixed before the distance word, so a follow-on prompt starts with "then".
        if (!appendThenAtBegin) sounds.add("then");

        // Only distance constants add a word; any other head adds nothing, and a null head throws
        // NullPointerException from the enum switch.
        switch (instruction.head) {
            case _50_METRES:
                sounds.add("50");
                break;
            case _100_METRES:
                sounds.add("100");
                break;
            case _200_METRES:
                sounds.add("200");
                break;
            case _300_METRES:
                sounds.add("300");
                break;
            case _500_METRES:
                sounds.add("500");
                break;
            case _1000_METRES:
                sounds.add("1000");
                break;
            case _2_KILOMETRES:
                sounds.add("2km");
                break;
            case _3_KILOMETRES:
                sounds.add("3km");
                break;
            case _5_KILOMETRES:
                sounds.add("5km");
                break;
            default:
                break;
        }

        // Added for every non-empty tail except under WAYPOINT. Example: head _100_METRES, middle
        // TURN_LEFT_TIGHTLY, tail _1ST, with appendThenAtBegin true and appendTurnAtHeader true,
        // gives "100", "roundabout", "turn", "left_tightly", "1st".
        if (Phrase.EMPTY != instruction.tail && !(instruction.middle == Phrase.WAYPOINT)) sounds.add("roundabout");

        switch (instruction.middle) {
            case EMPTY:
                if (Phrase.EMPTY == instruction.tail)
                    break;
                break;
            case STRAIGHT:
                sounds.add("straight");
                break;
            case TURN_LEFT:
                // Only the six left and right turns take the "turn" prefix.
                if (appendTurnAtHeader) sounds.add("turn");
                sounds.add("left");
                break;
            case TURN_LEFT_SLIGHTLY:
                if (appendTurnAtHeader) sounds.add("turn");
                sounds.add("left_slightly");
                break;
            case TURN_LEFT_TIGHTLY:
                if (appendTurnAtHeader) sounds.add("turn");
                sounds.add("left_tightly");
                break;
            case TURN_RIGHT:
                if (appendTurnAtHeader) sounds.add("turn");
                sounds.add("right");
                break;
            case TURN_RIGHT_SLIGHTLY:
                if (appendTurnAtHeader) sounds.add("turn");
                sounds.add("right_slightly");
                break;
            case TURN_RIGHT_TIGHTLY:
                if (appendTurnAtHeader) sounds.add("turn");
                sounds.add("right_tightly");
                break;
            case TURN_BACK:
                sounds.add("if_possible");
                sounds.add("back");
                break;
            case WRONG_WAY:
                sounds.add("wrong_way");
                break;
            case DEVIATE:
                sounds.add("deviate");
                break;
            case WAYPOINT:
                // A non-empty tail must be an ordinal, or addOrdinal throws
                // IllegalArgumentException.
                if (instruction.tail != Phrase.EMPTY) addOrdinal(sounds, instruction.tail);
                sounds.add("waypoint");
                // Returning here keeps the tail switch from adding the ordinal again; with
                // appendThenAtBegin true, head _50_METRES and tail _4TH give "50", "4th",
                // "waypoint".
                return;
            case ARRIVAL:
                sounds.add("arrival");
                break;
            case DESTINATION:
                sounds.add("destination");
                break;
            // The distance and any tail are still appended.
            case REROUTING:
                break;
            case REROUTING_CT:
                sounds.add("rerouting_ct");
                break;
            case REROUTING_CT_LONG:
                sounds.add("rerouting_ct_long");
                break;
            case HOLD_LEFT_LANE:
                sounds.add("keep_left");
                break;
            case HOLD_RIGHT_LANE:
                sounds.add("keep_right");
                break;
            case SLOW_DOWN:
                sounds.add("slow_down");
                break;
            // Appends the prompt's own text as the sound name.
            case GENERIC_WARNING:
                sounds.add(instruction.text);
                break;
            default:
                // unsupported phrase, nothing is added
                break;
        }

        // Ordinal tails such as _2ND are spoken as the exit number after "roundabout", as in the
        // other sets.
        if (Phrase.EMPTY != instruction.tail) {
            // Slip roads are matched before ordinals, which fall to the default branch; the spoken
            // order matches the basic and simple sets.
            switch (instruction.tail) {
                case TURN_BACK:
                    // A DESTINATION middle suppresses the "back" word, leaving "roundabout",
                    // "destination".
                    if (instruction.middle != Phrase.DESTINATION)
                        sounds.add("back");
                    break;
                case _1ST_SLIP_ROAD:
                    // For example, _3RD_SLIP_ROAD ends the list with "3rd", "sliproad".
                    sounds.add("1st");
                    sounds.add("sliproad");
                    break;
                case _2ND_SLIP_ROAD:
                    sounds.add("2nd");
                    sounds.add("sliproad");
                    break;
                case _3RD_SLIP_ROAD:
                    sounds.add("3rd");
                    sounds.add("sliproad");
                    break;
                case _4TH_SLIP_ROAD:
                    sounds.add("4th");
                    sounds.add("sliproad");
                    break;
                case _5TH_SLIP_ROAD:
                    sounds.add("5th");
                    sounds.add("sliproad");
                    break;
                case _6TH_SLIP_ROAD:
                    sounds.add("6th");
                    sounds.add("sliproad");
                    break;
                case _7TH_SLIP_ROAD:
                    sounds.add("7th");
                    sounds.add("sliproad");
                    break;
                default:
                    // Non-ordinal tails that reach here, such as TURN_LEFT, add nothing; a null
                    // tail would already have thrown NullPointerException at the switch.
                    if (hasOrdinal(instruction.tail)) {
                        addOrdinal(sounds, instruction.tail);
                    }
                    break;
            }
        }
    }

}
