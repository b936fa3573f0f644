/*
 * Radio-style row: a LinearLayout that inflates a horizontal or vertical layout into itself and
 * exposes the label text and a check image.
 */
package com.welrira.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrira.Orange.R;

public final class RankingRadioButton extends LinearLayout {
    private TextView label;
    private ImageView check;

    /**
     * Orientation 0 selects the horizontal layout and any other value the vertical one. The label
     * and check views are looked up once, after inflation attaches them.
     */
    public RankingRadioButton(Context context, int orientation) {
        super(context);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                orientation == 0 ? R.layout.navi_radio_button_horizontal : R.layout.navi_radio_button_vertical,
                this, true);
        label = (TextView) findViewById(R.id.label);
        check = (ImageView) findViewById(R.id.check);
    }

    public final void setText(String text) {
        label.setText(text);
    }

    public final void setChecked(boolean checked) {
        // The checked state is only shown, not stored: the check image's background is swapped.
        check.setBackgroundResource(checked ? R.drawable.radiobutton_checked : R.drawable.radiobutton_unchecked);
    }
}
