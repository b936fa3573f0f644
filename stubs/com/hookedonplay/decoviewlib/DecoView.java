/*
 * Stand-in for com.hookedonplay.decoviewlib.DecoView (the DecoView charting library, served only
 * from JitPack): a view that draws each series as an arc of a ring and moves the arcs as events
 * say, telling each series' listeners how far the move has come.
 */
package com.hookedonplay.decoviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {
    private final List<Arc> arcs = new ArrayList<>();
    private final List<Runnable> pendingEvents = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int totalAngle = 360;
    private int rotateAngle = 0;

    /** A series and where its arc stands now. */
    private static final class Arc {
        final SeriesItem item;
        float position;
        boolean visible;
        ValueAnimator animator;

        Arc(SeriesItem item) {
            this.item = item;
            reset();
        }

        void reset() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            position = item.getInitialValue();
            visible = item.getInitialVisibility();
        }
    }

    public DecoView(Context context) {
        super(context);
        init();
    }

    public DecoView(Context context, AttributeSet attrs) {
        // The attributes are passed only to View. The library also reads its own attributes from
        // them, such as the total and rotate angles.
        super(context, attrs);
        init();
    }

    public DecoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * @param totalAngle  the angle the whole range covers, up to 360
     * @param rotateAngle where the range starts, in degrees clockwise from the top
     */
    public void configureAngles(int totalAngle, int rotateAngle) {
        if (totalAngle <= 0 || totalAngle > 360) {
            throw new IllegalArgumentException("totalAngle must be in 1..360");
        }
        this.totalAngle = totalAngle;
        this.rotateAngle = rotateAngle;
        invalidate();
    }

    /** Drops the events not yet run, stops the moves and puts each arc back where it began. */
    public void executeReset() {
        for (Runnable event : pendingEvents) {
            removeCallbacks(event);
        }
        pendingEvents.clear();
        for (Arc arc : arcs) {
            arc.reset();
        }
        invalidate();
    }

    public void deleteAll() {
        executeReset();
        arcs.clear();
        invalidate();
    }

    /** Returns the index by which events name the series. */
    public int addSeries(SeriesItem item) {
        arcs.add(new Arc(item));
        invalidate();
        return arcs.size() - 1;
    }

    public void addEvent(final DecoEvent event) {
        if (event.getIndex() < 0 || event.getIndex() >= arcs.size()) {
            throw new IllegalArgumentException("No series at index " + event.getIndex());
        }
        final Arc arc = arcs.get(event.getIndex());
        final Runnable start = new Runnable() {
            @Override
            public void run() {
                pendingEvents.remove(this);
                move(arc, event);
            }
        };
        pendingEvents.add(start);
        if (event.getDelay() > 0) {
            postDelayed(start, event.getDelay());
        } else {
            start.run();
        }
    }

    private void move(final Arc arc, DecoEvent event) {
        if (!arcs.contains(arc)) {
            return;
        }
        if (arc.animator != null) {
            arc.animator.cancel();
        }
        final SeriesItem item = arc.item;
        final float end = Math.max(item.getMinValue(), Math.min(item.getMaxValue(), event.getEndPosition()));
        // A move shows a hidden arc.
        if (!arc.visible) {
            arc.visible = true;
            // The library reports display progress step by step as its show animation runs. Here a
            // hidden arc is shown at once, and its listeners get only 1.
            for (SeriesItem.SeriesItemListener listener : item.getListeners()) {
                listener.onSeriesItemDisplayProgress(1f);
            }
        }
        final float begin = arc.position;
        if (event.getDuration() <= 0) {
            arc.position = end;
            report(arc, 1f);
            invalidate();
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(event.getDuration());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float fraction = animation.getAnimatedFraction();
                arc.position = begin + (end - begin) * fraction;
                report(arc, fraction);
                invalidate();
            }
        });
        arc.animator = animator;
        animator.start();
    }

    private static void report(Arc arc, float percentComplete) {
        for (SeriesItem.SeriesItemListener listener : arc.item.getListeners()) {
            listener.onSeriesItemAnimationProgress(percentComplete, arc.position);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float width = getWidth() - getPaddingLeft() - getPaddingRight();
        final float height = getHeight() - getPaddingTop() - getPaddingBottom();
        final float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float widest = 0f;
        for (Arc arc : arcs) {
            widest = Math.max(widest, arc.item.getLineWidth());
        }
        final float inset = widest / 2f;
        final float left = getPaddingLeft() + (width - size) / 2f + inset;
        final float top = getPaddingTop() + (height - size) / 2f + inset;
        bounds.set(left, top, left + size - widest, top + size - widest);
        // Canvas angles start at three o'clock; the chart's start at the top.
        final float startAngle = rotateAngle - 90f;
        for (Arc arc : arcs) {
            final SeriesItem item = arc.item;
            if (!arc.visible) {
                continue;
            }
            final float share = (arc.position - item.getMinValue()) / (item.getMaxValue() - item.getMinValue());
            final float sweep = totalAngle * Math.max(0f, Math.min(1f, share));
            if (sweep <= 0f) {
                continue;
            }
            paint.setColor(item.getColor());
            paint.setStrokeWidth(item.getLineWidth());
            canvas.drawArc(bounds, startAngle, sweep, false, paint);
        }
    }
}
