/*
 * Wraps a boolean array and writes it into an Intent under the key extra.distance_flags, keeping
 * the array reference uncopied.
 */
package com.welrira.services.core;

import android.content.Intent;

public final class DistanceFlagsExtra extends IntentExtra {
    private final boolean[] flags;

    public DistanceFlagsExtra(boolean[] flags) {
        this.flags = flags;
    }

    @Override
    final Intent applyTo(Intent intent) {
        return intent.putExtra("extra.distance_flags", this.flags);
    }
}
