/*
 * Immutable confirmation prompt that holds a title, HTML message, two button labels, a live-trips
 * flag and nested FeatureSettings, read from a PropertyBag and written back by toBag under the
 * same keys. Instances come only from fromStorage, which unwraps a BagHolder, and the nested
 * settings bag is handed to FeatureSettings.fromStorage.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class ConfirmDialog implements PropertyBagProvider {

   public final FeatureSettings appSettings;
   public final String positiveLabel;
   public final String negativeLabel;
   public final String messageHtml;
   private final Boolean liveTrips;
   public final String promptTitle;

   /**
    * Private, so fromStorage is the only way in; the bag must be non-null because every field is
    * read from it.
    */
   private ConfirmDialog(PropertyBag bag) {
      this.appSettings = FeatureSettings.fromStorage(bag.getBag(" app.settings "));
      this.positiveLabel = bag.getString("positive.label");
      this.negativeLabel = bag.getString("negative.label");
      this.messageHtml = bag.getString("message.html");
      this.liveTrips = bag.getBoolean("live.trips");
      this.promptTitle = bag.getString("prompt.title");
   }

   @Override
   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      bag.putBag(" app.settings ", this.appSettings);
      bag.putObject("positive.label", this.positiveLabel);
      bag.putObject("negative.label", this.negativeLabel);
      bag.putObject("message.html", this.messageHtml);
      bag.putObject("live.trips", this.liveTrips);
      bag.putObject("prompt.title", this.promptTitle);
      return bag;
   }

   /**
    * A null holder yields null rather than an empty dialog, so callers must check the result.
    */
   public static ConfirmDialog fromStorage(BagHolder holder) {
      return holder == null ? null : new ConfirmDialog(holder.getBag());
   }
}
