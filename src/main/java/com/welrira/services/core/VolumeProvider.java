package com.welrira.services.core;

/**
 * Provides the current volume.
 */
public interface VolumeProvider {
    public float getVolume();
}
