/*
 * Text view that shrinks its font while the first line is ellipsized, and returns to its starting
 * size when text of a different length arrives. Each draw may lower the size by 2 pixels, which
 * brings another layout and draw. Shrinking therefore repeats until the line fits or the size
 * falls below 10.
 */
package com.welrira.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;

public class TextViewFitted extends AppCompatTextView {
    private int lastLength;
    private float defaultTextSize;

    public TextViewFitted(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        saveDefaultTextSize();
    }

    public TextViewFitted(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        saveDefaultTextSize();
    }

    public TextViewFitted(final Context context) {
        super(context);
        saveDefaultTextSize();
    }

    @Override
    public void setText(final CharSequence charSequence, final BufferType bufferType) {
        super.setText(charSequence, bufferType);

        if (charSequence.length() != this.lastLength) {
            this.lastLength = charSequence.length();
            // The superclass constructor can call setText before defaultTextSize is saved, while
            // it is still 0, so that case is skipped.
            if (this.defaultTextSize > 0) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, this.defaultTextSize);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Layout layout = getLayout();
        final float textSize = getTextSize();
        final int lines = layout.getEllipsisCount(0);

        Object[] debugValues = {textSize, lines};

        // shrink the text step by step while the first line is ellipsized
        if (lines > 0) {
            // Starting at 20 pixels the steps go 18, 16, 14, 12, 10 and then 8, where shrinking
            // stops. New text of the same length as before keeps the shrunken size.
            if (textSize >= 10) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            textSize - 2);
            }
        }
    }

    private void saveDefaultTextSize() {
        this.defaultTextSize = getTextSize();
    }

}
