/*
 * Background task that filters a list of haze entries against a route and then hands the result to
 * the render side. call runs the filter, counts a success in the shared stats counter, and posts a
 * billboard-building job with the filtered list to the render callbacks. If filtering throws, the
 * error goes to the thread error handler and the listener receives null, so a listener such as
 * RouteHazeCollector clears its pending state without new billboards. call always returns null.
 */
package com.welrira.opengl;

import com.welrira.opengl.api.HazeBatchListener;
import com.welrira.opengl.api.HazeEntry;
import com.welrira.opengl.api.HazeLayerProvider;
import com.welrira.opengl.api.RouteFilter;
import com.welrira.opengl.api.ThreadErrorHandler;
import com.welrira.services.core.StatsCounter;
import com.welrira.services.navigation.RouteSection;

import java.util.List;
import java.util.concurrent.Callable;

public final class HazePreparerJob implements Callable {
    private final RouteFilter hazeBuilder;
    private final HazeBatchListener listener;
    private final HazeLayerProvider resultSink;
    private final boolean includeFlag;
    private final RouteSection route;
    private final RenderCallbacks handler;
    private final ThreadErrorHandler callback;

    /**
     * Not final because prepare replaces the input list with the filtered one before passing it
     * on.
     */
    private List<HazeEntry> hazes;

    public HazePreparerJob(RouteFilter hazeBuilder, HazeBatchListener listener,
                           List<HazeEntry> hazes, HazeLayerProvider resultSink, RenderCallbacks handler,
                           ThreadErrorHandler callback, RouteSection route, boolean detailedTraffic) {
        this.hazeBuilder = hazeBuilder;
        this.listener = listener;
        this.hazes = hazes;
        this.resultSink = resultSink;
        this.handler = handler;
        this.includeFlag = detailedTraffic;
        this.route = route;
        this.callback = callback;
    }

    @Override
    public final Object call() {
        return this.prepare();
    }

    private Void prepare() {
        try {
            this.hazes = hazeBuilder.filter(this.hazes, route, this.includeFlag);
            final StatsCounter statsCounter = StatsCounter.getInstance();
            statsCounter.pendingCount++;
        } catch (Exception e) {
            e.getMessage();
            final String msg = "pha --> [HazesPreparerJob] " + e.getMessage();
            callback.onError(Thread.currentThread(), e);
            e.printStackTrace();
            listener.accept(null);
            return null;
        }
        // Created only after a successful filter; it receives the same listener and error handler.
        final HazeBillboardBuildingJob task = new HazeBillboardBuildingJob(hazes, resultSink, listener, callback);
        handler.post(task);
        return null;
    }
}
