/*
 * Lists each icon library the store loads, with its registry file name and a draw scale that
 * defaults to 1.
 */
package com.welrira.ui.graphics.icons;

import com.welrira.net.protocol.icons.IconNames;

public enum IconStoreKind implements IconNames {
    /**
     * Constant order matters, because DrawableKey parcels store the kind as its ordinal.
     */
    PLACE_CATEGORY("icons.plc"),
    PUBLIC_TRANSPORT("icons.pub"),
    RESULT_MARKER("icons.mrk"),
    RESULT_GROUP("icons.grp"),
    SPEED_LIMIT("icons.lim"),
    /**
     * Shares SPEED_LIMIT's file; its 0.17 scale makes the store build it as a separate, scaled
     * set.
     */
    SPEED_LIMIT_SCALED("icons.lim", 0.17f),
    COUPON("icons.cpn"),
    SERVICE("icons.srv"),
    DECORATION("icons.dec"),
    VOICE("icons.snd"),
    PLACE_INFO_BUTTON("icons.pib"),
    WARNING("icons.wrn"),
    NOTIFICATIONS("icons.not"),
    PARKING_TYPE("icons.par");

    public final String fileName;
    public final float scale;

    IconStoreKind(String fileName) {
        this(fileName, 1f);
    }

    IconStoreKind(String fileName, float scale) {
        this.fileName = fileName;
        this.scale = scale;
    }

    /**
     * Returns the first constant with that file name, so icons.lim yields SPEED_LIMIT; returns
     * null when none match.
     */
    public static IconStoreKind fromFileName(String fileName) {
        for (IconStoreKind value : values()) {
            if (value.fileName.equals(fileName))
                return value;
        }
        return null;
    }

    public final boolean isScaled() {
        if (scale == 1f) {
            return false;
        }
        return true;
    }
}
