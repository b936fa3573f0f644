/*
 * Slider menu entry built from an action's string and icon ids and bound onto a row view holding
 * slider_item_title and slider_item_icon. Subclasses can supply another layout through
 * getLayoutId, which must still contain those ids.
 */
package com.welrira.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.controller.SliderMenuAction;

public class SliderMenuItem {
    @StringRes
    private final int textRes;

    private final String title;

    public final SliderMenuAction action;

    @DrawableRes
    private final Integer iconRes;

    public SliderMenuItem(Context context, SliderMenuAction action) {
        this(context, action.stringId, action.iconId, action);
    }

    private SliderMenuItem(Context context, @StringRes int titleRes, @DrawableRes @Nullable Integer iconRes, SliderMenuAction action) {
        this.textRes = titleRes;
        // Resolved once at construction; bindView sets the title from textRes instead.
        this.title = context.getString(titleRes);
        this.action = action;
        this.iconRes = iconRes != null ? iconRes : null;
    }

    @LayoutRes
    public int getLayoutId() {
        return R.layout.slider_menu_item;
    }

    public void bindView(View view) {
        final TextView title = (TextView) view.findViewById(R.id.slider_item_title);
        final ImageView icon = (ImageView) view.findViewById(R.id.slider_item_icon);

        boolean hasIcon = iconRes != null;
        // Without an icon resource the icon is made INVISIBLE rather than GONE, so it keeps its
        // space in the row.
        if (hasIcon)
            icon.setImageResource(iconRes);
        else
            icon.setVisibility(View.INVISIBLE);

        title.setText(textRes);
    }
}
