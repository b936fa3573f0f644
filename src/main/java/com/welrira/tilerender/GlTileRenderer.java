/*
 * Draws the visible map tiles with OpenGL. setZoom fetches the tile ids in view, turns them into
 * tile buffers, updates each buffer for the camera and zoom, feeds the list to the scene's render
 * caches, and sorts it with RenderTileComparator. invalidate loads the two road textures and
 * fetches the two fonts. update then walks the sorted list and draws each tile's roads, points and
 * labels with those resources.
 */
package com.welrira.tilerender;

import android.content.Context;
import android.content.res.Resources;

import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.opengl.BillboardProgram;
import com.welrira.opengl.Camera;
import com.welrira.opengl.CameraScaling;
import com.welrira.opengl.CameraTileFrustum;
import com.welrira.opengl.FontAtlas;
import com.welrira.opengl.GlFactory;
import com.welrira.opengl.RenderContext;
import com.welrira.opengl.RenderSettings;
import com.welrira.opengl.TextureCacheManager;
import com.welrira.opengl.Texture;
import com.welrira.opengl.TextureFactory;
import com.welrira.opengl.TileBuffer;
import com.welrira.Orange.R;
import com.welrira.j.contracts.GeometryBuilder;
import com.welrira.j.contracts.SegmentList;
import com.welrira.j.contracts.SegmentSource;
import com.welrira.j.contracts.ShaderHolder;
import com.welrira.j.contracts.ZoomListener;

import java.util.Collections;
import java.util.List;

public final class GlTileRenderer implements ZoomListener
{
	private final Camera camera;
	private final TextureCacheManager resourceLoader;
	private final RenderContext renderPass;
	private final GeometryBuilder tileSource;
	private final SegmentSource tileIdSource;
	private final Resources resources;
	private final CameraTileFrustum gridState;
	private final RenderSettings sceneRenderer;
	private final TextureFactory textureFactory;
	private final RenderTileComparator depthComparator = new RenderTileComparator();
	private final CameraScaling overlayRenderer;
	private final SegmentList frameUpdater;
	private final ShaderHolder fontProvider;

	/**
	 * Replaced on every setZoom call and read by update.
	 */
	private List<TileBuffer> visibleTiles;
	/**
	 * Both road textures are set by invalidate. update binds one of them for each tile, depending
	 * on the camera height.
	 */
	private Texture roadsTexture;
	private Texture roadsBorderTexture;
	private FontAtlas labelFont;
	private FontAtlas shieldFont;

	public GlTileRenderer(GeometryBuilder source, SegmentSource tileIds, SegmentList updater, Camera camera,
		TextureCacheManager loader, Context context, CameraScaling overlay, RenderContext pass,
		RenderSettings scene, CameraTileFrustum state, TextureFactory factory, ShaderHolder font)
	{
		this.tileSource = source;
		this.tileIdSource = tileIds;
		this.frameUpdater = updater;
		this.camera = camera;
		this.resourceLoader = loader;
		this.resources = context.getResources();
		this.overlayRenderer = overlay;
		this.renderPass = pass;
		this.sceneRenderer = scene;
		this.gridState = state;
		this.textureFactory = factory;
		this.fontProvider = font;
	}

	/**
	 * setZoom must run first to fill visibleTiles, and invalidate to load textures and fonts.
	 */
	@Override
	public final void update()
	{
		for (TileBuffer tile : this.visibleTiles)
		{
			tile.prepare();

			// road texture without borders when the camera is high up
			if (this.camera.getHeight() > 5000.0d)
			{
				// Above a height of 5000 the borderless texture is bound, for example at 6000. At
				// exactly 5000 or lower the bordered one is used.
				this.roadsTexture.bind();
			}
			else
			{
				this.roadsBorderTexture.bind();
			}

			tile.prepareLabels();

			CameraScaling camera = this.overlayRenderer; 
			// The overlay scaling is recomputed from the current camera, with 2500, for each tile
			// before that tile's points and labels are drawn.
			camera.update(this.camera, 2500);

			BillboardProgram program = this.renderPass.billboardProgram;
			// The billboard program is set up after prepareLabels, so the points and labels below
			// are drawn with it and with the current camera.
			program.use();
			program.setCamera(this.camera);
			program.setColorTransform(false);

			FontAtlas shield = this.shieldFont;
			shield.bind();
			// Points are drawn with the shieldFont atlas bound and its text height. Labels follow
			// with the labelFont atlas.
			tile.drawPoints(shield.getTextHeight(), camera);

			FontAtlas label = this.labelFont; 
			label.bind();
			tile.drawLabels(label.getTextHeight(), camera);
		}
	}

	@Override
	public final void setZoom(float zoom)
	{
		// Ids come from the segment source on every call, so the list follows whatever that source
		// reports now.
		List<TileId> segments = this.tileIdSource.getSegments();
		this.frameUpdater.getSegmentList();

		this.visibleTiles = this.tileSource.buildGeometries(segments);

		for (TileBuffer tile : this.visibleTiles)
		{
			// Each buffer is updated for the camera and this zoom before the scene caches read the
			// list.
			tile.update(this.camera, zoom, false);
		}

		RenderSettings scene = this.sceneRenderer;
		List<TileBuffer> tiles = this.visibleTiles;
		Camera camera = this.camera;
		CameraTileFrustum state = this.gridState;

		scene.models.renderList(tiles, state);
		scene.labelsCache.renderList(tiles, state);

		// The sprite, texture and light lists are rebuilt only when the scene timer has elapsed.
		// Between ticks they keep their earlier contents.
		if (scene.timer.hasElapsed())
		{
			scene.pointSprites.update(camera, 0.0f, 0.0f, 0.0f, 0.0f);

			scene.textures.renderList(tiles, scene.pointSprites);
			scene.lights.rebuildFromList(tiles, scene.pointSprites);
		}

		// Sorting comes last, after the caches have read the list, and leaves visibleTiles in
		// comparator order for update to draw.
		Collections.sort(this.visibleTiles, this.depthComparator);
	}

	@Override
	public final void invalidate()
	{
		// Both road textures come from the raw texture store with the same CLAMP_TO_EDGE and
		// REPEAT wrap modes.
		GlFactory factory = this.resourceLoader.getTextureStore("raw");
		this.roadsTexture = TextureFactory.createTexture(factory, "roads_no_borders", resources, R.raw.roads_no_borders, Texture.Wrap.CLAMP_TO_EDGE, Texture.Wrap.REPEAT);
		this.roadsBorderTexture = TextureFactory.createTexture(factory, "roads_borders", resources, R.raw.roads_borders, Texture.Wrap.CLAMP_TO_EDGE, Texture.Wrap.REPEAT);

		// The fonts are only fetched here, not created. A holder such as LabelFontHolder has them
		// only after its init has run; before that these fields stay null.
		ShaderHolder provider = this.fontProvider;
		this.labelFont = provider.getBack();
		this.shieldFont = provider.getFront();
	}
}
