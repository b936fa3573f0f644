package com.welrira.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off; touches then pass straight to its children.
 */
@SuppressLint("ClickableViewAccessibility")
public class BlockableScroll extends ScrollView {
    private boolean scrollingEnabled;

    public BlockableScroll(Context context) {
        super(context);
        scrollingEnabled = true;
    }

    public BlockableScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollingEnabled = true;
    }

    public void setScrollingEnabled(boolean isScrollingEnabled) {
        scrollingEnabled = isScrollingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // A down event reaches super only while scrolling is enabled; otherwise it is not
        // consumed, so the view does not scroll.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // if we can scroll pass the event to the superclass
                if (scrollingEnabled)
                    return super.onTouchEvent(ev);
                return false;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't do anything with intercepted touch events if
        // we are not scrolling
        if (!scrollingEnabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

}
