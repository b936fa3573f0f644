/*
 * Base for a titled list entry with fixed selector, icon and font colour resources. Subclasses
 * supply the action in execute, and toString returns the title for display.
 */
package com.welrira.view;

import com.welrira.Orange.R;

public abstract class ClickableItem {
    final int selectorDrawable;
    final int iconDrawable;
    final String title;
    final int fontColor;

    public ClickableItem(String title) {
        selectorDrawable = R.drawable.navi_list_selector;
        iconDrawable = R.drawable.help_icon;
        this.title = title;
        fontColor = R.color.font_color;
    }

    public abstract void execute();

    @Override
    public final String toString() {
        return title;
    }
}
