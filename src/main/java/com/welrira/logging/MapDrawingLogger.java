/*
 * Custom Android View whose three constructors mirror the standard View ones, so it can be created
 * in code or inflated from layout XML. Its onDraw does only what View itself draws.
 */
package com.welrira.logging;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.List;

public class MapDrawingLogger extends View {

    /**
     * Static, so the paint and rect caches are shared by every instance and last as long as the
     * class is loaded.
     */
    private static HashMap<String, Paint> paintCache = new HashMap<String, Paint>();

    private static HashMap<String, List<Rect>> rectCache = new HashMap<String, List<Rect>>();

    public MapDrawingLogger(Context context) {
        super(context);
    }

    public MapDrawingLogger(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapDrawingLogger(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
