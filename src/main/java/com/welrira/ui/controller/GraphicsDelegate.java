package com.welrira.ui.controller;

import com.welrira.ui.glmap.GraphicsListener;
import com.welrira.ui.graphics.DrawableSource;
import com.welrira.utils.WeakMapAtlasListenerProxy;

/**
 * Passes graphics changes on to the weak atlas proxy as icon selections.
 */
public final class GraphicsDelegate implements GraphicsListener {
    private final WeakMapAtlasListenerProxy proxy;

    public GraphicsDelegate(WeakMapAtlasListenerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onGraphicsChanged(DrawableSource source) {
        this.proxy.onIconSelected(source);
    }
}
