package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Sound files stored as Icon2 entries under the key "sound.files".
 */
public final class SoundFileList implements PropertyBagProvider {

	public final Icon2[] soundFiles;

   public SoundFileList(PropertyBag bag) {
      this.soundFiles = parseSoundFiles(bag.getBags("sound.files"));
   }

   private static Icon2[] parseSoundFiles(PropertyBag[] bags) {
      // A null bags array throws here; an empty one gives an empty list.
      Icon2[] soundFiles = new Icon2[bags.length];
      for (int x = 0; x < bags.length; x++)
         soundFiles[x] = new Icon2(bags[x]);
      return soundFiles;
   }

   @Override
   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      bag.putBags("sound.files", soundFiles);
      return bag;
   }
}
