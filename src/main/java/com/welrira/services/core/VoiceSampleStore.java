/*
 * Manages voice guidance data on top of RouteStore. It keeps a VoiceSettings holding the selected
 * voice, the server hashes and the voice list, answers which voices this device can speak, and
 * turns server responses into stored state plus background sample writes. Replies arrive through
 * handleSyncResponse and handleUpdate, which update the settings, queue file writes on a single
 * worker thread and call notifyChanged once per reply when something changed. createRequest builds
 * the next hash request from the same settings. As a PhraseFilter, it uses the warning frequency
 * set in VoiceSettings to decide each phrase.
 */
package com.welrira.services.core;

import android.content.Context;

import com.welrira.audio.AudioFormat;
import com.welrira.audio.AudioQuality;
import com.welrira.audio.PhraseFilter;
import com.welrira.audio.voices.InstructionComposer;
import com.welrira.audio.voices.Phrase;
import com.welrira.audio.voices.phrasing.BasicVoicePrompts;
import com.welrira.audio.voices.phrasing.ExtendedVoicePrompts;
import com.welrira.audio.voices.phrasing.SimpleVoicePrompts;
import com.welrira.audio.voices.phrasing.VoiceDirectionsBasic;
import com.welrira.audio.voices.phrasing.VoiceDirectionsCompact;
import com.welrira.audio.voices.phrasing.VoiceDirectionsExit;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.net.protocol.errors.SamplesResponse;
import com.welrira.net.protocol.errors.SoundResponse;
import com.welrira.net.protocol.objects.HashedObject;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.SoundFileList;
import com.welrira.net.protocol.objects.SoundSet;
import com.welrira.net.protocol.objects.VoiceInfo;
import com.welrira.net.protocol.objects.VoiceList;
import com.welrira.net.protocol.objects.VoiceListHolder;
import com.welrira.net.protocol.request.VoiceSampleHashRequest;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.utils.Formatter;
import com.welrira.utils.PriorityThreadFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VoiceSampleStore extends RouteStore implements PhraseFilter {
    /**
     * Kept as passed in, without suffix stripping, and sent as is in createRequest.
     */
    private final String[] languages;
    public final VoiceSettings store;
    public final AudioFormat format;

    public final AudioQuality quality;
    private final Context appContext;
    /**
     * Maps a stripped language code to its phrase composer. Only the six codes handled in the
     * constructor can appear here, so any other language has no voice.
     */
    private final Map<String, InstructionComposer> voices;
    /**
     * A single worker thread, so sample writes run one at a time in submission order. A later
     * write to the same directory clears and rewrites it after the earlier one finishes.
     */
    private final ExecutorService executor;

    public VoiceSampleStore(StoreListener listener, Context context, PropertyBag bag, String[] languages) {
        super(listener);
        this.appContext = context;
        this.format = AudioFormat.MP3;
        this.quality = AudioQuality.HIGH;
        this.store = new VoiceSettings(context, bag);
        final Map<String, InstructionComposer> voices = new HashMap<String, InstructionComposer>();

        for (String language : languages) {
            // Codes are stripped before matching, so any code that stripSuffix reduces to one of
            // these maps to that entry. Other codes are skipped without error.
            language = CityHintProvider.stripSuffix(language);

            if ("en".equals(language)) {
                voices.put("en", new ExtendedVoicePrompts());
            } else if ("pl".equals(language)) {
                voices.put("pl", new VoiceDirectionsBasic());
            } else if ("cs".equals(language)) {
                voices.put("cs", new BasicVoicePrompts());
            } else if ("hu".equals(language)) {
                voices.put("hu", new SimpleVoicePrompts());
            } else if ("ru".equals(language)) {
                voices.put("ru", new VoiceDirectionsCompact());
            } else if ("sk".equals(language)) {
                voices.put("sk", new VoiceDirectionsExit());
            }
        }

        this.voices = voices;
        this.executor = Executors.newSingleThreadExecutor(PriorityThreadFactory.createNamedFactory("SoundDataStore"));
        this.languages = languages;
    }

    public static File voiceFile(File filesDir, String voiceId) {
        return new File(new File(filesDir, "voices"), voiceId);
    }

    public static File sampleFile(Context context) {
        return new File(context.getFilesDir(), "voc_smpl");
    }

    @Override
    protected PropertyBagProvider currentState() {
        // Exposes the VoiceSettings as this store's PropertyBagProvider state.
        return store;
    }

    public synchronized void shutdown() {
        // After this, downloadSamples ignores new work. Writes already queued still run, since
        // ExecutorService.shutdown does not cancel them.
        executor.shutdown();
    }

    public InstructionComposer getVoice(VoiceInfo voiceInfo) {
        // Returns null for a voice whose stripped locale has no composer.
        return voices.get(CityHintProvider.stripSuffix(voiceInfo.locale));
    }

    void applyConfig(String voiceId, SoundSet config) {
        // A blank voiceId makes the call a no-op, even when config carries data.
        if (Formatter.isNotBlank((CharSequence) voiceId)) {
            boolean updated = false;

            if (!voiceId.equals(store.getVoiceId())) {
                store.setVoiceId(voiceId);
                updated = true;
            }

            if (config != null) {
                // The hash is stored before the files exist, since the write only runs later on
                // the worker thread.
                store.setVoiceHash(config.hash);
                downloadSamples((SoundFileList) config.obj, voiceFile(appContext.getFilesDir(), voiceId));
                updated = true;
            }

            if (updated) {
                notifyChanged();
            }
        }
    }

    private synchronized void downloadSamples(SoundFileList soundSet,
            File dataDir) {
        // Checked under the same lock as shutdown, so no task is submitted once shutdown has run.
        if (!executor.isShutdown()) {
            executor.submit(new SampleWriter(soundSet, dataDir));
        }
    }

    public final List<VoiceInfo> filterVoices(VoiceList voiceList) {
        List<VoiceInfo> result = new ArrayList<VoiceInfo>();

        // Keeps the server's order and drops voices whose stripped locale has no composer.
        for (int i = 0; i < voiceList.voices.length; i++) {
            final VoiceInfo voice = voiceList.voices[i];
            if (this.voices.containsKey(CityHintProvider.stripSuffix(voice.locale))) {
                result.add(voice);
            }
        }

        return result;
    }

    public void handleSyncResponse(SamplesResponse response) {
        boolean updated = false;

        final HashedObject<SoundFileList> samples = response.getSamples();

        if (samples != null) {
            store.setSamplesHash(samples.hash);
            downloadSamples(samples.obj, sampleFile(appContext));
            updated = true;
        }

        final VoiceListHolder voiceListResp = response.getVoices();
        if (voiceListResp != null) {
            store.setVoiceList(voiceListResp);

            // A new list only changes the selection when the current voice id is not found in it.
            if (store.getSelectedVoice() == null) {
                String selectedVoiceId;

                final DefaultSettingsStore defaultStore = new DefaultSettingsStore(appContext);
                selectedVoiceId = defaultStore.getString(RegistryKeys.SOUND_SAMPLE_SELECTED_RS);
                // An id saved in default settings wins if the new list contains it. The setting is
                // then removed, so it is applied only once.
                if (store.findVoice(selectedVoiceId) != null) {
                    defaultStore.remove(RegistryKeys.SOUND_SAMPLE_SELECTED_RS);
                } else {
                    final List<VoiceInfo> voices = filterVoices((VoiceList) voiceListResp.obj);
                    for (Iterator<VoiceInfo> it = voices.iterator(); it.hasNext();) {
                        final VoiceInfo voice = it.next();

                        // Only free voices with no servicePackage stay. Given a free voice without
                        // a package and a paid one, only the first reaches selectPreferred.
                        if (!(voice.servicePackage == null && voice.free)) {
                            it.remove();
                        }
                    }

                    final VoiceInfo bestVoice = CityHintProvider.selectPreferred(voices);
                    // With no candidate left, the selection is set to null.
                    selectedVoiceId = bestVoice != null
                        ? bestVoice.id : null;
                }

                store.setVoiceId(selectedVoiceId);
            }
            updated = true;
        }

        if (updated) {
            notifyChanged();
        }
    }

    public void handleUpdate(String voiceId, SoundResponse response) {
        SoundSet config = response.getSoundData();

        // A response without sound data changes nothing and sends no notification.
        if (config != null) {
            applyConfig(voiceId, config);
        }
    }

    /**
     * A missing hash is sent as an empty ContentHash, so the server treats the client as having
     * nothing cached.
     */
    public VoiceSampleHashRequest createRequest() {
        final HashedObject<VoiceList> voiceListResp = store.getVoiceList();

        ContentHash voiceListHash = voiceListResp != null
            ? voiceListResp.hash
            : new ContentHash();
        ContentHash samplesHash = store.getSamplesHash();

        if (samplesHash == null) {
            samplesHash = new ContentHash();
        }

        return new VoiceSampleHashRequest(voiceListHash, samplesHash, languages);
    }

    public void resetDefaults() {
        // Writes the resource defaults held by VoiceSettings back to settings and reloads them
        // before notifying.
        store.resetFrequencies();
        notifyChanged();
    }

    @Override
    public boolean matches(Phrase phrase) {
        // Returns true when the phrase distance is absent from the set that VoiceSettings loads
        // from WARNING_FREQ_DISABLED.
        return !store.isFrequencyEnabled(phrase.distanceMetres);
    }

    void clearSelection() {
        // Rereads the frequency set from default settings, replacing the in-memory copy.
        store.reloadFrequencies();
        notifyChanged();
    }

    public void setWarningFrequencies(int[] frequencies) {
        // Persists the array, rebuilds the lookup set, then notifies listeners.
        store.saveWarningFrequencies(frequencies);
        notifyChanged();
    }
}
