package com.welrira.audio.voices;

import com.welrira.audio.VoicePrompt;

import java.util.List;

/**
 * Implementations only append to the list and never clear it, so several instructions can be
 * composed into one list in order.
 */
public interface InstructionComposer {
    /**
     * Appends the names of the sounds for the given instruction to the list.
     *
     * @param sounds             list the sound names are appended to
     * @param instruction        instruction that will be converted to sound names
     * @param appendThenAtBegin  when false, "then" is added first
     * @param appendTurnAtHeader when true, "turn" is added before a turn direction
     */
    void compose(List<String> sounds, VoicePrompt instruction, boolean appendThenAtBegin, boolean appendTurnAtHeader);
}
