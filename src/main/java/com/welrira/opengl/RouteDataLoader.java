/*
 * Coordinates per-route background loading and turns loaded data into renderers. RouteRegistry
 * maps each route token to a RequestRegistry whose counter gates stale work. loadRoutes submits
 * one ResultLoadTask per level for each section. applyUpdate, per tile, takes any loaded data from
 * the matching level cache and builds a renderer on the executor. The finished renderer is handed
 * back through RenderCallbacks to be attached and stored, and stored renderers are updated and
 * bound. Subclasses supply the two section loaders, renderer creation and binding.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.KeyedCache;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.logging.DebugLog;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteSection;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

abstract class RouteDataLoader<S, T extends BatchRenderer> {
    private final RouteSource dataSource;
    final RenderContext viewConfig;
    private final ExecutorService executor;
    private final RouteRegistry<S, T> registry;

    protected abstract T createData(TileId tileId, IconStyleCache iconStyleCache, DrawableSetLayer junctionLabelStyleCache, S deserialized);

    protected abstract void bindData(RouteDataBuffers routeDataBuffers, T data);

    protected abstract SectionLoader<RouteDefinition, S> getFirstSource();

    protected abstract SectionLoader<RouteSection, S> getSecondSource();

    /**
     * Marks each requested id with null, copies in the existing registries of ids still requested,
     * and clears and resets dropped ones. Any id still mapped to null then gets a new registry.
     * Example: with current {A, B} and a request of [B, C], B is kept, A is cleared and reset, and
     * C is new.
     */
    public final void updateRoutes(List<RouteToken> routeIds) {
        this.registry.entries =
                this.registry.fillMissing(
                        this.registry.transfer(this.registry.withKeys(routeIds, new HashMap<RouteToken, RequestRegistry<S, T>>())));
    }

    interface RouteSource {
        RouteDefinition getRoute();

        List<RouteSection> getSegments();

        List<RouteToken> getRouteIds();
    }

    protected interface SectionLoader<R extends RouteSection, S> {
        /**
         * Loads the data of the given section at the given level.
         *
         * @return the loaded data or null
         */
        KeyedCache<S> load(R request, byte level, boolean pauseUpdates);
    }

    RouteDataLoader(RouteSource dataSource, RenderContext viewConfig, ExecutorService executor) {
        this.dataSource = dataSource;
        this.viewConfig = viewConfig;
        this.executor = executor;

        this.registry = new RouteRegistry<>();
    }

    /**
     * Schedules loading for every route section, then clears the segment state of the registries.
     */
    final void refresh(boolean pause) {
        this.loadRoutes(pause);
        this.getSegments();
    }

    final void loadRoutes(boolean cacheUtilNavi) {
        for (RouteSection section : this.dataSource.getSegments()) {
            final RequestRegistry<S, T> registry = this.registry.getOrCreate(section.routeInfo);

            SectionLoader<?, S> loader;

            RouteDefinition route = this.dataSource.getRoute();
            // Sections of the main route load through the first source, and all others through the
            // second.
            boolean isRoute = route != null && route.routeInfo.equals(section.routeInfo);

            loader = isRoute ? this.getFirstSource() : this.getSecondSource();

            // Each submitted task compares this token with the registry's counter before it loads.
            final long token = registry.reset();

            if (section == null) {
                continue;
            }

            // Loading is paused only when the caller asks for it and the section's type is 1.
            final boolean pause = cacheUtilNavi && section.getType() == 1;
            byte level = 16;

            // Submits levels 16, 14, 12, 10, 8, 6, 4 and 2 (eight tasks); the loop ends once level
            // reaches 0.
            do {
                try {
                    this.executor.submit(new ResultLoadTask(this, registry, token, loader, section, level, pause));
                    level -= 2;
                } catch (RejectedExecutionException e) {
                    DebugLog.isEnabled();
                    // A rejected submit stops the remaining levels of this section only; the outer
                    // loop still goes on to other sections.
                    break;
                }
            } while (level > 1);
        }
    }

    final void getRoute() {
        // After shutdownNow every submit throws RejectedExecutionException, so later loads stop
        // early and submitResult returns false.
        this.executor.shutdownNow();

        for (RequestRegistry<S, T> requestRegistry : this.registry.entries.values()) {
            requestRegistry.reset();
        }
    }

    final void getSegments() {
        for (RequestRegistry<S, T> requestRegistry : this.registry.entries.values()) {
            requestRegistry.clearAll();
        }
    }

    final void getRouteIds() {
        for (RequestRegistry<S, T> requestRegistry : this.registry.entries.values()) {
            requestRegistry.clear();
        }
    }

    /**
     * Builds the data of a tile on the executor and hands it to the render callbacks;
     * returns false if the executor rejected the task.
     */
    private boolean submitResult(final RequestRegistry<S, T> registry, final TileId id, final IconStyleCache styles, final DrawableSetLayer layer,
                                 final S source, final RenderCallbacks callback) {

        // The token is checked twice: once on the executor before building, and again in the
        // posted runnable before storing, because a reset can happen while the build runs.
        final long token = registry.counter.get();

        try {
            this.executor.submit(new Runnable() {
                @Override
                public final void run() {
                    if (registry.counter.get() == token) {
                        T result = RouteDataLoader.this.createData(id, styles, layer, source);

                        callback.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (registry.counter.get() == token) {
                                    // attach takes the context's billboard program and creates the
                                    // elements' buffers on the thread RenderCallbacks posts to.
                                    result.attach(RouteDataLoader.this.viewConfig);
                                    registry.entries.put(id, result);
                                }
                            }
                        });
                    }
                }
            });
            return true;
        } catch (RejectedExecutionException e) {
            /* empty */
        }

        return false;
    }

    final void applyUpdate(RouteBufferSet buffers, double currentTime, RenderCallbacks callback, IconStyleCache styles,
                           DrawableSetLayer layer) {

        TileBuffer order = buffers.order;
        TileId tileId = order.tileId;
        CameraUniforms uniforms = order.uniforms;

        for (RouteToken routeId : this.dataSource.getRouteIds()) {
            final RequestRegistry<S, T> registry = this.registry.getOrCreate(routeId);
            final KeyedCache<S> queue = registry.get(tileId.level);
            // Removing the data means each loaded tile is built only once; later frames find
            // nothing here and reuse the stored renderer.
            final S data = queue != null ? queue.cache.remove(tileId) : null;

            // A rejected build stops this frame's pass over the remaining routes.
            if (data != null && !this.submitResult(registry, tileId, styles, layer, data, callback)) {
                break;
            }

            // A renderer submitted just above is not here yet; it appears only after its posted
            // runnable has run.
            T renderer = registry.entries.get(tileId);

            if (renderer != null) {
                renderer.update(currentTime, uniforms);
                this.bindData(buffers.getBuffers(routeId), renderer);
            }
        }
    }
}
