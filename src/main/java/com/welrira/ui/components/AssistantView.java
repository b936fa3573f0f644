/*
 * Draws a row of lanes. Each lane gets an SVG icon for its allowed directions, then either a red
 * disabled overlay with a white outline or green icons for its preferred directions.
 * LaneLineRenderer draws the border lines between lanes, and an optional progress bar sits under
 * the row. setLanes asks for a new layout because the measured width depends on the lane count,
 * while setProgress and setOnSegment only redraw. Parsed SVG paths are cached per string resource
 * and dropped on detach. The paint, matrix, path and rect fields are reused on every draw, so
 * drawing steps must set the paint state they need.
 */
package com.welrira.ui.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.pellevio.datamodel.j2me.assistant.LaneLine;
import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.Lane;
import com.welrira.ui.LaneLineRenderer;
import com.welrira.ui.SvgPathParser;

import java.util.Collection;
import java.util.Collections;

public class AssistantView extends View {
	
	/**
	 * Used as the width-to-height ratio of one lane slot.
	 */
	private final static float GOLDEN_RATIO = (float) ((1 + Math.sqrt(5)) / 2);
	private final float frameWidth, frameHeight, laneSpacing, density;
	private final SparseArray<Path> pathCache = new SparseArray<>();
	private final Paint paint = new Paint();
	private final Matrix matrix = new Matrix();
	private final Path path = new Path();
	private final Rect rect = new Rect();
	private final RectDrawer drawSurface = new RectDrawer();
	private final LaneLineRenderer laneRenderer;
	private Collection<Lane> lanes = Collections.emptyList(); 
	/**
	 * NaN hides the progress bar; any other value is a fraction of the row width.
	 */
	private float progress = Float.NaN; // < 0 , 1 >
	private boolean onSegment;
		
	public AssistantView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final Resources resources = getResources();
		density = resources.getDisplayMetrics().density;
		frameWidth = resources.getDimension(R.dimen.assist_frame_width);
		frameHeight = resources.getDimension(R.dimen.assist_frame_height);
		laneRenderer = new LaneLineRenderer(density);
		// The gap between lanes, also used before the first lane and after the last one.
		laneSpacing = 3f * (2 * laneRenderer.scale);
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int laneCount = lanes.size();
		final float totalSpacing = (laneCount + 1) * laneSpacing;
		// Each lane is frameHeight times the golden ratio wide, plus laneCount+1 gaps. With 2
		// lanes, frameHeight 40 and spacing 6, that is 129.4 + 18 = 147.4, which rounds to 147.
		final int laneWidth = (int) (laneCount * frameHeight * GOLDEN_RATIO + totalSpacing + 0.5f);
		
		int w = Math.max(getSuggestedMinimumWidth(), laneWidth) + getPaddingLeft() + getPaddingRight();
		int h = (int) (frameHeight + 0.5f) + getPaddingTop();
		
		// Room for the progress bar and half its height again as a margin.
		h += (int) (getProgressHeight() * 1.5) + getPaddingBottom();
		
		final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		switch (MeasureSpec.getMode(widthMeasureSpec)) {
		case MeasureSpec.EXACTLY:
			w = widthSpecSize;
			break;
		case MeasureSpec.AT_MOST:
			w = Math.min(widthSpecSize, w);
			break;
		case MeasureSpec.UNSPECIFIED:
			break;
		}
		switch (MeasureSpec.getMode(heightMeasureSpec)) {
		case MeasureSpec.EXACTLY:
			h = heightSpecSize;
			break;
		case MeasureSpec.AT_MOST:
			h = Math.min(heightSpecSize, h);
			break;
		case MeasureSpec.UNSPECIFIED:
			break;
		}
		setMeasuredDimension(w, h);
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		
		if (getWidth() == 0 || getHeight() == 0)
			return;
		
		final int hPadding = getPaddingLeft() + getPaddingRight();
		final int vPadding = getPaddingTop() + getPaddingBottom();
		
		final int progressHeight = getProgressHeight();
		final int availableWidth = Math.max(getWidth() - hPadding, 0);
		// Height left for the lanes after padding and 1.5 progress heights are taken off.
		final int availableHeight = Math.max(getHeight() - (vPadding + progressHeight * 3 / 2), 0);
		final int laneCount = lanes.size();
		
		final float laneWidthSuggestion = availableWidth - (laneCount + 1) * laneSpacing;
		// Max with 1 avoids a division by zero when there are no lanes.
		final float laneWidthDelta = laneWidthSuggestion / Math.max(laneCount, 1);
		final float suggestedMaxWidth = frameHeight * GOLDEN_RATIO;
		// The slot never gets wider than the golden-ratio width used in onMeasure.
		final float laneWidth = Math.min(laneWidthDelta, suggestedMaxWidth);
		
		// Scale is capped at 1, so icons shrink in narrow slots but never grow.
		final float scale = Math.min(laneWidth / frameWidth, 1);
		final float laneScale = scale * density;
		
		// Centres the icon when the slot is wider than the icon frame.
		final float drawingInsetX = Math.max(0, (laneWidth - frameWidth) / 2);
		final float drawingInsetY = ((frameHeight / density) * (1.0f - scale)) / 2;
		
		final float laneDeltaX = laneSpacing + laneWidth;
		// Left offset that centres the whole run of lanes and gaps in the available width.
		float currentX = (availableWidth - (laneCount * (laneDeltaX) + laneSpacing)) / 2;
		final int viewW = Math.max((int) (getWidth() - currentX * 2), 0);
		final int progressX = (int) currentX + getPaddingLeft();
		final int availableProgressWidth = Math.max(viewW - hPadding, 0);
		// progressX is the left edge of the row, shared with the progress bar. The first lane
		// starts one gap to its right.
		currentX = laneSpacing + progressX;
		
