/*
 * Immutable limit and lifetime read from the config JSON; ConfigLoader leaves either one at 0 when
 * its key is missing.
 */
package com.welrira.roamingprotector.light.config;

public final class ConfigLimits {
    public final long limit;
    public final long lifetime;

    public ConfigLimits(long limit, long lifetime) {
        this.limit = limit;
        this.lifetime = lifetime;
    }

    @Override
    public final String toString() {
        return super.toString();
    }
}
