/*
 * Supplies a playback volume and an active flag that the player consults.
 */
package com.welrira.audio;

public interface VolumeSource {

	float getVolume();
	boolean isActive();

}
