package com.welrira.audio;

/**
 * Values in this enum are declared in order of descending priority.
 */
public enum SoundPriority {
	
	/**
	 * Declaration order matters: compareTo ranks HIGH first in a priority queue.
	 */
	HIGH, NORMAL, LOW;

}
