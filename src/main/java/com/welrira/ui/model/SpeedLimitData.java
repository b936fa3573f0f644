/*
 * Holds what the info bar shows: two text lines and an optional speed limit icon with compact and
 * highlighted flags. Each setter stores its values and notifies observers once.
 */
package com.welrira.ui.model;

import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.graphics.icons.IconStoreKind;

public final class SpeedLimitData extends InfoModel {

    String major;
    String minor;
    DrawableKey icon;
    boolean compact;
    boolean highlighted;

    public final void setText(final String major, final String minor) {
        this.major = major;
        this.minor = minor;
        
        this.notifyObservers();
    }
    
    public final void setSpeedLimit(final int iconId, final boolean compact, final boolean highlighted) {
        // An iconId of -1 means no icon and leaves icon null, so the binding hides the view.
        this.icon = (iconId != -1) ? DrawableKey.forLayered(iconId, IconStoreKind.SPEED_LIMIT) : null;
        this.compact = compact;
        this.highlighted = highlighted;
        
        this.notifyObservers();
    }
}
