/*
 * Shows SpeedLimitData in the info bar. update writes the two text lines. When the data has an
 * icon key, it pads, backgrounds and fills the icon view from the binder's icon factory; otherwise
 * it removes the icon from the layout.
 */
package com.welrira.ui.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.utils.Formatter;

final class InfoBarBinding extends ModelBinder<SpeedLimitData>.Binding {

    final SpeedLimitBinder binder;

    final TextView major;
    final TextView minor;
    /**
     * Pixel padding read from resources by SpeedLimitBinder, applied above and below the icon
     * unless the data is compact.
     */
    final int iconPadding;
    final ImageView icon;

    InfoBarBinding(final SpeedLimitBinder binder, final TextView major, final TextView minor,
                          final int iconPadding, final ImageView icon)
    {
        binder.super();
        this.binder = binder;
        this.major = major;
        this.minor = minor;
        this.iconPadding = iconPadding;
        this.icon = icon;
    }

    public final void update(final InfoModel model) {
        final SpeedLimitData data = (SpeedLimitData)model;

        this.major.setText(Formatter.nullToEmpty(data.major));
        this.minor.setText(Formatter.nullToEmpty(data.minor));

        final DrawableKey icon = data.icon;
        if (icon != null) {
            // Compact data drops the vertical padding to 0; side padding is 0 in both cases.
            final int padding = (data.compact) ? 0 : this.iconPadding;
            this.icon.setPadding(0, padding, 0, padding);
            // Background resource 0 clears any highlight background left by an earlier highlighted
            // update.
            this.icon.setBackgroundResource(data.highlighted ? R.drawable.speed_limit_highlight : 0);
            // A new drawable is created on every update that has an icon; nothing is cached here.
            this.icon.setImageDrawable(binder.iconFactory.createDrawable(icon));
            this.icon.setVisibility(View.VISIBLE);
        } else {
            this.icon.setVisibility(View.GONE);
        }
    }
}
