/*
 * Binds SpeedLimitData to the info bar in the map overlay container. createBinder finds the bar's
 * two text views and icon and reads the icon padding once from resources. It then builds an
 * InfoBarBinding that uses this binder's icon factory on every update.
 */
package com.welrira.ui.model;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.DrawableFactory;

public final class SpeedLimitBinder extends OverlayBinder<SpeedLimitData> {

    final DrawableFactory iconFactory;

    public SpeedLimitBinder(final Handler handler, final BinderObserver observer, final SpeedLimitData model, final DrawableFactory iconFactory) {
        super(handler, observer, model, R.id.map_overlay_container);
        this.iconFactory = iconFactory;
    }

    protected final ModelBinder<SpeedLimitData>.Binding createBinder(final View view) {
        final View infoBar = view.findViewById(R.id.info_bar);
        // A layout without the info bar gets an EmptyBinding. Once the bar exists, its icon view
        // must exist too, because its resources are read below.
        if (infoBar == null)
            return new ModelBinder.EmptyBinding();

        final TextView major = (TextView)infoBar.findViewById(R.id.info_major);
        final TextView minor = (TextView)infoBar.findViewById(R.id.info_minor);
        final ImageView icon = (ImageView)infoBar.findViewById(R.id.speed_limit_icon);
        final int iconPadding = icon.getResources().getDimensionPixelSize(R.dimen.speed_limit_padding);
        return new InfoBarBinding(this, major, minor, iconPadding, icon);
    }
}
