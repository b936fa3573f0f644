/*
 * Text view that renders its text as HTML. When a highlight string and a color are set in XML,
 * every occurrence of that string is wrapped in a colored, underlined, bold font tag.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.util.AttributeSet;

import com.welrira.Orange.R;

public class RegulatoryTextView extends AppCompatTextView {
    private final CharSequence highlightText;
    private final Integer highlightColor;

    public RegulatoryTextView(Context context) {
        this(context, null);
    }

    public RegulatoryTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegulatoryTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RegulatoryTextView);
        this.highlightText = typedArray.getText(0);
        this.highlightColor = typedArray.hasValue(1) ? typedArray.getColor(1, 0) : null;
        typedArray.recycle();
        // Text applied by the superclass constructor passes through the setText override while
        // highlightText is still null, so the current text is set again now that the fields have
        // been read.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (this.highlightText == null) {
            super.setText(text, type);
            return;
        }

        String formatted;
        String withColor;

        formatted = this.highlightText.toString();
        withColor = text.toString();

        if (highlightColor != null) {
            // Drops the alpha byte so the color fits a six-digit hex value: 0xFF3366CC becomes
            // 0x3366CC and is written as #3366CC.
            int baseColor = highlightColor & 0xFFFFFF;
            // The highlight text is matched literally, so characters like '.' or '(' in it match
            // only themselves.
            withColor = text.toString().replace(formatted, "<font color=\"" + String.format("#%06X", baseColor) + "\"><u><b>" + formatted + "</b></u></font>").trim();
        }

        // Without a highlight color the text still goes through Html.fromHtml, so any markup in it
        // is interpreted.
        super.setText(Html.fromHtml(withColor), type);
    }
}
