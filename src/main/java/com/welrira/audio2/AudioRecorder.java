package com.welrira.audio2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone, 16-bit mono PCM at 16 kHz, into a file in the given folder. The samples
 * are read on a thread of their own; the outcome goes to the listener once the recording stops.
 */
public abstract class AudioRecorder {

    protected static final int SAMPLE_RATE = 16000;

    /**
     * True from start until the recording has stopped.
     */
    public volatile boolean recording;

    protected final RecorderListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Thread worker;

    protected AudioRecorder(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * The file name extension of the format, with its dot.
     */
    protected abstract String extension();

    /**
     * Records into the file until recording is cleared; throws what made it fail.
     */
    protected abstract void record(File file) throws IOException;

    /**
     * Starts recording into dir/baseName plus the format's extension.
     */
    public final void start(File dir, String baseName) {
        if (recording) {
            return;
        }
        // A stopped worker may still be finishing its file: it is waited for, so it neither
        // records on nor clears the new recording's flag.
        if (worker != null) {
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        final File file = new File(dir, baseName + extension());
        recording = true;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                recordAndReport(file);
            }
        }, getClass().getSimpleName());
        worker.start();
    }

    public final void stop() {
        // The worker sees the flag, finishes the file and reports.
        recording = false;
    }

    public final boolean isRecording() {
        return recording;
    }

    /**
     * The microphone, recording into a buffer of the given size.
     */
    protected static AudioRecord openMicrophone(int bufferSize) throws IOException {
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IOException("microphone unavailable");
        }
        audioRecord.startRecording();
        return audioRecord;
    }

    /**
     * The microphone's minimum buffer size, at least 4096 bytes.
     */
    protected static int bufferSize() {
        return Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
    }

    protected static void closeMicrophone(AudioRecord audioRecord) {
        if (audioRecord != null) {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
        }
    }

    private void recordAndReport(final File file) {
        String failure = null;
        try {
            file.getParentFile().mkdirs();
            record(file);
        } catch (IOException | RuntimeException e) {
            failure = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            recording = false;
        }
        final String reason = failure;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (reason == null) {
                    listener.onSuccess(file.getAbsolutePath());
                } else {
                    file.delete();
                    listener.onFailure(reason);
                }
            }
        });
    }
}
