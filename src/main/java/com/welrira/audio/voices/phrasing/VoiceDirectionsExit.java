/*
 * Builds this voice's phrase for one VoicePrompt by appending word keys to the caller's list: an
 * optional "then", a distance, "roundabout" when a tail exists, the middle's words, then the
 * tail's words. Slip-road tails use "exit", a DESTINATION middle is voiced as "end_of_route",
 * slight turns are "slightly" plus the side, and tight turns are left_sharply or right_sharply. A
 * WAYPOINT middle stops after its ordinal and "waypoint", and tails accepted by hasOrdinal skip
 * the named tail cases.
 */
package com.welrira.audio.voices.phrasing;

import com.welrira.audio.VoicePrompt;
import com.welrira.audio.voices.BasePhraseVoice;
import com.welrira.audio.voices.Phrase;

import java.util.List;

public class VoiceDirectionsExit extends BasePhraseVoice {
    @SuppressWarnings("unused")
    private static final String tag = VoiceDirectionsExit.class.getSimpleName();

	/**
	 * Holds every literal key compose appends, including the separate "slightly" that goes before
	 * left or right.
	 */
	public static final String[] words = {
			"left", "right", "straight",
			"back", "slightly", "left_sharply", "right_sharply",
			
			 "50", "100", "200", "300", "500", "1000",
			   "2km", "3km", "5km",

			"exit", "roundabout",
			   "1st", "2nd", "3rd", "4th", "5th", "6th", "7th",
			 "deviate", "end_of_route", "arrival", "then",
				"wrong_way",

			 "radar", //30
			 "pause",
			 "pre-pause",

             "waypoint",
             "dangerous_place",
             "possible_control",
             "possible_radar",

             "rerouting",
            "keep_left",
            "keep_right",
            "turn",
            "if_possible",
            "slow_down",
            "rerouting_ct",
            "rerouting_ct_long"
	};

	public VoiceDirectionsExit() {
	}

	/**
	 * Example: absoluteDistance false, head _100_METRES, middle TURN_RIGHT_SLIGHTLY, tail EMPTY
	 * and canUseTurnPhrase true give then, 100, turn, slightly, right.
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
				if (canUseTurnPhrase)
					result.add("turn");
				result.add("left");
				break;
			// A slight turn takes two words, "slightly" and then the side, after the optional
			// "turn".
			case TURN_LEFT_SLIGHTLY:
				if (canUseTurnPhrase)
					result.add("turn");
				result.add("slightly");
				result.add("left");
				break;
			case TURN_LEFT_TIGHTLY:
				if (canUseTurnPhrase)
					result.add("turn");
				result.add("left_sharply");
				break;
			case TURN_RIGHT:
				if (canUseTurnPhrase)
					result.add("turn");
				result.add("right");
				break;
			case TURN_RIGHT_SLIGHTLY:
				if (canUseTurnPhrase)
					result.add("turn");
				result.add("slightly");
				result.add("right");
				break;
			case TURN_RIGHT_TIGHTLY:
				if (canUseTurnPhrase)
					result.add("turn");
				result.add("right_sharply");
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
			// DESTINATION also keeps a TURN_BACK tail from adding "back" below.
			case DESTINATION:
				result.add("end_of_route");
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
            default:
				break;
		}


		// generate phrase to tail
		if (Phrase.EMPTY != source.tail) {

			// hasOrdinal is checked first, so any tail it accepts goes only to addOrdinal, even a
			// slip-road or TURN_BACK value.
			if(hasOrdinal(source.tail)) {
				addOrdinal(result, source.tail);
			} else {
				switch (source.tail) {
					case TURN_BACK:
						if (source.middle != Phrase.DESTINATION)
							result.add("back");
						break;

					// Slip-road tails give the ordinal and then "exit". For example,
					// _4TH_SLIP_ROAD gives 4th, exit after "roundabout".
					case _1ST_SLIP_ROAD:
						result.add("1st");
						result.add("exit");
						break;

					case _2ND_SLIP_ROAD:
						result.add("2nd");
						result.add("exit");
						break;

					case _3RD_SLIP_ROAD:
						result.add("3rd");
						result.add("exit");
						break;

					case _4TH_SLIP_ROAD:
						result.add("4th");
						result.add("exit");
						break;

					case _5TH_SLIP_ROAD:
						result.add("5th");
						result.add("exit");
						break;

					case _6TH_SLIP_ROAD:
						result.add("6th");
						result.add("exit");
						break;

					case _7TH_SLIP_ROAD:
						result.add("7th");
						result.add("exit");
						break;

					// Other tails add nothing after "roundabout".
					default:
						break;
				}
			}
		}

	}
}
