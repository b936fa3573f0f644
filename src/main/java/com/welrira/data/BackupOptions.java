/*
 * Two flags the legacy restore sets to choose which notices the user sees.
 */
package com.welrira.data;

/**
 * What the legacy data restore leaves for the user to be told about: includeBlobs when the
 * legacy app's data was restored, includePreferences when its export never arrived.
 */
public class BackupOptions {
    public boolean includePreferences;
    public boolean includeBlobs;
}
