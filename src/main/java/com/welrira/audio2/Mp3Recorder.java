package com.welrira.audio2;

import android.media.AudioRecord;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VbrMode;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records 16-bit mono PCM at 16 kHz and encodes it into an MP3 file (constant 32 kbit/s) with the
 * LAME port jump3r. Its LameEncoder front takes javax.sound formats, which Android lacks, so the
 * encoder's modules are joined here as LameEncoder joins them.
 */
public final class Mp3Recorder extends AudioRecorder {

    private static final int BIT_RATE = 32;
    private static final int QUALITY = 5;

    public Mp3Recorder(RecorderListener listener) {
        super(listener);
    }

    @Override
    protected final String extension() {
        return ".mp3";
    }

    @Override
    protected final void record(File file) throws IOException {
        final int bufferSize = bufferSize();
        AudioRecord audioRecord = null;
        final Lame lame = new Lame();
        final LameGlobalFlags flags = initEncoder(lame);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            audioRecord = openMicrophone(bufferSize);

            final short[] pcm = new short[bufferSize / 2];
            final int[] samples = new int[pcm.length];
            // LAME's worst case for one buffer: 1.25 bytes a sample plus 7200.
            final byte[] mp3 = new byte[pcm.length * 5 / 4 + 7200];
            while (recording) {
                final int read = audioRecord.read(pcm, 0, pcm.length);
                if (read < 0) {
                    throw new IOException("read error " + read);
                }
                for (int i = 0; i < read; i++) {
                    samples[i] = pcm[i] << 16;
                }
                final int encoded = lame.lame_encode_buffer_int(flags, samples, samples, read, mp3, 0, mp3.length);
                if (encoded < 0) {
                    throw new IOException("encoder error " + encoded);
                }
                out.write(mp3, 0, encoded);
            }
            final int flushed = lame.lame_encode_flush(flags, mp3, 0, mp3.length);
            if (flushed > 0) {
                out.write(mp3, 0, flushed);
            }
        } finally {
            closeMicrophone(audioRecord);
            lame.lame_close(flags);
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Joins the encoder's modules and sets it to mono constant bit rate at the recording's rate.
     */
    private static LameGlobalFlags initEncoder(Lame lame) throws IOException {
        final GainAnalysis ga = new GainAnalysis();
        final BitStream bs = new BitStream();
        final Presets p = new Presets();
        final QuantizePVT qupvt = new QuantizePVT();
        final Quantize qu = new Quantize();
        final VBRTag vbr = new VBRTag();
        final Version ver = new Version();
        final ID3Tag id3 = new ID3Tag();
        final Reservoir rv = new Reservoir();
        final Takehiro tak = new Takehiro();
        final MPGLib mpg = new MPGLib();
        final Interface intf = new Interface();
        final Common common = new Common();
        lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        final LameGlobalFlags flags = lame.lame_init();
        flags.num_channels = 1;
        flags.in_samplerate = SAMPLE_RATE;
        flags.out_samplerate = SAMPLE_RATE;
        flags.mode = MPEGMode.MONO;
        flags.VBR = VbrMode.vbr_off;
        flags.brate = BIT_RATE;
        flags.quality = QUALITY;
        // The stream is written as it comes: no tag frame to fill in afterwards.
        flags.bWriteVbrTag = false;
        id3.id3tag_init(flags);
        flags.write_id3tag_automatic = false;
        flags.findReplayGain = false;
        if (lame.lame_init_params(flags) < 0) {
            throw new IOException("encoder setup failed");
        }
        return flags;
    }
}
