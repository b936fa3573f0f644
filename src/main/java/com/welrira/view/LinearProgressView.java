/*
 * Horizontal progress bar drawn as two lines along the top edge: a progress segment sized by
 * progress over maxValue, then a background segment for the rest. Its height is fixed to a stroke
 * width read from resources.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.welrira.Orange.R;

public class LinearProgressView extends AbstractProgressView {

	private int strokeWidth;

	private int length;

	public LinearProgressView(Context context) {
		super(context);
	}

	public LinearProgressView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void readAttributes(Context context, AttributeSet attrs) {
		super.readAttributes(context, attrs);

		Resources res = getResources();
		strokeWidth = res.getDimensionPixelSize(R.dimen.ubi_progressline_width);
		length = res.getDimensionPixelSize(R.dimen.ubi_progressline_length);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Keeps the width from the superclass measure but fixes the height to the stroke width.
		setMeasuredDimension(getMeasuredWidth(), strokeWidth);
	}

	@Override
	public void setProgress(int progress) {
		super.setProgress(progress);
		// Redraws so the new progress shows.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int middle = Math.min(canvas.getWidth(), getMeasuredWidth()) / 2;

		int endMax = Math.min(canvas.getWidth(), getMeasuredWidth());
		// middle is half of endMax, so startMax works out to 0; e.g. width 300, progress 25 and
		// maxValue 100 give a progress line from 0 to 75 and a background line from 75 to 300.
		int startMax = middle - (endMax / 2);

		int progressLength = (int) ((double) progress / maxValue * endMax);
		progressPaint.setStrokeWidth(strokeWidth);
		backgroundPaint.setStrokeWidth(strokeWidth);
		canvas.drawLine(startMax, 0, startMax + progressLength, 0, progressPaint);
		canvas.drawLine(startMax + progressLength, 0, startMax + endMax, 0, backgroundPaint);
	}

}
