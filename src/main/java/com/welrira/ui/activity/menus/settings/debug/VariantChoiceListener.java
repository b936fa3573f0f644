/*
 * Handles a pick in the variant dialog by indexing into the same labels array the dialog shows,
 * and passes the chosen variant to setAppVariant.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.content.DialogInterface;

import com.welrira.logging.DebugLog;

/**
 * Maps the chosen label to a variant, with "null" meaning no variant.
 */
final class VariantChoiceListener implements DialogInterface.OnClickListener {
   final SettingsDebugActivity activity;
   final String[] variants;

   VariantChoiceListener(SettingsDebugActivity activity, String[] variants) {
      this.activity = activity;
      this.variants = variants;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      String variant = this.variants[which];
      DebugLog.isEnabled();
      // Only the exact string "null" clears the variant; any other label is passed on unchanged.
      this.activity.setAppVariant("null".equals(variant) ? null : variant);
   }
}
