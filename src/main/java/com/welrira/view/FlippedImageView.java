/*
 * Image view that can mirror its drawing horizontally, vertically or both, as set by two boolean
 * attributes read once at construction.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.welrira.Orange.R;

public class FlippedImageView extends AppCompatImageView {
	private final boolean flipVertical;
	private final boolean flipHorizontal;

	public FlippedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlippedView);
		// Indices 0 and 1 of the FlippedView styleable, both defaulting to false.
		flipHorizontal = array.getBoolean(0, false);
		flipVertical = array.getBoolean(1, false);
		array.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Translating before scaling by -1 keeps the mirror inside the bounds: a horizontal flip
		// on a 100-wide view sends x = 10 to 90.
		canvas.translate((float) (flipHorizontal ? getWidth() : 0), (float) (flipVertical ? getHeight() : 0));
		canvas.scale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
		super.onDraw(canvas);
	}
}
