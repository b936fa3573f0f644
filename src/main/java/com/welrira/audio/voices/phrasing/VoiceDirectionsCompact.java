/*
 * Builds this voice's phrase for one VoicePrompt by appending word keys to the caller's list in
 * the order then, distance, roundabout, middle, tail. canUseTurnPhrase is never read, so turns get
 * neither "turn" nor "if_possible". Named slip-road tails are matched before the ordinal check. A
 * WAYPOINT middle returns early with only its ordinal and "waypoint" words.
 */
package com.welrira.audio.voices.phrasing;

import com.welrira.audio.VoicePrompt;
import com.welrira.audio.voices.BasePhraseVoice;
import com.welrira.audio.voices.Phrase;

import java.util.List;

public class VoiceDirectionsCompact extends BasePhraseVoice {
    @SuppressWarnings("unused")
    private static final String tag = VoiceDirectionsCompact.class.getSimpleName();

	/**
	 * Holds every literal key compose appends. Here the roundabout key is spelled "roundabout",
	 * and slight and tight turns use single combined keys such as left_slightly.
	 */
	public static final String[] words = {
			"left", "right", "straight",
			"left_slightly", "left_tightly", "right_slightly", "right_tightly",
			"back",
			
			 "50", "100", "200", "300", "500", "1000",
			   "2km", "3km", "5km",

			"sliproad", "roundabout",
			   "1st", "2nd", "3rd", "4th", "5th", "6th", "7th",
			 "deviate", "destination", "arrival", "then",
				"wrong_way",

			 "radar", "pause", "pre-pause", "waypoint",
			"dangerous_place", "possible_control", "possible_radar",
			"keep_left", "keep_right", "if_possible",
            "slow_down", "rerouting_ct", "rerouting_ct_long"
	};

	public VoiceDirectionsCompact() {
	}

	/**
	 * Example: absoluteDistance true, head _500_METRES, middle TURN_LEFT_TIGHTLY and tail EMPTY
	 * give 500, left_tightly, whatever canUseTurnPhrase is.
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
			// Heads with no listed distance add nothing. After this switch, any non-EMPTY tail
			// adds "roundabout" unless the middle is WAYPOINT.
			default:
				break;
		}

		// generate rondabout phrase

		if (Phrase.EMPTY != source.tail && source.middle != Phrase.WAYPOINT)
			result.add("roundabout");

		// generate phrase to middle

		switch (source.middle) {
			case EMPTY:
				break;
			case STRAIGHT:
				result.add("straight");
				break;
			case TURN_LEFT:
				result.add("left");
				break;
			case TURN_LEFT_SLIGHTLY:
				result.add("left_slightly");
				break;
			case TURN_LEFT_TIGHTLY:
				result.add("left_tightly");
				break;
			case TURN_RIGHT:
				result.add("right");
				break;
			case TURN_RIGHT_SLIGHTLY:
				result.add("right_slightly");
				break;
			case TURN_RIGHT_TIGHTLY:
				result.add("right_tightly");
				break;
			// A middle TURN_BACK is just "back", with no if_possible.
			case TURN_BACK:
				result.add("back");
				break;
			case WRONG_WAY:
				result.add("wrong_way");
				break;
			case DEVIATE:
				result.add("deviate");
				break;
			case GENERIC_WARNING:
				result.add(source.text);
				break;
			// Returns before the tail section, so a waypoint's tail is voiced only through
			// addOrdinal, ahead of "waypoint".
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
            // Middles with no case here, REROUTING among them, add no middle word.
            default:
				break;
		}

		// generate phrase to tail
		if (Phrase.EMPTY != source.tail) {
			// Ordinal tails are spoken as the exit number, as in the other voices.
			switch (source.tail) {
			// A TURN_BACK tail adds "back" unless the middle was DESTINATION.
			case TURN_BACK:
			    if(source.middle != Phrase.DESTINATION)
				    result.add("back");
				break;

			// These named cases come before any ordinal check, so they always give the ordinal and
			// then "sliproad". For example, _2ND_SLIP_ROAD gives 2nd, sliproad.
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

			// Only tails not matched above reach hasOrdinal. If it rejects them, the roundabout
			// key already added is the last word.
			default:
				if (hasOrdinal(source.tail)) {
					addOrdinal(result, source.tail);
				}
				break;
			}
		}

	}
}
