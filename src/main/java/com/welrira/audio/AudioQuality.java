/*
 * Two audio quality levels, low and high.
 */
package com.welrira.audio;

public enum AudioQuality {
	LOW, HIGH;
}
