/*
 * Holds rows of an optional icon plus styled text for a point-details attribute and fills a
 * supplied row view for a given row index. Rows added through addLinkedRow also record a Linkify
 * mask under their index, and only those rows get auto-linking and the link movement method.
 * getViewType returns the row count while createView reads its argument as a row index, so valid
 * indices run from 0 to count minus 1.
 */
package com.welrira.ui.utils;

import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;

import java.util.ArrayList;
import java.util.List;

public final class PointDetailsSpannedAttribute implements IPointDetailsAttribute {
    private final IPointDetailsAttribute.PointDetailAttributeType type;
    private final List<Pair<Drawable, Spanned>> rows = new ArrayList<Pair<Drawable, Spanned>>();
    /**
     * Maps row index to Linkify mask; a missing key means the row is not linkified.
     */
    private final SparseIntArray linkMasks;

    public PointDetailsSpannedAttribute(IPointDetailsAttribute.PointDetailAttributeType type) {
        this.type = type;
        this.linkMasks = new SparseIntArray();
    }

    public static IPointDetailsAttribute create(Spanned title, IPointDetailsAttribute.PointDetailAttributeType type) {
        PointDetailsSpannedAttribute attribute = new PointDetailsSpannedAttribute(type);
        attribute.addSpannedRow(null, title);
        return attribute;
    }

    public final void addSpannedRow(Drawable d, Spanned string) {
        this.rows.add(new Pair<Drawable, Spanned>(d, string));
    }

    @Override
    public final int getViewType() {
        return this.rows.size();
    }

    @Override
    public final IPointDetailsAttribute.PointDetailAttributeType getAttributeType() {
        return this.type;
    }

    @Override
    public final View createView(int viewType, View convertView) {
        Pair<Drawable, Spanned> row = this.rows.get(viewType);
        Spanned text = row.second;
        Drawable drawable = row.first;
        // The view must already be inflated with content and icon ids; it is filled, not created.
        TextView contentTextView = (TextView) convertView.findViewById(R.id.content);
        ImageView iconImageView = (ImageView) convertView.findViewById(com.facebook.R.id.icon);
        contentTextView.setVisibility(View.VISIBLE);

        if (drawable != null) {
            iconImageView.setImageDrawable(drawable);
            iconImageView.setVisibility(View.VISIBLE);
        } else
            iconImageView.setVisibility(View.GONE);

        contentTextView.setText(text);

        // The -1 default marks an absent mask, so a stored mask of 0 still passes and sets the
        // movement method.
        if (linkMasks.get(viewType, -1) >= 0) {
            Linkify.addLinks(contentTextView, linkMasks.get(viewType));
            contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // The link colour is applied to every row, including rows without a mask.
        contentTextView.setLinkTextColor(contentTextView.getResources().getColor(R.color.navi_text_1));

        return convertView;
    }

    public final void addLinkedRow(Drawable drawable, Spanned spanned, int linkMask) {
        this.addSpannedRow(drawable, spanned);
        // Keyed by the index of the row just added; e.g. the second row stores its mask under 1.
        this.linkMasks.put(this.rows.size() - 1, linkMask);
    }
}
