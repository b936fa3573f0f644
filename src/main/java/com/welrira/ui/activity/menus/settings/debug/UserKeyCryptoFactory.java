/*
 * Supplies the decryption password for BaseCryptoFactory from the activity's RegistrationStore. It
 * returns the stored secret when registration reports online, and otherwise a
 * GeneralSecurityException.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.content.Context;

import com.welrira.prefs.BaseCryptoFactory;
import com.welrira.services.core.RegistrationStore;

import java.security.GeneralSecurityException;

/**
 * Decryptor whose key is the registered user key.
 */
final class UserKeyCryptoFactory extends BaseCryptoFactory {
   final SettingsDebugActivity activity;

   /**
    * The context goes to BaseCryptoFactory; the activity is kept only for the store lookup.
    */
   UserKeyCryptoFactory(SettingsDebugActivity activity, Context context) {
      super(context);
      this.activity = activity;
   }

   @Override
   public final String getPassword() throws GeneralSecurityException {
      // The store is looked up on each call rather than kept in a field.
      RegistrationStore registration = this.activity.getContextService().registrationStore;
      // With no credentials this throws, so no file can be opened.
      if (!registration.isOnline()) {
         throw new GeneralSecurityException();
      }
      return registration.secret;
   }
}
