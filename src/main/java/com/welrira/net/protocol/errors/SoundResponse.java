/*
 * Packet of type 0x2001B whose "sound.data" bag is converted to a SoundSet through
 * SoundSet.fromStorage on each call.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.SoundSet;

public class SoundResponse extends Packet {
    public SoundResponse() {
        super(0x2001B);
    }

    public final SoundSet getSoundData() {
        return SoundSet.fromStorage(this.getRootRecord().getBag("sound.data"));
    }
}
