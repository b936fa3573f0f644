/*
 * Holds the voice state that is saved in a PropertyBag: the selected voice id, the sample and
 * voice hashes, and the last voice list. It also holds the set of warning frequencies kept in
 * DefaultSettingsStore. Accessors are synchronized on the instance. reloadFrequencies rebuilds the
 * frequency array and its lookup set together whenever the stored array is written.
 */
package com.welrira.services.core;

import android.content.Context;

import com.welrira.Orange.R;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.net.protocol.objects.HashedObject;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.VoiceInfo;
import com.welrira.net.protocol.objects.VoiceList;
import com.welrira.net.protocol.objects.VoiceListHolder;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.utils.Formatter;
import com.welrira.utils.IntSortedSet;

public final class VoiceSettings implements PropertyBagProvider {
    private final DefaultSettingsStore settings;
    private String voiceId;
    private ContentHash samplesHash;
    private ContentHash voiceHash;
    private VoiceListHolder voiceList;

    /**
     * The raw array read from settings. frequencyFilter is the set built from it and is what
     * lookups use.
     */
    private int[] frequencies;
    private IntSortedSet frequencyFilter;

    /**
     * Read once from resources and written back by resetFrequencies.
     */
    private final int[] disabledFrequencies;

    public VoiceSettings(Context context, PropertyBag bag) {
        this.voiceId = bag.getString("voice.id");
        // A missing hash entry becomes an empty ContentHash instead of null.
        this.voiceHash = readHash(bag, "voice.hash");
        this.samplesHash = readHash(bag, "samples.hash");
        this.voiceList = VoiceListHolder.fromStorage(bag.getBag("voice.list"));
        this.settings = new DefaultSettingsStore(context);
        this.disabledFrequencies = context.getResources().getIntArray(
                R.array.warning_freq_disabled_medium);

        // Runs last, after settings is assigned, because it reads through it.
        reloadFrequencies();
    }

    private static ContentHash readHash(PropertyBag bag, String key) {
        final PropertyBag hashBag = bag.getBag(key);
        return hashBag != null ? new ContentHash(hashBag) : new ContentHash();
    }

    @Override
    public synchronized PropertyBag toBag() {
        // Frequencies are not part of the bag; they persist only through DefaultSettingsStore.
        final PropertyBag bag = new PropertyBag();

        bag.putObject("voice.id", this.voiceId);
        bag.putObject("voice.hash", this.voiceHash);
        bag.putObject("samples.hash", this.samplesHash);
        bag.putObject("voice.list", this.voiceList);

        return bag;
    }

    public synchronized void reloadFrequencies() {
        this.frequencies = settings.getIntArray(RegistryKeys.WARNING_FREQ_DISABLED);
        this.frequencyFilter = new IntSortedSet(frequencies);
    }

    public synchronized String getVoiceId() {
        return voiceId;
    }

    public synchronized void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public synchronized ContentHash getSamplesHash() {
        return samplesHash;
    }

    public synchronized void setSamplesHash(ContentHash samplesHash) {
        // Accepts null. VoiceSampleStore.createRequest replaces a null samples hash with an empty
        // one.
        this.samplesHash = samplesHash;
    }

    public synchronized ContentHash getVoiceHash() {
        return voiceHash;
    }

    public synchronized void setVoiceHash(ContentHash voiceHash) {
        this.voiceHash = voiceHash;
    }

    public synchronized VoiceListHolder getVoiceList() {
        return voiceList;
    }

    public synchronized void setVoiceList(VoiceListHolder voiceList) {
        this.voiceList = voiceList;
    }

    public synchronized void saveWarningFrequencies(int[] frequencies) {
        settings.putIntArray(RegistryKeys.WARNING_FREQ_DISABLED, frequencies);
        reloadFrequencies();
    }

    public synchronized boolean isFrequencyEnabled(int frequency) {
        // True when the value is in the set loaded from WARNING_FREQ_DISABLED;
        // VoiceSampleStore.matches negates this.
        return frequencyFilter.contains(frequency);
    }

    public synchronized VoiceInfo findVoice(String voiceId) {
        final HashedObject<VoiceList> voiceListResp = voiceList;
        // Returns null for a blank id or when no voice list is held. Otherwise it returns the
        // first voice whose id equals voiceId, found by a linear scan.
        if (voiceListResp != null && Formatter.isNotBlank((CharSequence) voiceId)) {
            final VoiceList voiceList = voiceListResp.obj;
            for (int i = 0; i < voiceList.voices.length; i++) {
                final VoiceInfo candidate = voiceList.voices[i];
                if (candidate.id.equals(voiceId)) {
                    return candidate;
                }
            }
        }

        return null;
    }

    public synchronized VoiceInfo getSelectedVoice() {
        // Calling findVoice under the lock already held works because Java monitors are reentrant.
        return findVoice(getVoiceId());
    }

    public synchronized void resetFrequencies() {
        // Persists the resource array and reloads, so the in-memory set matches it afterwards.
        saveWarningFrequencies(disabledFrequencies);
    }
}
