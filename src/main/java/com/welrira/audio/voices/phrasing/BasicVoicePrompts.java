/*
 * Builds the basic voice set's spoken form of one prompt by appending sound names to a caller's
 * list. compose adds, in order, an optional "then", a distance word from head, "roundabout"
 * whenever a tail is present, a word for middle, and last the tail as an ordinal, an ordinal plus
 * "exit", or "back". A WAYPOINT middle stops after its own ordinal and "waypoint". Ordinal words
 * come from the inherited addOrdinal, and existing list entries are left in place.
 */
package com.welrira.audio.voices.phrasing;

import com.welrira.audio.VoicePrompt;
import com.welrira.audio.voices.BasePhraseVoice;
import com.welrira.audio.voices.Phrase;

import java.util.List;

public class BasicVoicePrompts extends BasePhraseVoice {
    private static final String className = BasicVoicePrompts.class.getSimpleName();
    /**
     * Sound names this set uses. Every fixed name that compose appends is in this array, while
     * GENERIC_WARNING appends instruction.text, which need not be.
     */
    public final static String[] words = new String[]{"left", "right", "straight", "back", "left_slightly", "left_sharply", "right_slightly", "right_sharply", "50", "100", "200", "300", "500", "1000", "2km", "3km", "5km", "exit", "roundabout", "1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "deviate", "end_of_route", "arrival", "then", "wrong_way", "radar", "pause", "pre-pause", "waypoint", "dangerous_place", "possible_control", "possible_radar", "rerouting", "keep_left", "keep_right", "turn", "slow_down", "rerouting_ct", "rerouting_ct_long"};

    @Override
    public final void compose(List<String> sounds, VoicePrompt instruction, boolean appendThenAtBegin, boolean appendTurnAtHeader) {
        // Placed before the distance, so a chained prompt reads, for example, "then", "200",
        // "left".
        if (!appendThenAtBegin) sounds.add("then");

        // Only the nine distance constants add a word; EMPTY or any other head adds nothing, and a
        // null head throws NullPointerException from the switch.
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

        // Any non-empty tail, even TURN_BACK or a slip road, makes the prompt a roundabout one.
        // Example: head _500_METRES, middle TURN_RIGHT, tail _3RD, with appendThenAtBegin true and
        // appendTurnAtHeader false, gives "500", "roundabout", "right", "3rd".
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
                // appendTurnAtHeader puts "turn" before only the six left and right turns;
                // STRAIGHT and TURN_BACK never get it.
                if (appendTurnAtHeader) sounds.add("turn");
                sounds.add("left");
                break;
            case TURN_LEFT_SLIGHTLY:
                if (appendTurnAtHeader) sounds.add("turn");
                sounds.add("left_slightly");
                break;
            case TURN_LEFT_TIGHTLY:
                if (appendTurnAtHeader) sounds.add("turn");
                sounds.add("left_sharply");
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
                sounds.add("right_sharply");
                break;
            case TURN_BACK:
                sounds.add("back");
                break;
            case WRONG_WAY:
                sounds.add("wrong_way");
                break;
            case DEVIATE:
                sounds.add("deviate");
                break;
            // The prompt's own text is appended verbatim as the sound name.
            case GENERIC_WARNING:
                sounds.add(instruction.text);
                break;
            case WAYPOINT:
                // A non-empty tail here must be an ordinal, or addOrdinal throws
                // IllegalArgumentException. No "roundabout" precedes it because of the check
                // above, so tail _2ND with head _200_METRES gives "200", "2nd", "waypoint".
                if (instruction.tail != Phrase.EMPTY) addOrdinal(sounds, instruction.tail);
                sounds.add("waypoint");
                // Returning skips the tail step, so the ordinal is not spoken a second time.
                return;
            case ARRIVAL:
                sounds.add("arrival");
                break;
            case DESTINATION:
                sounds.add("end_of_route");
                break;
            case REROUTING:
                sounds.add("rerouting");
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
            default:
                break;
        }

        // Ordinals such as _3RD are tested first and go through addOrdinal. Other tails use the
        // switch, and unmatched tails such as a turn or a distance add nothing.
        if (Phrase.EMPTY != instruction.tail) {
            if (hasOrdinal(instruction.tail)) {
                addOrdinal(sounds, instruction.tail);
            } else {
                switch (instruction.tail) {
                    case TURN_BACK:
                        // With a DESTINATION middle, a TURN_BACK tail leaves only the earlier
                        // "roundabout" and adds no "back".
                        if (instruction.middle != Phrase.DESTINATION)
                            sounds.add("back");
                        break;
                    case _1ST_SLIP_ROAD:
                        // Slip-road tails say the ordinal and then "exit"; for example,
                        // _2ND_SLIP_ROAD appends "2nd", "exit".
                        sounds.add("1st");
                        sounds.add("exit");
                        break;
                    case _2ND_SLIP_ROAD:
                        sounds.add("2nd");
                        sounds.add("exit");
                        break;
                    case _3RD_SLIP_ROAD:
                        sounds.add("3rd");
                        sounds.add("exit");
                        break;
                    case _4TH_SLIP_ROAD:
                        sounds.add("4th");
                        sounds.add("exit");
                        break;
                    case _5TH_SLIP_ROAD:
                        sounds.add("5th");
                        sounds.add("exit");
                        break;
                    case _6TH_SLIP_ROAD:
                        sounds.add("6th");
                        sounds.add("exit");
                        break;
                    case _7TH_SLIP_ROAD:
                        sounds.add("7th");
                        sounds.add("exit");
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
