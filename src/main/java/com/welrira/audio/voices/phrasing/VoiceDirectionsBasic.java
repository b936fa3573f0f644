/*
 * Turns one VoicePrompt into an ordered list of word keys for this voice by appending them to the
 * caller's list, not by returning anything. compose always builds the phrase in the same order: an
 * optional "then", a distance word from head, a roundabout key when a tail is present, the
 * middle's words, then the tail's words. A WAYPOINT middle ends the phrase after its own words.
 * Every literal key compose appends is listed in words; other entries come from source.text or the
 * inherited addOrdinal.
 */
package com.welrira.audio.voices.phrasing;

import com.welrira.audio.VoicePrompt;
import com.welrira.audio.voices.BasePhraseVoice;
import com.welrira.audio.voices.Phrase;

import java.util.List;

public class VoiceDirectionsBasic extends BasePhraseVoice {
    @SuppressWarnings("unused")
    private static final String tag = VoiceDirectionsBasic.class.getSimpleName();

    /**
     * Vocabulary of keys for this voice. The index comments count array positions, so inserting an
     * entry shifts every later index. The roundabout key is spelled "rondabout" here, and compose
     * appends that same spelling.
     */
    public static final String[] words = {
            "left",//0
            "right",
            "straight",
            "back",
            "slightly",
            "tightly",

			 "50", //6
			 "100",
			 "200",
			 "300",
			 "500",
			"1000", //11
			   "2km", //12
			   "3km",
			   "5km",

			"sliproad",
			"rondabout",

			   "1st", //17
			   "2nd",
			   "3rd",
			   "4th",
			   "5th",
			   "6th",
			   "7th",

			 "deviate", //24
			 "destination",
			 "arrival",
			 "then", //27
			 "wrong_way",
			 "radar",
			 "pause",
             "pre-pause",

             "waypoint",
             "dangerous_place",
             "possible_control",
             "possible_radar",

             "rerouting",
            "keep_left",
            "keep_right",
            "left_slightly",
            "left_tightly",
            "right_slightly",
            "right_tightly",
            "turn",
            "if_possible",
            "slow_down",
            "rerouting_ct",
            "rerouting_ct_long",
            "inspection",
            "accident",
            "ssc_in",
            "ssc_out",
            "road_control"
    };

	public VoiceDirectionsBasic() {
	}

