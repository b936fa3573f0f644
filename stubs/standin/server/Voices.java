/*
 * Stand-in for the voices of the app's own server (the voice list, each voice's sample and its
 * pack of phrase sounds), part of standin.server.StandInServer. It holds no recorded speech: each
 * sound is a short silent MP3 it makes itself, tagged with the name of its phrase, and a voice's
 * pack holds one for each phrase name the app's composer of the voice's language asks for.
 */
package standin.server;

import com.welrira.audio.voices.phrasing.BasicVoicePrompts;
import com.welrira.audio.voices.phrasing.ExtendedVoicePrompts;
import com.welrira.audio.voices.phrasing.VoiceDirectionsBasic;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.SoundFileList;
import com.welrira.net.protocol.objects.VoiceList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Voices {
    /** The voices, all free: id, name, locale. */
    private static final String[][] VOICES = {
        {"anna", "Anna", "en_GB"},
        {"piotr", "Piotr", "pl_PL"},
        {"jana", "Jana", "cs_CZ"},
    };

    private Voices() {
    }

    /**
     * The reply to the voice sync: the voice list and the samples of the voices of the languages
     * asked for, each with its hash, and each left out when the client's hash says it holds it.
     */
    static PropertyBag samples(PropertyBag request) {
        String[] languages = request.getStrings("languages");
        PropertyBag[] voices = new PropertyBag[VOICES.length];
        List<PropertyBag> samples = new ArrayList<PropertyBag>();
        for (int i = 0; i < VOICES.length; i++) {
            voices[i] = new PropertyBag();
            voices[i].putString("id", VOICES[i][0]);
            voices[i].putString("name", VOICES[i][1]);
            voices[i].putString("locale", VOICES[i][2]);
            voices[i].putBoolean("free", true);
            voices[i].putInt("icon.id", i + 1);
            if (languages == null || Arrays.asList(languages).contains(language(VOICES[i][2]))) {
                samples.add(file(VOICES[i][0]));
            }
        }
        PropertyBag list = new PropertyBag();
        list.putObject("voices", voices);
        PropertyBag reply = new PropertyBag();
        PropertyBag voicesHeld = request.getBag("voices.hash");
        ContentHash voicesHash = ContentHash.fromObjects(new VoiceList(list));
        if (voicesHeld == null || !voicesHash.equals(new ContentHash(voicesHeld))) {
            reply.putBag("voices", hashed(list, voicesHash));
        }
        PropertyBag files = files(samples);
        PropertyBag samplesHeld = request.getBag("samples.hash");
        ContentHash samplesHash = ContentHash.fromObjects(new SoundFileList(files));
        if (samplesHeld == null || !samplesHash.equals(new ContentHash(samplesHeld))) {
            reply.putBag("samples", hashed(files, samplesHash));
        }
        return reply;
    }

    /**
     * The voice's pack, its sounds with their hash; null for a voice not held here.
     */
    static PropertyBag pack(String voiceId) {
        for (String[] voice : VOICES) {
            if (voice[0].equals(voiceId)) {
                List<PropertyBag> sounds = new ArrayList<PropertyBag>();
                for (String phrase : phrases(language(voice[2]))) {
                    sounds.add(file(phrase));
                }
                PropertyBag files = files(sounds);
                return hashed(files, ContentHash.fromObjects(new SoundFileList(files)));
            }
        }
        return null;
    }

    /** The phrase names the app's composer for the language plays, as VoiceSampleStore picks it. */
    private static String[] phrases(String language) {
        if ("pl".equals(language)) {
            return VoiceDirectionsBasic.words;
        } else if ("cs".equals(language)) {
            return BasicVoicePrompts.words;
        }
        return ExtendedVoicePrompts.words;
    }

    private static String language(String locale) {
        return locale.substring(0, locale.indexOf('_'));
    }

    private static PropertyBag hashed(PropertyBag object, ContentHash hash) {
        PropertyBag holder = new PropertyBag();
        holder.putBag("obj", object);
        holder.putBag("hash", hash);
        return holder;
    }

    private static PropertyBag files(List<PropertyBag> files) {
        PropertyBag list = new PropertyBag();
        list.putObject("sound.files", files.toArray(new PropertyBag[files.size()]));
        return list;
    }

    /** The sound file of the name, as the app stores and plays it ("name.mp3"), silent (Configuration.silence). */
    static PropertyBag file(String name) {
        PropertyBag file = new PropertyBag();
        file.putString("name", name + ".mp3");
        file.putObject("data", Configuration.silence(name));
        return file;
    }
}
