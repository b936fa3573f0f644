/*
 * Marquee-style text strip: the text is shown at rest, and if it is wider than the padded width, a
 * fill pass repeats it ten times with spacing and a delayed runnable slides the inner container
 * left across that whole width. A ValueAnimator drives the container's negative left margin, and
 * reaching the end restarts the cycle from margin zero after the delay. Text only scrolls once a
 * parent view is registered and visible; otherwise setText stops the animation. sourceText is an
 * unattached TextView holding the plain text for measuring and getText.
 */
package com.welrira.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.utils.Formatter;

public class RDS extends RelativeLayout {

    /**
     * Pause at margin zero before each scroll starts.
     */
    private final int scrollDelayMs = 2000;
    private final int repeatCount = 10;
    private final LinearLayout textContainer;
    private final TextView displayText;
    private final TextView sourceText;
    private final RelativeLayout.LayoutParams textContainerParams;
    private final String textSpacing = "          ";
    private final Handler handler;
    private final float millisPerSecond = 1000.0F;
    private final RelativeLayout containerLayout;
    private final Runnable scrollRunnable;
    /**
     * Speed dimension divided by density; the duration formula divides by density again.
     */
    private final float pixelsPerSecond;
    private View parentView;
    private float scrollDistance;
    private ValueAnimator scrollAnimator;
    private ValueAnimator.AnimatorUpdateListener scrollUpdateListener;
    private LinearInterpolator interpolator;
    private final Paint measurePaint;
    private final Rect textBounds;
    private final Runnable fillRunnable;

    public RDS(Context context, AttributeSet attrs) {
        super(context, attrs);

        containerLayout = this;
        measurePaint = new Paint();
        textBounds = new Rect();
        handler = new Handler();
        scrollUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator animation) {
                // A negative margin moves the repeated text left by the animated distance.
                textContainerParams.leftMargin = -Math.round((Float) animation.getAnimatedValue());
                textContainer.setLayoutParams(textContainerParams);

                // At the final value the scroll restarts, which resets the margin to 0 and waits
                // scrollDelayMs again.
                if (scrollDistance == (Float) animation.getAnimatedValue()) {
                    restartScroll();
                }
            }
        };

        interpolator = new LinearInterpolator();
        scrollRunnable = new Runnable() {
            public final void run() {
                // Scrolls only when the single text is wider than the padded width; shorter text
                // stays still.
                if (measureTextWidth(sourceText) > getWidth() - containerLayout.getPaddingLeft() - containerLayout.getPaddingRight()) {
                    scrollDistance = measureTextWidth(displayText);
                    // Since pixelsPerSecond was already divided by density, this equals distance /
                    // dimension seconds; e.g. 3000 px, dimension 60 px, density 2: 3000 × 1000 /
                    // 30 / 2 = 50000 ms.
                    int durationMs = (int) (scrollDistance * 1000.0F / pixelsPerSecond / getResources().getDisplayMetrics().density);
                    // A zero duration, as with empty display text, starts no animation.
                    if (durationMs > 0) {
                        scrollAnimator = ValueAnimator.ofFloat(0, scrollDistance);
                        scrollAnimator.setDuration(durationMs);
                        scrollAnimator.setInterpolator(interpolator);
                        if (scrollUpdateListener != null) {
                            scrollAnimator.addUpdateListener(scrollUpdateListener);
                        }
                        scrollAnimator.start();
                    }
                }
            }
        };

        // Builds the long display string only for overflowing text; posted without delay, it runs
        // before the delayed scrollRunnable measures displayText.
        fillRunnable = new Runnable() {
            public final void run() {
                if (measureTextWidth(sourceText) > getWidth() - containerLayout.getPaddingLeft() - containerLayout.getPaddingRight()) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < 10; i++) {
                        builder.append(sourceText.getText().toString());
                        builder.append("          ");
                    }
                    displayText.setText(builder.toString());
                }
            }
        };

        pixelsPerSecond = getResources().getDimension(R.dimen.rds_pixels_per_second) / getDenisty();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.rds_view_layout, this, true);
        textContainer = (LinearLayout) findViewById(R.id.text_container);
        textContainerParams = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
        displayText = (TextView) findViewById(R.id.rds_text);
        sourceText = new TextView(getContext());

        setUpAttrs(attrs);
        // Schedules the first scroll check, which does nothing if the text does not overflow.
        restartScroll();
    }

    public void setText(String text) {
        // Until setVisibilityParent is called, parentView is null, so every non-empty setText only
        // stops the scroll. This includes the attribute text during construction.
        if (Formatter.isEmpty((CharSequence) text) || parentView == null || parentView.getVisibility() != View.VISIBLE) {
            // Empty text is still written out so the view clears; non-empty text while hidden is
            // dropped and the previous text stays.
            stopScroll();
            if (Formatter.isEmpty((CharSequence) text)) {
                sourceText.setText(text);
                displayText.setText(text);
            }
        } else {
            sourceText.setText(text);
            displayText.setText(text);
            // The fill is queued ahead of the scroll runnable, which restartScroll delays by
            // scrollDelayMs.
            handler.post(fillRunnable);
            restartScroll();
        }
    }

    public String getText() {
        return sourceText.getText().toString();
    }

    public void setVisibilityParent(View parentView) {
        this.parentView = parentView;
    }

    private void setUpAttrs(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.RDS, 0, 0);
        // Attribute 0 is the text, 1 the color (black by default), 2 the size in pixels,
        // defaulting to a fresh TextView's size; the size is divided by density before
        // setTextSize.
        setText(a.getString(0));
        setTextColor(a.getInteger(1, Color.BLACK));
        float textSize = a.getDimension(2, new TextView(getContext()).getTextSize());
        setTextSize(textSize / getResources().getDisplayMetrics().density);
    }

    private float getDenisty() {
        return getResources().getDisplayMetrics().density;
    }

    private void setTextColor(int textColor) {
        sourceText.setTextColor(textColor);
        displayText.setTextColor(textColor);
    }

    private void setTextSize(float textSize) {
        sourceText.setTextSize(textSize);
        displayText.setTextSize(textSize);
    }

    private void restartScroll() {
        stopScroll();
        handler.postDelayed(scrollRunnable, scrollDelayMs);
    }

    private void stopScroll() {
        handler.removeCallbacks(scrollRunnable);
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            if (scrollUpdateListener != null) {
                scrollAnimator.removeUpdateListener(scrollUpdateListener);
            }
            // The listener is detached before end(), so jumping to the final value cannot call
            // restartScroll again.
            scrollAnimator.end();
        }

        // Returns the text to its start position.
        textContainerParams.leftMargin = 0;
        textContainer.setLayoutParams(textContainerParams);
    }

    private float measureTextWidth(TextView textView) {
        // Always uses displayText's typeface and size, so both views are measured alike; the
        // result is the width of the glyph bounds from getTextBounds.
        measurePaint.setTypeface(displayText.getTypeface());
        measurePaint.setTextSize(displayText.getTextSize());
        measurePaint.getTextBounds(textView.getText().toString(), 0, textView.getText().toString().length(), textBounds);
        return textBounds.width();
    }

    protected void onDetachedFromWindow() {
        // Afterwards any new animator gets no update listener, because scrollRunnable checks it
        // for null.
        stopScroll();
        scrollUpdateListener = null;
        scrollAnimator = null;
        super.onDetachedFromWindow();
    }
}
