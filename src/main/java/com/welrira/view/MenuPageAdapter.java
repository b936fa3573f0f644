/*
 * Builds the pages of a menu pager from a list of MapItems, one button per item. Each button gets
 * a label, is tagged with its command and is wired to the shared click listener. Items that the
 * ItemFilter accepts are drawn grey and disabled.
 */
package com.welrira.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.model.ItemFilter;
import com.welrira.ui.model.MapItem;

import java.util.List;

public final class MenuPageAdapter extends PagerAdapterBase {

    private final List<MapItem> entries;
    private final ColorMatrixColorFilter grayscaleFilter;
    private final ItemFilter disabledChecker;

    public MenuPageAdapter(Context context,
                           ViewGroup dotsContainer,
                           View.OnClickListener clickListener,
                           List<MapItem> entries, ItemFilter checker) {
        super(context, dotsContainer, clickListener);
        this.entries = entries;
        this.disabledChecker = checker;

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        grayscaleFilter = new ColorMatrixColorFilter(matrix);
        // Called last because populatePages calls bindElement, which reads entries,
        // disabledChecker and grayscaleFilter; called any earlier, it would find them unset.
        populatePages(entries.size());
    }

    @Override
    public final int getItemPosition(Object object) {
        // Makes the pager treat every page as gone on notifyDataSetChanged, so all pages are
        // rebuilt.
        return POSITION_NONE;
    }

    @Override
    public final View bindElement(final int currentItem, View elementView) {
        MapItem entry = entries.get(currentItem);

        ImageView imageView = (ImageView) elementView.findViewById(R.id.button_image);
        imageView.setImageResource(entry.getId());
        TextView textView = (TextView) elementView.findViewById(R.id.button_label);
        textView.setText(entry.getPriority());

        // The tag carries the command so the one shared listener can tell which button was
        // clicked.
        elementView.setTag(entry.getCommand());
        elementView.setOnClickListener(clickListener);

        if (disabledChecker.accepts(entry)) {
            imageView.setColorFilter(grayscaleFilter);
            elementView.setEnabled(false);
            textView.setTextColor(Color.GRAY);
        }

        return elementView;
    }
}
