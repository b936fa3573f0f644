/*
 * One instance serves each voice, and all instances share the sizes map and the voice list. Each
 * reply or failure puts one list under the voice's name. The callback whose entry brings the map
 * size up to the number of voices calls storeVoiceSizes with the full map.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.util.Pair;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.net.protocol.errors.SoundResponse;
import com.welrira.net.protocol.objects.MediaFile;
import com.welrira.net.protocol.objects.SoundFileList;
import com.welrira.net.protocol.objects.VoiceInfo;
import com.welrira.net.protocol.objects.VoiceList;
import com.welrira.ui.activity.core.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Callback for one voice's sound request. It records the byte size of each sound under the voice's
 * name.
 */
final class VoiceSizeCallback extends BaseActivity.JobCallback {
   final SettingsDebugActivity activity;
   /**
    * Shared by all callbacks of one run; every access here holds its lock.
    */
   final Map sizes;
   final VoiceInfo voice;
   final int index;
   final VoiceList voices;

   VoiceSizeCallback(SettingsDebugActivity activity, Map sizes, VoiceInfo voice, int index, VoiceList voices) {
      activity.super();
      this.activity = activity;
      this.sizes = sizes;
      this.voice = voice;
      this.index = index;
      this.voices = voices;
   }

   @Override
   public final void onResult(CancelableJob job, Object result) {
      SoundFileList files = (SoundFileList) ((SoundResponse) result).getSoundData().obj;
      List list = new ArrayList<>();
      for (int i = 0; i < files.soundFiles.length; i++) {
         MediaFile sound = files.soundFiles[i];
         // Each pair holds a sound name and its byte count, so a 2048-byte sound gives (name,
         // 2048).
         list.add(new Pair(sound.name, sound.data.length));
      }
      // Replies can arrive in any order. The file is written once every voice has answered.
      this.record(list);
   }

   private void record(List list) {
      // Holding the map's lock makes the put and the count check one step, so two replies arriving
      // together cannot both see the final count.
      synchronized (this.sizes) {
         this.sizes.put(this.voice.name, list);
         // the voice that completes the set writes the collected sizes
         if (this.sizes.size() == this.voices.voices.length) {
            SettingsDebugActivity.storeVoiceSizes(this.activity, this.sizes);
         }
      }
   }

   /**
    * On failure this voice adds an empty list to the map, so the file is still written.
    */
   @Override
   public final void onFailure(CancelableJob job, JobException e) {
      super.onFailure(job, e);
      this.record(new ArrayList<>());
   }
}
