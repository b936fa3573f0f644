/*
 * Captures microphone audio into a WAV file for the recorder base class. record opens the file,
 * writes a placeholder header, and copies microphone buffers until the inherited recording flag
 * clears. It then rewrites the header with the real sizes. writeHeader is called twice, first with
 * zero and last with the byte count, and it always leaves the file pointer at the end so audio is
 * appended after the header.
 */
package com.welrira.audio2;

import android.media.AudioRecord;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records 16-bit mono PCM at 16 kHz into a WAV file; the RIFF header is completed with the sizes
 * once the recording stops.
 */
public final class WavRecorder extends AudioRecorder {

    public WavRecorder(RecorderListener listener) {
        super(listener);
    }

    @Override
    protected final String extension() {
        return ".wav";
    }

    @Override
    protected final void record(File file) throws IOException {
        final int bufferSize = bufferSize();
        AudioRecord audioRecord = null;
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        try {
            // Truncates any earlier file at this path so old content doesn't trail after the new
            // recording.
            out.setLength(0);
            writeHeader(out, 0);
            audioRecord = openMicrophone(bufferSize);

            final byte[] buffer = new byte[bufferSize];
            int dataSize = 0;
            // The loop stops only when the recording flag clears; a negative read aborts with an
            // IOException and leaves both header sizes at zero.
            while (recording) {
                final int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    throw new IOException("read error " + read);
                }
                out.write(buffer, 0, read);
                dataSize += read;
            }
            writeHeader(out, dataSize);
        } finally {
            // Runs even on failure; closeMicrophone receives null when openMicrophone never
            // returned.
            closeMicrophone(audioRecord);
            out.close();
        }
    }

    /**
     * The 44-byte RIFF/WAVE header for mono 16-bit PCM with the given data size.
     */
    private static void writeHeader(RandomAccessFile out, int dataSize) throws IOException {
        final int byteRate = SAMPLE_RATE * 2;
        out.seek(0);
        out.writeBytes("RIFF");
        // WAV fields are little-endian while RandomAccessFile writes big-endian, hence
        // reverseBytes. The RIFF size is the 36 header bytes after this field plus the data: one
        // second is 16000 samples of 2 bytes, so 32000 data bytes give 32036.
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
        // Moves back to the end so later writes append audio instead of overwriting the header.
        out.seek(out.length());
    }
}
