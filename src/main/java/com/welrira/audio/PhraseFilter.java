/*
 * Predicate that tells whether a given Phrase matches.
 */
package com.welrira.audio;

import com.welrira.audio.voices.Phrase;

public interface PhraseFilter {

	public boolean matches(Phrase phrase);

}
