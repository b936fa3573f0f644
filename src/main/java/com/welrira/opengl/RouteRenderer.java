/*
 * Visits the buffered shapes of one element class, which subclasses supply through
 * getElementClass. renderRoutes sets the visibility filter, then for each route entry visits its
 * order list and, for every buffer set, the ROUTE level followed by the OVERLAYS level. renderList
 * visits the shapes of each tile buffer. By default rendering an element only marks it active.
 */
package com.welrira.opengl;

import java.util.List;

public abstract class RouteRenderer<T extends BufferedShape> extends AbstractVisibilityHandler<T> {
	RouteRenderer() {
	}

	final void renderRoutes(PooledRouteList routes, CameraFrustum visibilityFilter) {
		this.setFilter(visibilityFilter);

		final Class<T> classObject = getElementClass();
        for (int i = 0; i < routes.size; i++) {
            final RouteBufferSet set = routes.getEntry(i);

            // The order list is visited before the per-buffer levels, so its elements are handled
            // first for each route.
            set.order.forEachOf(classObject, this);

            // draw
            for (RouteDataBuffers buffers: set.buffers.values()) {
                this.renderLayer(buffers.getBuffers(RouteDataBuffers.Level.ROUTE), classObject);
                this.renderLayer(buffers.getBuffers(RouteDataBuffers.Level.OVERLAYS), classObject);
            }
        }
    }
    
    public final void renderList(List<TileBuffer> indexList, CameraFrustum visibilityFilter) {
        this.setFilter(visibilityFilter);
        final Class<T> classObject = getElementClass();
        for (TileBuffer buffer : indexList) {
            buffer.forEachOf(classObject, this);
        }
    }
	
	@Override
	protected void render(T element) {
		element.setActive(true);
	}

	private void renderLayer(BatchRenderer layer, final Class<T> classObject) {
		// A level with no buffers is skipped.
		if (layer != null) {
			layer.forEachOf(classObject, this);
		}
	}
	
	protected abstract Class<T> getElementClass();
	
}
