/*
 * Callback pair reporting a finished recording's path or the reason it failed.
 */
package com.welrira.audio2;

/**
 * Told when a recording has been written, or why it could not be.
 */
public interface RecorderListener {

    void onSuccess(String path);

    void onFailure(String reason);
}
