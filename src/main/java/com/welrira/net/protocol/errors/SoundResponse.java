package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Message2;
import com.welrira.net.protocol.objects.SoundSet;

public class SoundResponse extends Message2 {
    public SoundResponse() {
        super(0x2001B);
    }

    /**
     * Builds the sound set from the "sound.data" bag through fromStorage.
     */
    public final SoundSet getSoundData() {
        return SoundSet.fromStorage(this.getRootRecord().getBag("sound.data"));
    }
}
