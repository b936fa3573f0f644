/*
 * Holds the render state of one map tile. setRenderData creates GPU buffers for built data, and
 * clearRenderData releases them. update runs every frame: it advances the fade-in, rebuilds the
 * tile's matrix, and refreshes the sort key and the ordering of labels and points. The draw
 * methods then render from that state. Marker groups come from states: left or combined, chosen by
 * leftMode, plus right, which is always used. getKey exposes the data timestamp that the manager
 * compares with the stored tile.
 */
package com.welrira.opengl;

import com.welrira.datamodel.Keyed;
import com.welrira.datamodel.geometry.RankedItem;
import com.welrira.datamodel.maps.compact.TileId;

import java.util.Arrays;

public final class TileBuffer implements Keyed, Comparable {
    public final TileId tileId;

    final StateHolder states;
    final CameraUniforms uniforms;

    /**
     * Copy of matrix elements 12 to 15, the last column in the column-major layout of
     * android.opengl.Matrix. It is refreshed in update and compared in compareWith.
     */
    private final float[] sortKey;
    private RouteRenderData renderData;

    private com.welrira.easing.CurveAnimation zoomAnimation;
    /**
     * Chooses between states.left and states.combined for activeGroup.
     */
    private boolean leftMode;
    /**
     * Starts true and is cleared by setRenderData. The manager reloads tiles whose flag is set.
     */
    boolean dirty;

    /**
     * Any argument that is not a TileBuffer throws ClassCastException.
     */
    @Override
    public final int compareTo(Object other) {
        return this.compareWith((TileBuffer) other);
    }

    public TileBuffer(TileId tileId) {
        this.tileId = tileId;
        this.sortKey = new float[4];
        this.uniforms = new CameraUniforms();
        this.states = new StateHolder();
        this.dirty = true;
    }

    private RenderableGroup activeGroup() {
        return this.leftMode ? this.states.left : this.states.combined;
    }

    /**
     * Does nothing until render data is set. Otherwise it binds the style program, uploads matrix
     * and alpha from data.source, and draws each element layer that setRenderData attached to that
     * program.
     */
    public final void prepare() {
        RouteRenderData data = this.renderData;
        if (data != null) {
            AlphaProgram style = data.style;
            UniformSink source = data.source;
            style.use();
            source.apply(style.mvpMatrixLocation, style.alphaLocation);
            ElementLayer[] tags = data.elementLayers;
            for (ElementLayer layer : tags) {
                layer.draw();
            }
        }
    }

    /**
     * Same pattern as prepare but for the labels program, which also needs the scale uniform.
     */
    public final void prepareLabels() {
        RouteRenderData data = this.renderData;
        if (data != null) {
            OffsetShaderProgram labels = data.labels;
            UniformSetter source = data.source;
            labels.use();
            source.apply(labels.mvpMatrixLocation, labels.alphaLocation);
            source.applyScale(labels.scaleLocation);
            data.position.draw();
        }
    }

    /**
     * Visits every line layout first, then every point mesh.
     */
    public final void forEachLayer(ElementVisitor<TextLayout> consumer) {
        RouteRenderData data = this.renderData;
        if (data != null) {
            TextLayout[] lines = data.lines;
            for (TextLayout layer : lines) {
                consumer.accept(layer);
            }

            ColoredMeshBuilder[] points = data.points;
            for (ColoredMeshBuilder point : points) {
                consumer.accept(point);
            }
        }
    }

    /**
     * Visits the active group, then the right group.
     */
    public final <T extends BufferedShape>
    void forEachOf(Class<T> type, ElementVisitor<T> consumer) {
        this.activeGroup().forEachOf(type, consumer);
        this.states.right.forEachOf(type, consumer);
    }

