package com.welrira.audio2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records 16-bit mono PCM at 16 kHz into a WAV file. The samples are written on a thread of their
 * own; the RIFF header is completed with the sizes once the recording stops.
 */
public final class WavRecorder extends AudioRecorder {

    private static final int SAMPLE_RATE = 16000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Thread worker;

    public WavRecorder(RecorderListener listener) {
        super(listener);
    }

    @Override
    public final void start(File dir, String baseName) {
        if (recording) {
            return;
        }
        final File file = new File(dir, baseName + ".wav");
        recording = true;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                record(file);
            }
        }, "WavRecorder");
        worker.start();
    }

    @Override
    public final void stop() {
        // The worker sees the flag, finishes the file and reports.
        recording = false;
    }

    private void record(File file) {
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        AudioRecord audioRecord = null;
        RandomAccessFile out = null;
        String failure = null;
        try {
            file.getParentFile().mkdirs();
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            writeHeader(out, 0);

            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("microphone unavailable");
            }
            audioRecord.startRecording();

            final byte[] buffer = new byte[bufferSize];
            int dataSize = 0;
            while (recording) {
                final int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    throw new IOException("read error " + read);
                }
                out.write(buffer, 0, read);
                dataSize += read;
            }
            writeHeader(out, dataSize);
        } catch (IOException | RuntimeException e) {
            failure = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            recording = false;
            if (audioRecord != null) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    failure = failure != null ? failure : e.toString();
                }
            }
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

    /**
     * The 44-byte RIFF/WAVE header for mono 16-bit PCM with the given data size.
     */
    private static void writeHeader(RandomAccessFile out, int dataSize) throws IOException {
        final int byteRate = SAMPLE_RATE * 2;
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + dataSize));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(byteRate));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(dataSize));
        out.seek(out.length());
    }
}
