package com.welrira.audio2;

import java.io.File;

/**
 * Records the microphone into a file in the given folder. The outcome goes to the listener once
 * the recording stops.
 */
public abstract class AudioRecorder {

    /**
     * True from start until the recording has stopped.
     */
    public volatile boolean recording;

    protected final RecorderListener listener;

    protected AudioRecorder(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * Starts recording into dir/baseName plus the format's extension.
     */
    public abstract void start(File dir, String baseName);

    public abstract void stop();

    public final boolean isRecording() {
        return recording;
    }
}
