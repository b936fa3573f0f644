/*
 * Carries an int of reset flags in an Intent under "extra.reset_flags" and sends it with the
 * CLEANUP_SETTINGS action. The Intent constructor reads the same key back, giving 0 when the extra
 * is absent.
 */
package com.welrira.services.core;

import android.content.Context;
import android.content.Intent;

public final class SettingsReset extends IntentExtra {
    final int resetFlags;

    public static void send(Context context, int resetFlags) {
        IntentAction.CLEANUP_SETTINGS.send(context, new SettingsReset(resetFlags));
    }

    private SettingsReset(int resetFlags) {
        this.resetFlags = resetFlags;
    }

    SettingsReset(Intent intent) {
        this(intent.getIntExtra("extra.reset_flags", 0));
    }

    @Override
    Intent applyTo(Intent intent) {
        return intent.putExtra("extra.reset_flags", this.resetFlags);
    }
}
