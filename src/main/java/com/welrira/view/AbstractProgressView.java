/*
 * Base view that keeps a progress value against a maximum, plus progress and background paints.
 * Both are set up once from styled attributes at construction, and later setters change values and
 * colors that subclasses can read.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.welrira.Orange.R;

abstract public class AbstractProgressView extends View {
    protected final Paint progressPaint = new Paint();
    protected final Paint backgroundPaint = new Paint();

    protected int progressColor;
    private int backgroundColor;
    protected int maxValue;
    protected int progress;

    public AbstractProgressView(Context context) {
        this(context, null);
    }

    public AbstractProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public void setProgress(final int progress) {
        // Clamps only from above: with maxValue 10, setProgress(15) stores 10 and setProgress(4)
        // stores 4.
        this.progress = Math.min(progress, maxValue);
        invalidate();
    }

    public void setMaxValue(final int maxValue) {
        this.maxValue = maxValue;
    }

    public void setProgressColor(final int progressColor) {
        // The argument is a color resource id and is resolved here, unlike the raw color values
        // read from attributes.
        this.progressColor = getResources().getColor(progressColor);
        progressPaint.setColor(this.progressColor);
    }

    protected void readAttributes(final Context context, final AttributeSet attrs) {
        // Index 0 is read as the maximum (default 10), 1 as the background color, 2 as the
        // progress color and 3 as the initial progress (default 0).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AbstractProgressView);
        this.progressColor = typedArray.getColor(2, getResources().getColor(R.color.navi_default));
        this.backgroundColor = typedArray.getColor(1, getResources().getColor(R.color.navi_grey));
        this.maxValue = typedArray.getInt(0, 10);
        this.progress = typedArray.getInt(3, 0);
        this.progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        updatePaints();
        typedArray.recycle();
    }

    protected void updatePaints() {
        this.progressPaint.setColor(this.progressColor);
        this.backgroundPaint.setColor(this.backgroundColor);
        invalidate();
    }
}