    /**
     * Example: with pixelSpan 2, major labels draw at 0.75 of the total scale and minor labels at
     * one third of it. Layers whose genBuffer returns 1 are major. Unfinished layers are skipped,
     * and a point mesh found among the lines throws.
     */
    public final void drawLabels(float scale, CameraScaling scaling) {
        RouteRenderData data = this.renderData;
        if (data != null && data.lines.length > 0) {
            float pixelSpan = scaling.pixelSpan;
            float totalScale = scale * scaling.unitScale;
            float pixelSize = scaling.pixelSize;

            float majorScale = totalScale * (1 - (pixelSpan / 8));
            float minorScale = totalScale * (1 - (pixelSpan / 3));

            data.extent.setMvpMatrix(data.source);

            for (TextLayout layer : data.lines) {
                if (layer instanceof ColoredMeshBuilder) {
                    throw new IllegalArgumentException();
                }

                if (!layer.isFinished()) {
                    continue;
                }

                float textScale;
                switch (layer.genBuffer()) {
                    case 1:
                        textScale = majorScale;
                        break;
                    default:
                        textScale = minorScale;
                }
                layer.render(data.extent, textScale, pixelSize, 1);
            }
        }
    }

    /**
     * Example: pixelSpan 2 gives pointScale = 0.5 of the total scale. Unfinished meshes are
     * skipped.
     */
    public final void drawPoints(float scale, CameraScaling scaling) {
        RouteRenderData data = this.renderData;
        if (data != null && data.points.length > 0) {
            float pixelSpan = scaling.pixelSpan;
            float totalScale = scaling.unitScale * scale;
            float pixelSize = scaling.pixelSize;
            float pointScale = totalScale * (1 - (pixelSpan / 4));
            data.extent.setMvpMatrix(data.source);

            ColoredMeshBuilder[] list = data.points;
            for (ColoredMeshBuilder point : list) {
                if (point.isFinished()) {
                    point.render(data.extent, pointScale, pixelSize, 1);
                }
            }
        }
    }

    /**
     * The selector decides which group draws. The group receives this tile's uniforms, which carry
     * the fade alpha.
     */
    final <P extends RankedItem, T extends GeoObjectLayer<P>>
    void draw(Selector selector,
              int id,
              JobFactory<P, T> factory,
              JobConsumer<P, T> consumer,
              CameraScaling scaling,
              BillboardProgram program) {
        CameraUniforms source = this.uniforms;
        RenderableGroup group = selector.select(this);
        group.draw(id, factory, consumer, scaling, program, source, 1);
    }

    /**
     * Returns 0 while no data is loaded, so any stored tile with a positive key counts as newer in
     * the manager's load.
     */
    @Override
    public final long getKey() {
        RouteRenderData data = this.renderData;
        return data != null ? data.timestamp : 0;
    }

    final boolean hasRenderData() {
        return this.renderData != null;
    }

    /**
     * A tile missing from the collector's buckets reports empty. A tile that is not pending in
     * bucketKeys is skipped unless the callback's owner is enabled. Otherwise the tile is removed
     * from the pending set and gets a group built from its bucket, or an empty group when the
     * bucket entry is null.
     */
    final void attachTo(TiledObjectCollector collector, StateHolder.Callback callback) {
        TileId id = this.tileId;
        if (!collector.buckets.containsKey(id)) {
            callback.onEmpty();
            return;
        }

        if (!collector.bucketKeys.contains(id) && !callback.owner.enabled) {
            return;
        }

        collector.bucketKeys.remove(id);

        RenderableGroup group;
        TiledObjectCollector.Bucket bucket = collector.buckets.get(id);
        if (bucket != null) {
            DrawableSetLayer style = collector.renderStyle;
            IconStyleCache params = collector.renderParams;
            group = RenderableGroup.createWithJunctions(id,
                    bucket.objects,
                    params,
                    bucket.routeItems,
                    style);
        } else {
            group = RenderableGroup.empty();
        }
        callback.onChange(group);
    }

