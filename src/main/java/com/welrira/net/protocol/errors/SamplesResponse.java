/*
 * Packet of type 0x2001A that exposes a SoundSet from "samples", a VoiceListHolder from "voices"
 * and a nullable "eula.required" flag. Both objects come from their fromStorage factories, and the
 * Boolean is null when its key is missing.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.SoundSet;
import com.welrira.net.protocol.objects.VoiceListHolder;

public class SamplesResponse extends Packet {
    public SamplesResponse() {
        super(0x2001A);
    }

    public final SoundSet getSamples() {
        return SoundSet.fromStorage(this.getRootRecord().getBag("samples"));
    }

    public final VoiceListHolder getVoices() {
        return VoiceListHolder.fromStorage(this.getRootRecord().getBag("voices"));
    }

    public final Boolean getEulaRequired() {
        return this.getRootRecord().getBoolean("eula.required");
    }
}
