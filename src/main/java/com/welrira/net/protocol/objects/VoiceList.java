/*
 * Holds an array of voices, each parsed from a nested bag, and writes them back as a list under
 * the same key.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class VoiceList implements PropertyBagProvider {

    public final VoiceInfo[] voices;

    public VoiceList(PropertyBag bag) {
        this.voices = parseVoices(bag.getBags("voices"));
    }

    /**
     * One VoiceInfo per nested bag, in the same order; zero bags give an empty array, not null.
     */
    private static VoiceInfo[] parseVoices(PropertyBag[] bags) {
        VoiceInfo[] voices = new VoiceInfo[bags.length];

        for (int i = 0; i < voices.length; i++) {
            voices[i] = new VoiceInfo(bags[i]);
        }

        return voices;
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putBags("voices", this.voices);
        return bag;
    }
}
