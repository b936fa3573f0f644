/*
 * Draws a horizontal progress line with a dot at the current position, the current value as text
 * above the dot, and the labels 0 and the maximum under the ends. Setting progress or maximum
 * rebuilds the strings and their bounds, decides whether the progress text shows, and redraws.
 * onMeasure keeps the given width but forces the height from dot size, padding and text heights,
 * and onDraw stacks text, line and labels from the top in that order.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.welrira.Orange.R;

public class ProgressWithDotView extends AbstractProgressView {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Rect progressTextBounds = new Rect();
    private final Rect zeroTextBounds = new Rect();
    private final Rect maxTextBounds = new Rect();

    private int dotRadius;
    private int lineSize;
    private int labelPadding;
    private boolean showProgressText;
    private String progressText;
    private String maxText;

    public ProgressWithDotView(Context context) {
        this(context, null);
    }

    public ProgressWithDotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        Resources res = getResources();
        lineSize = res.getDimensionPixelSize(R.dimen.progress_with_dot_line_size);
        labelPadding = res.getDimensionPixelOffset(R.dimen.navi_padding);
        // Half the dot size, rounded; e.g. 9 px gives round(4.5) = 5.
        dotRadius = Math.round(res.getDimensionPixelSize(R.dimen.progress_with_dot_dot_size) * 0.5F);

        int progressTextSize = res.getDimensionPixelSize(R.dimen.font_size_small);
        int labelTextSize = res.getDimensionPixelSize(R.dimen.font_size_small);

        dotPaint.setColor(progressColor);

        progressTextPaint.setColor(progressColor);
        progressTextPaint.setTextSize(progressTextSize);

        labelPaint.setColor(progressColor);
        labelPaint.setTextSize(labelTextSize);

        updateTextBounds();
    }

    @Override
    public void setMaxValue(int maxValue) {
        super.setMaxValue(maxValue);
        updateTextBounds();
        updateProgressTextVisibility();
        invalidate();
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        updateTextBounds();
        updateProgressTextVisibility();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int minimalSize = getMinimalSize();
        // Height always equals getMinimalSize, whatever the height spec allows.
        setMeasuredDimension(getMeasuredWidth(), minimalSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = Math.min(canvas.getWidth(), getMeasuredWidth());

        int barWidth = width - getPaddingLeft() - getPaddingRight();
        // Centers the bar in the width; e.g. width 300 with paddings 20 and 40 gives barWidth 240
        // and barX 150 − 120 = 30.
        int barX = width / 2 - barWidth / 2;
        int maxBarX = barX + barWidth;

        // Computed in double so the product is not truncated early; e.g. 240 × 30 / 120 = 60 px.
        int progressBarWidth = (int) ((double) barWidth * progress / maxValue);

        progressPaint.setStrokeWidth(lineSize);
        backgroundPaint.setStrokeWidth(lineSize);

        int progressTextY = progressTextBounds.height();
        if (showProgressText) {
            String progressText = this.progressText;
            // The text is centered on the bar end, then clamped so it stays between barX and
            // maxBarX.
            int progressTextX = barX + progressBarWidth - progressTextBounds.width() / 2;
            progressTextX = Math.max(barX, Math.min(maxBarX - progressTextBounds.width(), progressTextX));
            canvas.drawText(progressText, progressTextX, progressTextY, progressTextPaint);
        }

        // The line sits below the progress text by labelPadding plus the dot radius, so the dot
        // fits under the text.
        int lineY = progressTextY + labelPadding + dotRadius;
        canvas.drawLine(barX, lineY, barX + progressBarWidth, lineY, progressPaint);
        canvas.drawLine(barX + progressBarWidth, lineY, maxBarX, lineY, backgroundPaint);

        int dotX = barX + progressBarWidth;
        // The dot center is clamped one radius inside each end so the circle never extends past
        // the bar.
        dotX = Math.max(barX + dotRadius, Math.min(maxBarX - dotRadius, dotX));
        canvas.drawCircle(dotX, lineY, dotRadius, dotPaint);

        int labelY = lineY + dotRadius + labelPadding + maxTextBounds.height();
        canvas.drawText("0", barX, labelY, labelPaint);
        canvas.drawText(maxText, maxBarX - maxTextBounds.width(), labelY, labelPaint);
    }

    private int getMinimalSize() {
        // Mirrors onDraw's vertical stack: two radii and two paddings plus the height of one digit
        // in each paint.
        int minimalSize = dotRadius + labelPadding + dotRadius + labelPadding;
        Rect bounds = new Rect();
        progressTextPaint.getTextBounds("0123456789", 0, 1, bounds);
        minimalSize += bounds.height();
        labelPaint.getTextBounds("0123456789", 0, 1, bounds);
        minimalSize += bounds.height();
        return minimalSize;
    }

    private void updateTextBounds() {
        progressText = String.valueOf(progress);
        maxText = String.valueOf(maxValue);

        // Height comes from the first character only, and right is replaced by the full advance
        // width so width() covers the whole string; String.valueOf(int) is never empty, so index 1
        // is valid.
        progressTextPaint.getTextBounds(progressText, 0, 1, progressTextBounds);
        progressTextBounds.right = Math.round(progressTextPaint.measureText(progressText));

        String zeroText = "0";
        labelPaint.getTextBounds(zeroText, 0, 1, zeroTextBounds);
        // Widths are measured with progressTextPaint, not labelPaint; both use the same font size
        // here, so the results match.
        zeroTextBounds.right = Math.round(progressTextPaint.measureText(zeroText));

        labelPaint.getTextBounds(maxText, 0, 1, maxTextBounds);
        maxTextBounds.right = Math.round(progressTextPaint.measureText(maxText));
    }

    private void updateProgressTextVisibility() {
        // Hidden at 0 and at the maximum, where the value is already one of the end labels.
        showProgressText = progress > 0 && progress < maxValue;
    }
}
