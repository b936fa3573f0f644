/*
 * A frame layout overlay that LightManager shows while the screen is dimmed. The first touch hides
 * it, logs the touch and broadcasts a light EVENT, which wakes the screen and restarts the dim
 * timer.
 */
package com.welrira.light;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.EventLogger;
import com.welrira.services.core.logs.LogCategory;

public class DimLockFrameLayout extends FrameLayout {

    private final Context context;
    final EventLogger logger;

    public DimLockFrameLayout(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.logger = ClientEventLogger.getInstance();
    }

    public DimLockFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.logger = ClientEventLogger.getInstance();
    }

    /**
     * Package-private so LightManager can hide the overlay. The log records the resulting
     * visibility in hex.
     */
    void unlock() {
        setVisibility(GONE);
        logger.log(LogCategory.LIGHT_MANAGER, DimLockFrameLayout.class.getSimpleName(), "unlock() 0x%s", Integer.toHexString(getVisibility()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        logger.log(LogCategory.LIGHT_MANAGER, DimLockFrameLayout.class.getSimpleName(), "onTouchEvent(%s)", motionEvent);
        unlock();
        BaseLightManager.sendEvent(this.context);
        // The overlay hides itself before default handling, so it no longer covers the screen for
        // later touches.
        return super.onTouchEvent(motionEvent);
    }

}
