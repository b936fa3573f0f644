/*
 * Lets callers check whether voice search can be offered, and then start it.
 */
package com.welrira.ui.activity.core;

public interface VoiceAvailability {

    boolean isVoiceAvailable();

    void requestVoiceSearch();
}