    /**
     * Releases any previous data first. It then attaches layers to their programs and creates
     * buffers before storing the data, so draw calls never see half-prepared data. Only the first
     * data set on a tile starts the 0.5 fade-in.
     */
    public final RouteRenderData setRenderData(RouteRenderData data) {
        boolean firstUpdate = !this.hasRenderData();

        this.clearRenderData();

        for (ElementLayer layer : data.elementLayers) {
            layer.attach(data.style);
        }

        data.position.attach(data.labels);
        data.pois.resetAll();

        TextLayout[] lines = data.lines;
        for (TextLayout layer : lines) {
            layer.createBuffers();
        }

        ColoredMeshBuilder[] points = data.points;
        for (ColoredMeshBuilder point : points) {
            point.createBuffers();
        }

        this.renderData = data;
        this.states.setCurrent(data.pois);
        this.dirty = false;

        // Newly loaded tiles fade in.
        if (firstUpdate) {
            this.zoomAnimation = new com.welrira.easing.CurveAnimation();
            this.zoomAnimation.start(com.welrira.easing.ClampCurve.getInstance(),
                    0.5);
        }
        return this.renderData;
    }

    /**
     * With no data it only resets the current group to empty.
     */
    final void clearRenderData() {
        RouteRenderData data = this.renderData;
        if (data != null) {
            for (ElementLayer layer : data.elementLayers) {
                layer.release();
            }
            data.position.release();
            data.pois.releaseAll();

            ColoredMeshBuilder[] points = data.points;
            for (ColoredMeshBuilder point : points) {
                point.releaseBuffers();
            }

            TextLayout[] lines = data.lines;
            for (TextLayout layer : lines) {
                layer.releaseBuffers();
            }
        }
        this.renderData = null;
        this.states.setCurrent(RenderableGroup.empty());
    }

    /**
     * advance returning false marks the fade as finished; its last value is still applied before
     * the animation is dropped. Labels and points are advanced and given fresh uniforms, then
     * re-sorted each frame by their own ordering.
     */
    public final void update(Camera camera, double interpolation, boolean leftMode) {
        this.leftMode = leftMode;

        float fade = 1;
        if (this.zoomAnimation != null) {
            boolean complete = !this.zoomAnimation.advance(interpolation);
            fade = (float) this.zoomAnimation.value;
            if (complete) {
                this.zoomAnimation = null;
            }
        }
        this.uniforms.alpha = fade;

        UniformState uniforms = this.uniforms;
        TileId id = this.tileId;
        double latitude = id.getLatitude();
        double longitude = id.getLongitude();
        float[] sortKey = this.sortKey;
        uniforms.updateCamera(latitude, longitude, camera);
        // Must follow updateCamera so the sort key reflects this frame's matrix.
        System.arraycopy(uniforms.matrix, 12, sortKey, 0, 4);

        RouteRenderData data = this.renderData;
        if (data != null) {
            CameraUniforms source = data.source;

            TextLayout[] lines = data.lines;
            for (TextLayout layer : lines) {
                layer.advance(interpolation);
                layer.apply(source);
            }
            Arrays.sort(lines);

            ColoredMeshBuilder[] points = data.points;
            for (ColoredMeshBuilder point : points) {
                point.advance(interpolation);
                point.apply(source);
            }
            Arrays.sort(points);
        }

        this.states.right.update(interpolation, this.uniforms);
        this.activeGroup().update(interpolation, this.uniforms);
    }

    /**
     * Arguments are swapped, so larger values sort first: slot 2 decides, then slot 1, then slot
     * 0. For example, a tile with slot 2 = 5 sorts before one with 3.
     */
    public final int compareWith(TileBuffer that) {
        float[] sortKey = this.sortKey;
        float[] thatSortKey = that.sortKey;

        int diff = Float.compare(thatSortKey[2], sortKey[2]);
        if (diff == 0) {
            diff = Float.compare(thatSortKey[1], sortKey[1]);
        }
        if (diff == 0) {
            diff = Float.compare(thatSortKey[0], sortKey[0]);
        }
        return diff;
    }

    /**
     * Picks which of a tile's groups draw renders.
     */
    interface Selector {
        RenderableGroup select(TileBuffer tile);
    }

    static final Selector STATE_SELECTOR = new Selector() {
        @Override
        public final RenderableGroup select(TileBuffer tile) {
            return tile.activeGroup();
        }
    };

    static final Selector RIGHT_SELECTOR = new Selector() {
        @Override
        public final RenderableGroup select(TileBuffer tile) {
            return tile.states.right;
        }
    };
}