		drawSurface.canvas = canvas;
		
		canvas.clipRect(0, 0, getWidth() , getHeight());
		
		boolean firstLane = true;
		for (Lane lane : lanes) {
			paint.setColor(0xFFFFFFFF);
			// Only the first lane draws its left line. Every lane draws its right line, which also
			// serves as the left line of the next lane.
			if (firstLane) {
				firstLane = false;
				laneRenderer.drawLaneLine(drawSurface, LaneLine.valueOf(lane.left), (int) (currentX - laneSpacing), getPaddingTop());
			}
			laneRenderer.drawLaneLine(drawSurface, LaneLine.valueOf(lane.right), (int) (currentX + laneWidth), getPaddingTop());
			
			matrix.reset();
			// With pre-operations the scale is applied to points first and the translate after. So
			// SVG coordinates are scaled, then moved into the slot.
			matrix.preTranslate(currentX + drawingInsetX, getPaddingTop() + drawingInsetY);
			matrix.preScale(laneScale, laneScale);
			
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			drawSvg(canvas, lane.getAllow());
			if (lane.isDisabled()) {
				paint.setColor(0xD3FB0000);
				drawSvg(canvas, R.string.svg_a_DISABLED);
				paint.setColor(0xFFFFFFFF);
				// path still holds the transformed disabled overlay, so it is outlined in white
				// with a stroke width that scales with the lane. The old stroke width is put back
				// afterwards.
				final float strokeWidth = paint.getStrokeWidth();
				paint.setStrokeWidth(0.6f * laneScale);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(path, paint);
				paint.setStrokeWidth(strokeWidth);
			} else {
				paint.setColor(0xFF00ff00);
				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				// A null prefer counts as no flags, so no preferred-direction icons are drawn.
				drawLaneIcons(canvas, lane.prefer == null ? 0 : lane.prefer);
			}
			currentX += laneDeltaX;
		}
		if (!Float.isNaN(progress)) {
			final int top = availableHeight + getPaddingTop() + progressHeight / 2;
			// Bar length is proportional to progress. With progress 0.5 and an available width of
			// 200, the bar is 100 px long.
			final int left = (int) (progress * availableProgressWidth);
			rect.set(progressX, top, left + progressX, top + progressHeight);
			paint.setColor(onSegment ? 0xFF00FF00 : 0xFFFFFFFF);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawRect(rect, paint);
		}
	}

	private int getProgressHeight() {
		// A tenth of the frame height, but at least 2 px.
		return Math.max((int) (frameHeight / 10), 2);
	}
	
	private void drawSvg(final Canvas canvas, final int resource) {
		Path p = pathCache.get(resource);
		if (p == null) {
			// Each resource is parsed only once. path.set copies the cached path before the
			// transform, so the cache keeps untransformed geometry.
			pathCache.put(resource, p = SvgPathParser.parse(getResources().getString(resource)));
		}
		path.set(p);
		path.transform(matrix, null);
		canvas.drawPath(path, paint);
	}
	
	private boolean drawLaneIcons(final Canvas canvas, final short versions) {
		boolean ret = false;
		ret |= drawIconIfSet(canvas, versions, (short) 0x0001, R.string.svg_a_STRAIGHT);
		ret |= drawIconIfSet(canvas, versions, (short) 0x0080, R.string.svg_a_MERGE_LEFT);
		ret |= drawIconIfSet(canvas, versions, (short) 0x0400, R.string.svg_a_HALF_LEFT);
		ret |= drawIconIfSet(canvas, versions, (short) 0x0040, R.string.svg_a_LEFT);
		ret |= drawIconIfSet(canvas, versions, (short) 0x0020, R.string.svg_a_SHARP_LEFT);
		ret |= drawIconIfSet(canvas, versions, (short) 0x0010, R.string.svg_a_U_TURN_LEFT);
		ret |= drawIconIfSet(canvas, versions, (short) 0x0002, R.string.svg_a_MERGE_RIGHT);
		ret |= drawIconIfSet(canvas, versions, (short) 0x0200, R.string.svg_a_HALF_RIGHT);
		ret |= drawIconIfSet(canvas, versions, (short) 0x0004, R.string.svg_a_RIGHT);
		ret |= drawIconIfSet(canvas, versions, (short) 0x0008, R.string.svg_a_SHARP_RIGHT);
		ret |= drawIconIfSet(canvas, versions, (short) 0x0100, R.string.svg_a_U_TURN_RIGHT);
		return ret;
	}
	
	private boolean drawIconIfSet(final Canvas canvas, final short versions, final short flag, final int svgResourceId) {
		// True only when every bit of flag is also set in versions.
		if ((versions | flag) == versions) {
			drawSvg(canvas, svgResourceId);
			return true;
		}
		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		pathCache.clear();
		super.onDetachedFromWindow();
	}
	
	public void setLanes(final Collection<Lane> lanes) {
		this.lanes = lanes;
		requestLayout();
	}
	
	/**
	 * @param progress < 0 , 1 >, or Float.NaN to remove the progress indicator
	 */
	public void setProgress(final float progress) {
		this.progress = progress;
		invalidate();
	}
	
	public void setOnSegment(boolean enableOnSegment) {
		this.onSegment = enableOnSegment;
		invalidate();
	}
	
	/**
	 * Lets LaneLineRenderer draw through this view's paint. canvas must be set first, which onDraw
	 * does before any lane is drawn.
	 */
	private final class RectDrawer implements LaneCanvas {
			Canvas canvas;
			
			@Override
			public final void drawRect(final float x, final float y, final float w, final float h) {
				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				canvas.drawRect(x, y, x + w, y + h, paint);
			}
	}
}
