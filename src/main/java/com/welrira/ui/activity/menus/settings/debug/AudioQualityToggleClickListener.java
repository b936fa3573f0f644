/*
 * Toggles the voice sample store's audio quality through reflection, then makes the client
 * configuration be fetched again and refreshes the debug list. The value written is the opposite
 * of the quality captured at construction, not of the field's current value. Repeated clicks on
 * one listener therefore keep writing the same value until a new listener is built.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.view.View;

import com.welrira.audio.AudioQuality;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.VoiceSampleStore;

import java.lang.reflect.Field;

final class AudioQualityToggleClickListener implements View.OnClickListener {
    private final SettingsDebugActivity activity;
    private final ContextService contextService;
    private final AudioQuality quality;

    @Override
    public final void onClick(View v) {
        SettingsDebugActivity activity = this.activity;
        ContextService contextService = this.contextService;
        AudioQuality quality = this.quality;
        try {
            VoiceSampleStore voiceSampleStore = contextService.navigationService.settings.voiceData;
            // Uses the runtime class, so getDeclaredField finds "quality" only if that exact class
            // declares it.
            Field audioQualityField = voiceSampleStore.getClass().getDeclaredField("quality");
            boolean access = audioQualityField.isAccessible();
            audioQualityField.setAccessible(true);
            audioQualityField.set(voiceSampleStore, quality == AudioQuality.LOW ? AudioQuality.HIGH : AudioQuality.LOW);
            audioQualityField.setAccessible(access);

            // Looked up on CoreService itself because getDeclaredField does not search
            // superclasses of the runtime class.
            Field clientConfigField = CoreService.class.getDeclaredField("clientConfig");
            access = clientConfigField.isAccessible();
            clientConfigField.setAccessible(true);
            clientConfigField.set(contextService, null);
            clientConfigField.setAccessible(access);
            // This step follows the quality write, so if the second lookup throws, the quality has
            // already changed but nothing is disconnected, refetched or redrawn.
            contextService.serverConnectionManager.disconnect();
            contextService.getClientConfig();
            activity.populateList(contextService);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            e.printStackTrace();
        }
    }

    AudioQualityToggleClickListener(SettingsDebugActivity activity, ContextService contextService, AudioQuality quality) {
        this.activity = activity;
        this.contextService = contextService;
        this.quality = quality;
    }
}
