/*
 * Turns a downloaded tile into render data for one TileBuffer. It builds the tile's map layers
 * from the layer definition for its level, its validUntil time, the data model, the colour indexer
 * and a category matcher. It then builds route render data from those layers, the GL context, the
 * shader holder's front and back, the icon styles and the shield atlas. Cancellation is polled
 * before and between these steps. A cancelled call reports the tile to errorHandler.renderSegment
 * and returns without drawing; otherwise the buffer and its data go to renderCallback.draw.
 */
package com.welrira.tilerender;

import com.welrira.datamodel.geometry.DefaultModel;
import com.welrira.datamodel.geometry.MapLayers;
import com.welrira.datamodel.geometry.MapLayersFactory;
import com.welrira.datamodel.maps.compact.ColorIndexer;
import com.welrira.datamodel.maps.compact.FullTile;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.j.contracts.MapController;
import com.welrira.j.contracts.RenderCallback;
import com.welrira.j.contracts.SegmentRenderer;
import com.welrira.j.contracts.ShaderHolder;
import com.welrira.j.contracts.TileLoader;
import com.welrira.j.contracts.Toggle;
import com.welrira.opengl.IconStyleCache;
import com.welrira.opengl.RenderContext;
import com.welrira.opengl.RouteRenderData;
import com.welrira.opengl.ShieldAtlasBuilder;
import com.welrira.opengl.StyleProvider;
import com.welrira.opengl.TileBuffer;
import com.welrira.services.core.SettingsManager;

import javax.inject.Named;

public final class TileRenderer implements TileLoader {

    private final RenderContext glContext;
    private final DefaultModel tileDataSource;
    private final ColorIndexer tileSettings;
    private final ShieldAtlasBuilder tileSource;
    private final ShaderHolder tileCollector;
    private final MapController regularLabels;
    private final SettingsManager settingsManager;
    private final IconStyleCache renderStyle;

    public TileRenderer(RenderContext glContext, DefaultModel tileDataSource, ColorIndexer tileSettings, ShieldAtlasBuilder tileSource, ShaderHolder tileCollector, @Named("regular") MapController regularLabels, SettingsManager settingsManager, IconStyleCache renderStyle) {
        this.glContext = glContext;
        this.tileDataSource = tileDataSource;
        this.tileSettings = tileSettings;
        this.tileSource = tileSource;
        this.tileCollector = tileCollector;
        this.regularLabels = regularLabels;
        this.settingsManager = settingsManager;
        this.renderStyle = renderStyle;
    }

    @Override
    public void loadTile(FullTile t, RenderCallback renderCallback, Toggle cancelCheck, SegmentRenderer errorHandler) {
        // The buffer is made before the first check, so even a cancelled call allocates one, but
        // it is never handed out in that case.
        TileBuffer buffer = new TileBuffer(t.tileId);
        TileId tileId = t.tileId;
        long validUntil = t.validUntil;
        // Checked before any work, so a tile cancelled while it waited costs only the buffer.
        if (cancelCheck.isReady()) {
            errorHandler.renderSegment(tileId);
            return;
        }
        // The layer definition is picked by tile level, and createMatcher is called for every tile
        // rather than once per renderer.
        MapLayers mapLayers = MapLayersFactory.create(regularLabels.getLayer(buffer.tileId.level),
                validUntil,
                tileDataSource,
                tileSettings,
                t.tileId,
                settingsManager.categoryFilter.createMatcher());
        if (cancelCheck.isReady()) {
            errorHandler.renderSegment(tileId);
            return;
        }
        if (cancelCheck.isReady()) {
            errorHandler.renderSegment(tileId);
            return;
        }
        if (cancelCheck.isReady()) {
            errorHandler.renderSegment(tileId);
            return;
        }
        // A check follows this step too, so a tile cancelled while its render data was being built
        // is reported rather than drawn.
        RouteRenderData routeRenderData = RouteRenderData.create(buffer, mapLayers, glContext, tileCollector.getFront(), tileCollector.getBack(), renderStyle, tileSource);
        if (cancelCheck.isReady()) {
            errorHandler.renderSegment(tileId);
            return;
        }
        // The buffer is passed together with its render data, which is attached on the GL thread.
        renderCallback.draw(buffer, routeRenderData);
    }
}