	/**
	 * Appends to result without clearing it, so earlier entries stay ahead of this prompt's words.
	 * Example: absoluteDistance false, head _200_METRES, middle TURN_RIGHT, tail EMPTY and
	 * canUseTurnPhrase true give then, 200, turn, right.
	 */
	@Override
	public final void compose (List<String> result, VoicePrompt source, boolean absoluteDistance, boolean canUseTurnPhrase) {
		if (!absoluteDistance)
			result.add("then");

		// generate distance information

		switch (source.head) {
			case _50_METRES:
					result.add("50");
				break;
			case _100_METRES:
					result.add("100");
				break;
			case _200_METRES:
					result.add("200");
				break;
			case _300_METRES:
					result.add("300");
				break;
			case _500_METRES:
					result.add("500");
				break;
			case _1000_METRES:
					result.add("1000");
				break;
			case _2_KILOMETRES:
					result.add("2km");
				break;
			case _3_KILOMETRES:
					result.add("3km");
				break;
			case _5_KILOMETRES:
					result.add("5km");
				break;
			// Heads with no listed distance add nothing. After this switch, any non-EMPTY tail,
			// TURN_BACK and slip-road tails included, adds the roundabout key unless the middle is
			// WAYPOINT.
			default:
				break;
		}

		// generate rondabout phrase

		if (Phrase.EMPTY != source.tail && source.middle != Phrase.WAYPOINT)
			result.add("rondabout");

		// generate phrase to middle

		switch (source.middle) {
			case EMPTY:
				break;
			case STRAIGHT:
				result.add("straight");
				break;
			// The six left/right cases put "turn" first only when canUseTurnPhrase is true;
			// otherwise the direction word stands alone.
			case TURN_LEFT:
				if (canUseTurnPhrase)
					result.add("turn");
				result.add("left");
				break;
			case TURN_LEFT_SLIGHTLY:
				if (canUseTurnPhrase)
					result.add("turn");
				result.add("left_slightly");
				break;
			case TURN_LEFT_TIGHTLY:
				if (canUseTurnPhrase)
					result.add("turn");
				result.add("left_tightly");
				break;
			case TURN_RIGHT:
				if (canUseTurnPhrase)
					result.add("turn");
				result.add("right");
				break;
			case TURN_RIGHT_SLIGHTLY:
				if (canUseTurnPhrase)
					result.add("turn");
				result.add("right_slightly");
				break;
			case TURN_RIGHT_TIGHTLY:
				if (canUseTurnPhrase)
					result.add("turn");
				result.add("right_tightly");
				break;
			// A middle TURN_BACK always gives if_possible, back, whatever canUseTurnPhrase is.
			case TURN_BACK:
				result.add("if_possible");
				result.add("back");
				break;
			case WRONG_WAY:
				result.add("wrong_way");
				break;
			case DEVIATE:
				result.add("deviate");
				break;
			// A non-EMPTY tail is voiced through addOrdinal ahead of "waypoint". The return skips
			// the tail section below, and the roundabout key was already withheld for this case.
			case WAYPOINT:
				if (source.tail != Phrase.EMPTY) {
					addOrdinal(result, source.tail);
				}
				result.add("waypoint");
				return;
			case ARRIVAL:
				result.add("arrival");
				break;
			case DESTINATION:
				result.add("destination");
				break;
            case REROUTING:
                result.add("rerouting");
                break;
            case REROUTING_CT:
                result.add("rerouting_ct");
                break;
            case REROUTING_CT_LONG:
                result.add("rerouting_ct_long");
                break;
            case HOLD_LEFT_LANE:
                result.add("keep_left");
                break;
            case HOLD_RIGHT_LANE:
                result.add("keep_right");
                break;
            case SLOW_DOWN:
                result.add("slow_down");
                break;
            // Appends the prompt's own text unchanged. The case then falls into default, which
            // only breaks.
            case GENERIC_WARNING:
                result.add(source.text);
            default:
				break;
		}

		// generate phrase to tail
		if (Phrase.EMPTY != source.tail) {
			// hasOrdinal is checked before the named tail cases, so any tail it accepts goes only
			// to addOrdinal, even a slip-road or TURN_BACK value.
			if(hasOrdinal(source.tail)) {
				addOrdinal(result, source.tail);
			} else {
				switch (source.tail) {
					// A TURN_BACK tail adds "back" except after a DESTINATION middle.
					case TURN_BACK:
						if (source.middle != Phrase.DESTINATION)
							result.add("back");
						break;

					// Slip-road tails give the ordinal and then "sliproad". For example,
					// _3RD_SLIP_ROAD gives 3rd, sliproad after the roundabout key.
					case _1ST_SLIP_ROAD:
						result.add("1st");
						result.add("sliproad");
						break;

					case _2ND_SLIP_ROAD:
						result.add("2nd");
						result.add("sliproad");
						break;

					case _3RD_SLIP_ROAD:
						result.add("3rd");
						result.add("sliproad");
						break;

					case _4TH_SLIP_ROAD:
						result.add("4th");
						result.add("sliproad");
						break;

					case _5TH_SLIP_ROAD:
						result.add("5th");
						result.add("sliproad");
						break;

					case _6TH_SLIP_ROAD:
						result.add("6th");
						result.add("sliproad");
						break;

					case _7TH_SLIP_ROAD:
						result.add("7th");
						result.add("sliproad");
						break;

					default:
						break;
				}
			}
		}

	}
}
