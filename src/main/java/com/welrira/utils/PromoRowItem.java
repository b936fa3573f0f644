/*
 * List row that shows a key/value pair and styles it by highlight type. buildView fills the title
 * and value views of a given row view, then applies bold text, background color, centering, text
 * size and an optional promo text color. Equality and hashing use only the row data.
 */
package com.welrira.utils;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.R;
import com.welrira.configuration.PromoVariant;
import com.welrira.ui.activity.menus.stats.SimpleRowParcelable;

public final class PromoRowItem extends HighlightedRowItem {
    private final SimpleRowParcelable row;
    private final PromoVariant promo;

    public PromoRowItem(SimpleRowParcelable row) {
        // Plain row: no highlight and no promo color.
        this(row, HighlightType.NONE, null);
    }

    public PromoRowItem(SimpleRowParcelable row, HighlightType highlightType, PromoVariant promo) {
        super(highlightType);
        this.row = row;
        this.promo = promo;
    }

    @Override
    public View buildView(View view) {
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(row.key);

        // Layouts without a value view show only the title, and no highlight styling is applied.
        TextView content = (TextView) view.findViewById(com.welrira.Orange.R.id.value_text);

        if (content != null) {
            content.setText(row.value);

            // Cases fall through: VALUE_ONLY also gets the BOLD_BACKGROUND and VALUE styling, and
            // BOLD_BACKGROUND also gets the VALUE styling.
            switch (type) {
                case VALUE_ONLY:
                    title.setVisibility(View.GONE);
                    content.setGravity(Gravity.CENTER_HORIZONTAL);
                    // The cast requires the value view's layout params to be LinearLayout params,
                    // otherwise it throws ClassCastException.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    content.setLayoutParams(lp);
                case BOLD_BACKGROUND:
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                case VALUE:
                    view.setBackgroundColor(view.getResources().getColor(com.welrira.Orange.R.color.navi_grey_light));
                    if (promo != null) {
                        // primaryColor is used as a color resource id; without a promo the value
                        // keeps its layout color.
                        content.setTextColor(view.getResources().getColor(promo.otherSettings.primaryColor));
                    }
                    // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
                    // scaling it twice.
                    content.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimension(com.welrira.Orange.R.dimen.highlighted_text_font));
                    break;
                case BOLD:
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                    content.setTypeface(Typeface.DEFAULT_BOLD);
                    break;
                case BACKGROUND:
                    view.setBackgroundColor(view.getResources().getColor(com.welrira.Orange.R.color.navi_grey));
                    break;
                case NONE:
                default:
                    break;
            }
        }

        return view;
    }

    @Override
    public int getPriority() {
        // Returns the row layout resource id as the priority value.
        return com.welrira.Orange.R.layout.reward_simple_item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PromoRowItem)) return false;

        PromoRowItem that = (PromoRowItem) o;

        // Highlight type and promo are ignored, so rows with equal data compare equal whatever
        // their styling; hashCode follows the same rule.
        return row != null ? row.equals(that.row) : that.row == null;
    }

    @Override
    public int hashCode() {
        return row != null ? row.hashCode() : 0;
    }


}
