/*
 * Gathers everything needed to draw one map tile: shared shader programs from the render context,
 * the tile's camera uniforms, and per-layer drawables built from the tile's map layers. create is
 * the only way in. It turns line labels, point labels, icons, areas and two element sets into
 * drawables placed relative to the tile corner, and the layers' timestamp becomes the key.
 */
package com.welrira.opengl;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.Keyed;
import com.welrira.datamodel.geometry.MapLayers;
import com.welrira.datamodel.geometry.NamedItem;
import com.welrira.datamodel.maps.compact.TileId;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Rendering data prepared for a single map tile.
 */
public final class RouteRenderData implements Keyed {

	public final AlphaProgram style;

	public final OffsetShaderProgram labels;

	final BillboardProgram extent;

	final CameraUniforms source;

	public final AreaLayer position;
	public final ElementLayer[] elementLayers;

	public final TextLayout[] lines;
	public final ColoredMeshBuilder[] points;
	public final RenderableGroup pois;

	final long timestamp;

	private RouteRenderData(CameraUniforms source, long timestamp, RenderContext context, TextLayout[] lines, ColoredMeshBuilder[] points, RenderableGroup pois, AreaLayer position, ElementLayer... elementLayers) {
		this.source = source;
		this.style = context.alphaProgram;
		this.labels = context.offsetShaderProgram;
		this.extent = context.billboardProgram;
		this.position = position;
		this.elementLayers = elementLayers;
		this.lines = lines;
		this.points = points;
		this.pois = pois;
		this.timestamp = timestamp;
	}

	public static RouteRenderData create(TileBuffer components, MapLayers layers, RenderContext renderContext, FontAtlas lineFont, FontAtlas pointFont, IconStyleCache iconStyleCache, StyleProvider pointProvider) {
		TileId tile = components.tileId;
		// Argument order matters here. Lines, points and icons come first, then the area layer,
		// and then the primary and secondary element layers fill the varargs array in that order.
		return new RouteRenderData(components.uniforms, layers.getTimestamp(), renderContext,
				buildLines(tile, layers.getLineLabels(), lineFont, pointProvider),
				buildPoints(tile, layers.getPointLabels(), pointFont, pointProvider),
				RenderableGroup.create(tile, layers.getIconItems(), iconStyleCache),
				new AreaLayer(layers.getAreaData()),
				new ElementLayer(layers.getPrimaryElements()),
				new ElementLayer(layers.getSecondaryElements()));
	}

	private static ColoredMeshBuilder[] buildPoints(TileId tile, Collection<NamedItem> labels, FontAtlas fontAtlas, StyleProvider provider) {
		final FixedPointLocation origin = tile.getCorner();
		ColoredMeshBuilder[] result = new ColoredMeshBuilder[labels.size()];
		int i = 0;
		Map<String, LayerPair> loadedResources = new HashMap<String, LayerPair>();
		// Labels that share a name reuse one text layout and mesh, built the first time that name
		// is seen. A tile with ten labels under two names therefore builds only two layouts, while
		// each label still gets its own drawable at its own position.
		for (NamedItem item : labels) {
			// Only type 4 is accepted here; any other type aborts the whole tile with
			// IllegalArgumentException.
			if (item.getType() != 4) {
				throw new IllegalArgumentException();
			}

			String name = item.getName();
			LayerPair resource = loadedResources.get(name);
			if (resource == null) {
				TextMesh layout = ColoredMeshBuilder.createTextLayout(item, fontAtlas, provider);
				resource = new LayerPair(layout, ColoredMeshBuilder.buildMesh(layout, provider));
				loadedResources.put(name, resource);
			}

			result[i++] = new ColoredMeshBuilder(item, origin, resource.style, resource.painter);
		}
		return result;
	}

	private static TextLayout[] buildLines(TileId tile, Collection<NamedItem> labels, FontAtlas fontAtlas, StyleProvider provider) {
		final FixedPointLocation origin = tile.getCorner();
		TextLayout[] result = new TextLayout[labels.size()];
		int i = 0;
		Map<String, TextMesh> loadedResources = new HashMap<String, TextMesh>();
		// Types 1 and 2 keep separate caches, so a name that appears under both types is laid out
		// twice, once per type, instead of sharing one mesh.
		Map<String, TextMesh> loadedResourcesNextFont = new HashMap<String, TextMesh>();
		for (NamedItem item : labels) {
			Map<String, TextMesh> source;
			switch (item.getType()) {
				case 1:
					source = loadedResources;
					break;
				case 2:
					source = loadedResourcesNextFont;
					break;
				case 4:
					throw new IllegalArgumentException();
				default:
					throw new IllegalArgumentException();
			}
			String name = item.getName();
			TextMesh resource = source.get(name);
			if (resource == null) {
				resource = TextLayout.createLayout(item, fontAtlas, provider);
				source.put(name, resource);
			}
			// Result slots follow the collection's iteration order, so the array length always
			// equals the label count.
			result[i++] = new TextLayout(item, origin, resource);
		}
		return result;
	}

	@Override
	public final long getKey() {
		return timestamp;
	}

	private static final class LayerPair {
		final TextMesh style;
		final MeshBuilder<?> painter;

		LayerPair(TextMesh style, MeshBuilder<?> painter) {
			this.style = style;
			this.painter = painter;
		}
	}
}
