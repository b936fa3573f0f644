/*
 * Read-only list of MediaFile sound entries, parsed from a PropertyBag and written back under the
 * same key.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Sound files stored as MediaFile entries under the key "sound.files".
 */
public final class SoundFileList implements PropertyBagProvider {

	public final MediaFile[] soundFiles;

   public SoundFileList(PropertyBag bag) {
      this.soundFiles = parseSoundFiles(bag.getBags("sound.files"));
   }

   /**
    * Keeps the stored order; every element must be non-null, since each one goes straight to the
    * MediaFile constructor.
    */
   private static MediaFile[] parseSoundFiles(PropertyBag[] bags) {
      MediaFile[] soundFiles = new MediaFile[bags.length];
      for (int x = 0; x < bags.length; x++)
         soundFiles[x] = new MediaFile(bags[x]);
      return soundFiles;
   }

   @Override
   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      // Writes the array under the key the constructor reads.
      bag.putBags("sound.files", soundFiles);
      return bag;
   }
}
