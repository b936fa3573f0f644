/*
 * Contract for queuing prompt sequences at a priority, or speaking one prompt.
 */
package com.welrira.audio;

public interface Announcer {

	void announce(PromptSequence prompt, int priority);

	void announcePhrase(VoicePrompt prompt);
	
}
