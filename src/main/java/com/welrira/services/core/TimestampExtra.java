/*
 * Carries a timestamp and a disabled flag, written to an Intent under extra.timestamp and
 * extra.disabled.
 */
package com.welrira.services.core;

import android.content.Intent;

public final class TimestampExtra extends IntentExtra {
    final long timestamp;
    final boolean disabled;

    public TimestampExtra(long timestamp, boolean disabled) {
        this.timestamp = timestamp;
        this.disabled = disabled;
    }

    TimestampExtra(Intent intent) {
        // Reads the same two keys back; an Intent lacking them yields timestamp -1 and disabled
        // false.
        this(intent.getLongExtra("extra.timestamp", -1), intent.getBooleanExtra("extra.disabled", false));
    }

    @Override
    final Intent applyTo(Intent intent) {
        return intent.putExtra("extra.timestamp", this.timestamp).putExtra("extra.disabled", this.disabled);
    }
}
