/*
 * An ImageView that reports its bounds in screen coordinates to one listener. It reports after
 * every layout pass, after every size change, and whenever a listener is set. notifyLayoutChange
 * fills the shared locationOnScreen and drawingRect fields and then passes that same Rect instance
 * on every call.
 */
package com.welrira.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {

    public interface LayoutChangeListener {
        void onLayoutChanged(Rect drawingRect);
    }

    /**
     * Read once into a local in notifyLayoutChange, so the null check and the callback use the
     * same listener even if another thread replaces it in between.
     */
    private volatile LayoutChangeListener layoutChangeListener;
    private final int[] locationOnScreen = new int[2];
    private final Rect drawingRect = new Rect();

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void notifyLayoutChange() {
        LayoutChangeListener listener = layoutChangeListener;
        if (listener != null) {
            getLocationOnScreen(locationOnScreen);
            getDrawingRect(drawingRect);
            int left = locationOnScreen[0],
                top = locationOnScreen[1],
                width = drawingRect.width(),
                height = drawingRect.height();
            // The view's own drawing rect is turned into a screen rect: location (100, 200) with a
            // 300x150 drawing rect gives (100, 200, 400, 350). The next notification overwrites
            // this Rect, so a listener that keeps the bounds must copy them.
            drawingRect.set(left, top, left + width, top + height);
            listener.onLayoutChanged(drawingRect);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        notifyLayoutChange();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        notifyLayoutChange();
    }

    public void setLayoutChangeListener(LayoutChangeListener listener) {
        layoutChangeListener = listener;
        // Fires at once so a new listener gets the current bounds without waiting for the next
        // layout; with null nothing is sent.
        notifyLayoutChange();
    }
}
