/*
 * Shared base for the voice sets. It gives each compose implementation a null-safe ordinal test
 * and maps _1ST through _7TH to the sound names "1st" through "7th", which are used for waypoint
 * numbers and ordinal tails.
 */
package com.welrira.audio.voices;

import com.pellevio.sound.SoundConstants;

import java.util.List;

public abstract class BasePhraseVoice implements SoundConstants, InstructionComposer {

    /**
     * Null yields false, so a tail can be tested before any null check.
     */
    protected static boolean hasOrdinal(Phrase token) {
        return token != null && token.isOrdinal;
    }

    protected final void addOrdinal(List<String> sounds, Phrase ordinal) {
        // Any non-ordinal, such as _2ND_SLIP_ROAD or null, throws IllegalArgumentException before
        // the list is touched.
        if (!hasOrdinal(ordinal)) throw new IllegalArgumentException();
        switch (ordinal) {
            case _1ST:
                sounds.add("1st");
                break;
            case _2ND:
                sounds.add("2nd");
                break;
            case _3RD:
                sounds.add("3rd");
                break;
            case _4TH:
                sounds.add("4th");
                break;
            case _5TH:
                sounds.add("5th");
                break;
            case _6TH:
                sounds.add("6th");
                break;
            case _7TH:
                sounds.add("7th");
                break;
            default:
                // unsupported ordinal, nothing is added
                getClass().getSimpleName();
                break;
        }
    }
}
