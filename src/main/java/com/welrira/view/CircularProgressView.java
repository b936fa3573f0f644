/*
 * Draws progress as a row of numbered circles, one per step up to maxValue. Steps below progress
 * use the progress paint with the main text color, and the rest use the background paint with the
 * second text color. readAttributes creates the paints and sizes and updatePaints applies the
 * colors; onMeasure fixes the height to one circle's diameter, and onDraw scales the row down when
 * it is wider than the view.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.welrira.Orange.R;

public class CircularProgressView extends AbstractProgressView {

    private Paint mainPaint;
    private int textSize;
    private int spacing;
    private int circleRadius;
    private Paint secondPaint;
    private int mainTextColor;
    private int secondTextColor;
    private float[] widthBuffer;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Text size and spacing both come from the row title font size, and the radius adds
     * navi_padding to half of it: with a 40 px font and 8 px padding the radius is 28 px.
     */
    @Override
    protected void readAttributes(Context context, AttributeSet attrs) {
        mainPaint = new Paint();
        secondPaint = new Paint();

        super.readAttributes(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView);
        mainTextColor = a.getColor(0, getResources().getColor(R.color.white));
        secondTextColor = a.getColor(1, getResources().getColor(R.color.navi_extra_grey));

        mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        secondPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        widthBuffer = new float[1];
        textSize = getResources().getDimensionPixelSize(R.dimen.row_title_font_size);
        spacing = getResources().getDimensionPixelSize(R.dimen.row_title_font_size);
        circleRadius = textSize / 2 + getResources().getDimensionPixelSize(R.dimen.navi_padding);

        mainPaint.setTextSize(textSize);
        secondPaint.setTextSize(textSize);

        updatePaints();
        a.recycle();
    }

    /**
     * Colors are applied to the paints only here, so setMainTextColor and setSecondTextColor take
     * effect the next time updatePaints runs.
     */
    @Override
    protected void updatePaints() {
        mainPaint.setColor(mainTextColor);
        secondPaint.setColor(secondTextColor);

        super.updatePaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width comes from the superclass measurement; height is always two radii.
        setMeasuredDimension(getMeasuredWidth(), circleRadius * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int centerY = canvas.getHeight() / 2;
        final int centerX = canvas.getWidth() / 2;

        // With maxValue 5, radius 28 and spacing 40 the row is 5*56 + 4*80 = 600 px; on a 480 px
        // canvas the scale is (480-80)/600, about 0.67, while a wide enough canvas keeps scale 1.
        final int width = calculateWidth(circleRadius, spacing);
        /*
            Scale the circles down so that the first and last circle stay
            at least spacing away from the left and right edge
         */
        final float scale = Math.min((float) (canvas.getWidth() - 2 * spacing) / width, 1);
        final int scaledSpacing = (int) (spacing * scale);
        final int scaledRadius = (int) (circleRadius * scale);
        final int scaledTextSize = (int) (textSize * scale);

        // The row is centred, and its scaled width is recomputed only when scaling changed the
        // spacing.
        final int startingWidth = centerX - (scaledSpacing != spacing ? calculateWidth(scaledRadius, scaledSpacing) : width) / 2;

        int startingX = startingWidth + circleRadius;
        // Circle i is filled when i is below progress; centres step by one scaled diameter plus
        // twice the scaled spacing.
        for (int i = 0; i < maxValue; i++) {
            canvas.drawCircle(startingX, centerY, scaledRadius, i < progress ? progressPaint : backgroundPaint);
            final Paint pnt = i < progress ? mainPaint : secondPaint;
            pnt.setTextSize(scaledTextSize);
            // Labels start at 1; one-digit numbers are shifted left by a third of the radius and
            // longer ones by two thirds.
            canvas.drawText(Integer.toString(i + 1), i < 9 ? (startingX - (scaledRadius / 3)) : (startingX - scaledRadius * 6 / 9), centerY + scaledTextSize * 3 / 8, pnt);
            startingX += 2 * scaledRadius + scaledSpacing * 2;
        }
    }

    /**
     * Total width of maxValue circles with double spacing between neighbours.
     */
    private int calculateWidth(int radius, int spacing) {
        return maxValue * (2 * radius) + (maxValue - 1) * spacing * 2;
    }

    public void setMainTextColor(int color) {
        this.mainTextColor = color;
    }

    public void setSecondTextColor(int color) {
        this.secondTextColor = color;
    }
}
