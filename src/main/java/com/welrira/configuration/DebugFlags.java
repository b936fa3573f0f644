/*
 * Exposes the DEBUG_MODE flag, read by name once and false when absent.
 */
package com.welrira.configuration;

public interface DebugFlags {
  boolean debugMode = BooleanFlagReader.readBooleanField("DEBUG_MODE");
}
