package com.welrira.opengl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.SparseArray;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.MathUtils;
import com.welrira.animation.AnimatedValue;
import com.welrira.animation.Animation;
import com.welrira.easing.ClampCurve;
import com.welrira.animation.ComposedCurve;
import com.welrira.easing.CurvePair;
import com.welrira.easing.ExponentialCurve;
import com.welrira.easing.LinearCurve;
import com.welrira.animation.PositionAnimation;
import com.welrira.easing.ReversedCurve;
import com.welrira.configuration.DebugFlags;
import com.welrira.crash.CrashReporterProvider;
import com.welrira.datamodel.CoordinatePoint;
import com.welrira.datamodel.FixedPoint2;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.KeyFilter;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.compact.ColorIndexer;
import com.welrira.datamodel.maps.compact.ColorLevel;
import com.welrira.datamodel.maps.compact.ColorPair;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.datamodel.maps.compact.TileLayer;
import com.welrira.datamodel.geometry.ItemFactory;
import com.welrira.datamodel.geometry.MapLayers;
import com.welrira.datamodel.render.geometry.MapLayersBuilder;
import com.welrira.datamodel.render.geometry.RouteWaypoint;
import com.welrira.datamodel.geometry.ScaledModel;
import com.welrira.datamodel.geometry.ToggleableSource;
import com.welrira.datamodel.render.geometry.WaypointPlacement;
import com.welrira.geo.Degrees;
import com.welrira.model.IdPredicate;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.HashObject;
import com.welrira.net.protocol.objects.WarningListContainer;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.opengl.api.HazeRenderer;
import com.welrira.opengl.api.RectLayout;
import com.welrira.opengl.api.RenderBatch;
import com.welrira.opengl.api.RouteView;
import com.welrira.opengl.overlays.ShapeShader;
import com.welrira.opengl.overlays.ViewBounds;
import com.welrira.Orange.R;
import com.welrira.services.MapDataSource;
import com.welrira.services.WorkIndicator;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.map.MapViewModeProvider;
import com.welrira.services.navigation.RouteAlternatives;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteSection;
import com.welrira.services.navigation.SectionMarker;
import com.welrira.ui.ArrowIconResolver;
import com.welrira.ui.measure.Measurable;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.graphics.DrawableSource;
import com.welrira.ui.graphics.icons.IconStore;
import com.welrira.ui.mapview.renderer.CameraFocus;
import com.welrira.ui.navigator.listeners.MapNavigatorView;
import com.welrira.utils.GeoUtils;
import com.welrira.utils.IntSortedSet;
import com.welrira.utils.RectGeometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class MapRenderer extends TileBufferManager implements GLSurfaceView.Renderer, ColorIndexer, MapRenderer2 {
	private static final int MAX_VISIBLE_ITEMS = DebugFlags.debugMode ? -1 : 5;
	private final RectLayout shapeRenderer;
	public RouteView mapScene;
	private final Resources resources;
	private final Camera camera;
	private final ViewBounds viewBounds = new ViewFrustum();
	private final ToggleableSource mapDataCache;
	private final AlternativeRouteOverlay routeAlternativesOverlay;
	private final MapNavigatorView navigatorListener;
	private final RouteSupport routeSupport;
	private final RenderSettings settings;
	private final TextureCacheManager assetLoader;
	private final IconStore iconCache;
	private final IdPredicate model;
	private final CrossWaypointRenderer routeOverlay;
	private final MapDataSource mapDataProvider;
	private final HeadingCalculator locationState;
	private IndicatorLayer workIndicator;
	private final MapIconCollector drawLists;
	private RenderBatch waypointLayer;
	private final RenderCallbacks mapHost;
	private final RenderContext renderState;
	private final FpsCounter frameTimer;
	private final PooledRouteList tileSet;
	private final PooledRouteList previousTileSet;
	private long lastFrameTime;
	private final CameraScaling projectionHelper;
	private final CameraTileFrustum cameraState;
	private final EglConfig renderSettings;
	private float aspectRatio;
	private List<HazeRenderer> visibleOverlays;
	private final ArrowIconResolver colorScheme;
	private final CameraTracker cameraAnimator;
	private final CameraZoom glState;
	private ShieldAtlasBuilder shieldGlyphs;
	private CloudBubbleStyle shieldOutline;
	private Texture roadsBordersTexture;
	private Texture roadsTexture;
	private Texture routeTexture;
	private FontAtlas labelFont;
	private FontAtlas shieldFont;
	private FontAtlas shieldTypefaceFont;
	private IconStyleCache iconRenderer;
	private DrawableSetLayer drawableRenderer;

	private RingRenderer locationMarker;
	private PointOrderSymbols waypointMarkers;
	private boolean trafficEnabled;
	private boolean daytime;
	private boolean navigating;
	private boolean drawAlternates;
	private HazeLayout labelLayout;
	private int focusKey;

	public MapRenderer(
		Context context,
		IconStore iconStore,
		IdPredicate idPredicate,
		ToggleableSource toggleSource,
		MapDataSource dataSource,
		EglConfig eglConfig,
		Camera camera1,
		boolean daytimeFlag,
		boolean drawAlternatesFlag,
		RenderCallbacks callbacks,
		ArrowIconResolver arrowResolver,
		float lineWidth,
		MapNavigatorView navigatorView,
		MapViewModeProvider viewModeProvider,
		CrashReporterProvider crashProvider,
		Measurable measurable
	) {
		super(callbacks);
		aspectRatio = measurable.getWidth() / measurable.getHeight();
		resources = context.getResources();
		renderSettings = eglConfig;
		camera = camera1;
		daytime = daytimeFlag;
		drawAlternates = drawAlternatesFlag;
		mapHost = callbacks;
		mapDataProvider = dataSource;
		mapDataCache = new ScaledModel(toggleSource) {
			@Override
			public final ColorLevel getColorLevel(int level) {
				return trafficEnabled ? super.getColorLevel(level) : null;
			}
		};
		lastFrameTime = SystemClock.elapsedRealtime();
		cameraState = new CameraTileFrustum();
		renderState = new RenderContext();
		routeSupport = new RouteSupport(toggleSource, arrowResolver, renderState);
		previousTileSet = new PooledRouteList();
		tileSet = new PooledRouteList();
		iconCache = iconStore;
		model = idPredicate;
		locationState = new HeadingCalculator();
		cameraAnimator = new CameraTracker();
		frameTimer = new FpsCounter();
		projectionHelper = new CameraScaling();
		glState = new CameraZoom();
		colorScheme = arrowResolver;
		drawLists = new MapIconCollector();
		settings = new RenderSettings(lineWidth);
		assetLoader = new TextureCacheManager(context, measurable);
		routeOverlay = new CrossWaypointRenderer(arrowResolver);
		routeAlternativesOverlay = new AlternativeRouteOverlay(arrowResolver);
		waypointLayer = new HazeItemDrawer();
		shapeRenderer = new HazeLabelLayout(glState);
		VectorMath vector = new VectorMath();
		DistanceCalculator calculator = new DistanceCalculator();
		SphericalDistance distance = new SphericalDistance();
		GeometricalCalculationsUtils utils = new GeometricalCalculationsUtils(vector, calculator, distance);
		RouteDataLoader loader = new RouteDataLoader(utils);
		ElementClusterProvider clusters = new ElementClusterProvider(utils, loader, new SphericalDistance());
		RectGeometry geometry = new RectGeometry();
		ConvexViewport viewport = new ConvexViewport(utils);
		labelLayout = new HazeLayout(geometry, viewport);
		HazeVariantAssigner assigner = new HazeVariantAssigner();
		mapScene = new RouteHazeCollector(
			labelLayout,
			assigner,
			callbacks,
			clusters,
			resources,
			navigatorView,
			shapeRenderer,
			viewModeProvider,
			crashProvider,
			ClientEventLogger.getInstance()
		);
		navigatorListener = navigatorView;
	}

	@Override
	public final int indexOf(ColorPair colorPair) {
		return (daytime ? colorPair.dayColor() : colorPair.nightColor()) | 0xff000000;
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		long now = SystemClock.elapsedRealtime();
		// Delta is in seconds and clamped at zero so a clock step backwards cannot run animations
		// in reverse.
		double delta = Math.max(0.0, (now - lastFrameTime) / 1000.0);
		lastFrameTime = now;
		CameraTracker animator = cameraAnimator;
		Camera cameraOrig = camera;
		boolean navigating = this.navigating;
		HeadingCalculator state = locationState;
		if (animator.cameraBearing.animation.isRunning()) {
			cameraOrig.setBearing(animator.cameraBearing.advance(delta));
		}
		boolean positionAnimationRunning = animator.cameraCenter.animation.isRunning();
		if (positionAnimationRunning) {
			PositionAnimation animationHolder = animator.cameraCenter;
			animationHolder.animation.advance(delta);
			CurvePair anim = animationHolder.curves;
			double animationValue = animationHolder.animation.value;
			cameraOrig.setCenter(new CoordinatePoint(anim.x.apply(animationValue), anim.y.apply(animationValue)));
		}
		long passedTime = SystemClock.elapsedRealtime() - animator.lastFixTime;
		// After 2000 ms without a fix the marker snaps back to the last real fix, so
		// dead-reckoning cannot drift for long.
		if (animator.lastFix != null && passedTime > 2000L) {
			state.setPosition(animator.lastFix, animator.heading);
		}
		if (animator.predictedPosition != null) {
			boolean move = state.position == null;
			if (animator.markerBearing.animation.isRunning()) {
				animator.heading = animator.markerBearing.advance(delta);
				move = true;
			}
			// The per-frame step blends from the correction offset toward the measured velocity as
			// blendTime rises; both are in degrees per second of frame time.
			double moveX = MathUtils.interpolate(animator.offsetLatitude, animator.velocityLatitude, animator.blendTime) * delta;
			double moveY = MathUtils.interpolate(animator.offsetLongitude, animator.velocityLongitude, animator.blendTime) * delta;
			// blendTime is capped at 0.75, so the blend never reaches pure velocity;
			// updatePosition resets it to 0 on each fix.
			animator.blendTime = Math.min(0.75, animator.blendTime + delta);
			if (Math.hypot(moveX, moveY) > 0.0) {
				animator.predictedPosition = new CoordinatePoint(animator.predictedPosition.getLatitude() + moveX, moveY + animator.predictedPosition.getLongitude());
				move = true;
			}
			if (move) {
				// While a center animation runs the camera is left to it, so the predicted
				// position does not fight the animated recenter.
				if (navigating && !positionAnimationRunning) {
					cameraOrig.setCenter(animator.predictedPosition);
				}
				state.setPosition(animator.predictedPosition, animator.heading);
			}
		}
		camera.animate(delta);
		cameraState.update(camera);
		viewBounds.update(camera);
		Camera cameraCopy = new Camera(camera);
		ViewBounds boundsCopy = viewBounds.snapshot();
		mapScene.setCamera(cameraCopy);
		mapScene.setViewBounds(boundsCopy);
		navigatorListener.onCameraChanged(cameraCopy);
		Bounds mapBounds = cameraState.bounds;
		byte tileLevel = mapDataProvider.levelFor(cameraState.scale, mapBounds);
		KeyFilter keyFilter = mapDataProvider.getMap();
		MapIconCollector collector = drawLists;
		collector.primaryIcons.clear();
		collector.secondaryIcons.clear();
		collector.distantIcons.clear();
		collector.routeMarkers.clear();
		collector.drawables.clear();
		waypointMarkers.visibleWaypoints.clear();
		previousTileSet.setLevel(tileLevel);
		byte baseLevel = tileSet.level;
		// The current level is kept only if it is at most two above the requested one and its data
		// exists; otherwise the set jumps to the requested level.
		tileSet.setLevel(baseLevel <= tileLevel + 2 && mapDataProvider.getEntry(baseLevel) != null ? baseLevel : tileLevel);
		RouteSupport support = routeSupport;
		WarningListContainer first = mapDataProvider.getFirstResult();
		WarningListContainer second = mapDataProvider.getSecondResult();
		boolean traffic = trafficEnabled;
		TrafficLayer trafficLayer = support.trafficLayer;
		if (!support.hasRoute()) {
			first = null;
		}
		// Both snapshots are compared before either is overwritten, so a change in one alone still
		// triggers a single rebuild.
		boolean changed = TrafficLayer.changed(trafficLayer.first, first) || TrafficLayer.changed(trafficLayer.second, second);
		trafficLayer.first = first;
		trafficLayer.second = second;
		if (changed) {
			trafficLayer.rebuild(traffic);
		}
		if (changed) {
			support.trafficLayer.invalidate();
		}
		loadTiles(mapDataProvider, mapBounds, tileSet);
		TileLayer entries = mapDataProvider.getEntry(tileLevel);
		// With differing levels both sets are loaded and scheduled, and whichever has more ready
		// tiles is drawn, so the map does not blank while the new level loads.
		if (tileSet.level == previousTileSet.level) {
			scheduleTiles(entries, keyFilter, tileSet, routeOverlay, routeAlternativesOverlay);
		} else {
			loadTiles(mapDataProvider, mapBounds, previousTileSet);
			scheduleTiles(entries, keyFilter, previousTileSet, routeOverlay, routeAlternativesOverlay);
			// On equal ready counts the requested level wins, because the copy from
			// previousTileSet runs on a tie.
			if (tileSet.readyCount() <= previousTileSet.readyCount()) {
				PooledRouteList target = tileSet;
				PooledRouteList source = previousTileSet;
				target.clear();
				for (int i = 0; i < source.count; i++) {
					target.add(source.get(i));
				}
				target.level = source.level;
			}
		}
		IndicatorLayer indicator = workIndicator;
		WorkIndicator.WorkType type;
		if (loadingTiles) {
			type = WorkIndicator.WorkType.OPENING_MAP;
		} else {
			type = WorkIndicator.WorkType.NONE;
		}
		indicator.loading = type != WorkIndicator.WorkType.NONE;
		if (indicator.loading) {
			indicator.loadingType = type;
		}
		PooledRouteList tiles = tileSet;
		Camera tileCamera = camera;
		boolean onTop = routeOverlay.drawsOnTop();
		for (int i = 0; i < tiles.count; i++) {
			tiles.get(i).update(tileCamera, delta, onTop);
		}
		RouteSupport support1 = routeSupport;
		PooledRouteList tiles1 = tileSet;
		boolean daytime = this.daytime;
		IconStyleCache icons = iconRenderer;
		DrawableSetLayer drawables = drawableRenderer;
		RenderCallbacks host = mapHost;
		RouteStyles styles = support1.styles;
		// LIVE wins over ALTER, and ALTER applies only when no main route is set.
		RouteSupport.RouteTextureDrawMode mode = support1.liveRoutes != null ? RouteSupport.RouteTextureDrawMode.LIVE
				: support1.route == null && support1.alternativesId != null ? RouteSupport.RouteTextureDrawMode.ALTER
				: RouteSupport.RouteTextureDrawMode.ROUTE;
		switch (mode) {
			case ROUTE:
				styles.animate(delta, daytime, false);
				break;
			case ALTER:
				styles.animate(delta, daytime, true);
				break;
			case LIVE:
				for (Map.Entry<HashObject, StyleAnimator> tempLive : styles.animators.entrySet()) {
					// The selected live route animates as the primary style; every other live
					// route animates as an alternative.
					if (styles.selected != null && styles.selected.equals(tempLive.getKey())) {
						styles.animators.get(styles.selected).animate(delta, daytime, false);
						continue;
					}
					tempLive.getValue().animate(delta, daytime, true);
				}
				break;
			default:
				break;
		}
		ScaleCache scaleCache = support1.scaleCache;
		byte level = tiles1.level;
		int scaleColor;
		if (!scaleCache.enabled) {
			scaleColor = 0;
		} else {
			// Encoded widths are cached per level, so a later setScale call must clear
			// colorsByLevel for the change to show.
			int key = scaleCache.colorsByLevel.indexOfKey(level);
			if (key < 0) {
				// The scale is clamped to [0, maxScale] before encoding, so out-of-range values
				// cannot overflow the packed color.
				scaleColor = RouteVertexFormat.encode(scaleCache.maxScale, MathUtils.clamp(scaleCache.scale, 0.0F, scaleCache.maxScale), level);
				scaleCache.colorsByLevel.put(level, scaleColor);
			} else {
				scaleColor = scaleCache.colorsByLevel.valueAt(key);
			}
		}
		int tileCount = tiles1.count;
		for (int i = 0; i < tileCount; i++) {
			RouteBufferSet tile = tiles1.getRouteData(i);
			ShaderParams params = tile.owner.params;
			params.lineWidth = RouteVertexFormat.decodeWidth(scaleColor);
			params.lineOffset = RouteVertexFormat.decodeOffset(scaleColor);
			tile.visibleRoutes = RouteBufferSet.flatten(tile.collect(RouteBufferSet.indexRoutes(support1.routeOrder, new HashMap())));
			support1.routeLayer.update(tile, delta, host, icons, drawables);
			support1.trafficLayer.update(tile, delta, host, icons, drawables);
		}
		visibleOverlays = mapScene.collect(routeSupport);
		IntSortedSet retrievedItems = collectVisibleItems(camera.getDistance());
		drawLists.routeMarkers.visibleIds = retrievedItems;
		RenderSettings labels = settings;
		PooledRouteList labelTiles = tileSet;
		Camera labelCamera = camera;
		CameraTileFrustum frustum = cameraState;
		// baseLevel is the level before this frame's switch, so this is true whenever the tile set
		// moved to another level.
		boolean levelChanged = labelTiles.level != baseLevel;
		if (levelChanged) {
			labels.relayoutTimer.reset();
		}
		labels.labelCulling.cull(labelTiles, frustum);
		labels.shieldCulling.cull(labelTiles, frustum);
		// Labels are laid out again at most every 2000 ms while navigating and 1000 ms otherwise,
		// besides on level changes.
		if (levelChanged || labels.relayoutTimer.elapsed(navigating ? 2000L : 1000L)) {
			// While navigating the layout camera is shifted by the margin as a fraction of the
			// viewport height.
			labels.layoutCamera.update(labelCamera, 0.0F, navigating ? labels.margin / labelCamera.viewport.height : 0.0F, 0.0F, 0.0F);
			labels.labelLayout.layout(labelTiles, labels.layoutCamera);
			labels.shieldLayout.layout(labelTiles, labels.layoutCamera);
		}
		HeadingCalculator headingCalculator = locationState;
		ViewFrustum visibleArea = cameraState;
		FixedPoint2 realPosition = headingCalculator.position;
		headingCalculator.setVisible(realPosition != null && visibleArea.contains(realPosition));
		locationState.tick(delta);
		IndicatorLayer indicatorLayer = workIndicator;
		Camera indicatorCamera = camera;
		indicatorLayer.fogSprite.update(indicatorCamera);
		indicatorLayer.sprite.update(indicatorCamera);
		indicatorLayer.fade.advance(delta);
		if (!indicatorLayer.busy && !indicatorLayer.loading) {
			indicatorLayer.fade.fadeOut();
		} else {
			indicatorLayer.fade.fadeIn();
		}
		drawLayers();
		FpsCounter fpsCounter = frameTimer;
		long frameTime = SystemClock.elapsedRealtime() - fpsCounter.lastFrame;
		// The frame sleeps only for what is left of the minimum frame time; an interrupt just ends
		// the sleep early.
		long sleepTime = fpsCounter.minFrameTime - frameTime;
		if (sleepTime > 0L) {
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException ignored) {
			}
		}
		long now3 = SystemClock.elapsedRealtime();
		// Ring buffer of frame times: the slot being overwritten is subtracted from the running
		// total before the new time goes in.
		fpsCounter.totalTime -= (long) fpsCounter.frameTimes[fpsCounter.cursor];
		fpsCounter.totalTime += (long) (fpsCounter.frameTimes[fpsCounter.cursor] = (int) (now3 - fpsCounter.lastFrame));
		fpsCounter.lastFrame = now3;
		fpsCounter.count = Math.min(fpsCounter.count + 1, fpsCounter.frameTimes.length);
		// The cursor wraps at count, not at the array length, so while the buffer fills it stays
		// on the newest slot.
		fpsCounter.cursor = (fpsCounter.cursor + 1) % fpsCounter.count;
		fpsCounter.fps = fpsCounter.count * 1000.0F / fpsCounter.totalTime;
	}

	/**
	 * Returns an empty set when the camera is farther than 2000, and null when MAX_VISIBLE_ITEMS
	 * is not positive.
	 */
	private IntSortedSet collectVisibleItems(double allowedDistance) {
		IntSortedSet retrievedItems = null;
		if (allowedDistance > 2000.0) {
			retrievedItems = new IntSortedSet();
		} else if (MAX_VISIBLE_ITEMS > 0) {
			retrievedItems = new IntSortedSet();
			RouteSection section = routeSupport.route;
			if (section != null && focusKey != -1) {
				SparseArray<SectionMarker> map = section.markers;

				// index of the last marker whose key does not exceed the focus key
				int key = focusKey;
				// Binary search over the marker keys, which SparseArray keeps ascending.
				int iStart = 0, iEnd = map.size() - 1, iResult = -1;
				while (iStart <= iEnd) {
					int iPos = (iStart + iEnd) >>> 1;
					int iAt = map.keyAt(iPos);
					if (iAt <= key) {
						if (iPos < map.size() - 1 && map.keyAt(iPos + 1) <= key) {
							iStart = iPos + 1;
						} else {
							iResult = iPos;
							break;
						}
					} else if (iAt > key) {
						iEnd = iPos - 1;
					} else {
						iResult = iPos;
						break;
					}
				}
				// When every key is above focusKey nothing is found and the loop below starts at
				// index 0.
				if (iResult == -1) {
					iResult = iStart - 1;
				}

				for (int i = Math.max(0, iResult); i < map.size(); i++) {
					SectionMarker marker = map.valueAt(i);
					retrievedItems.add(marker.itemId);
					// Collection stops once the set holds MAX_VISIBLE_ITEMS ids; duplicate ids do
					// not count toward this.
					if (retrievedItems.values.length == MAX_VISIBLE_ITEMS) {
						break;
					}
				}
			}
		}
		return retrievedItems;
	}

	private void drawLayers() {
		// Depth testing is off, so layers stack purely by draw order: background, roads, routes,
		// route icons, sky, shields, labels, overlays, shapes, markers, indicator.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		int background = indexOf(mapDataCache.getBackgroundColors());
		GLES20.glClearColor(
			((background >> 16) & 0xFF) / 255f,
			((background >> 8) & 0xFF) / 255f,
			(background & 0xFF) / 255f,
			1.0f
		);
		GlErrorChecker.checkGlError("glClearColor");
		// with coverage multisampling the coverage buffer bit (0x8000) is cleared as well
		GLES20.glClear(renderSettings.coverageMultisampling ? 49408 : 16640);
		GlErrorChecker.checkGlError("glClear");
		int count = tileSet.count;
		for (int i = 0; i < count; i++) {
			tileSet.get(i).drawBackground();
		}
		// Road borders are drawn only within a camera distance of 5000 and when the data source
		// shows them.
		if (!(camera.getDistance() > 5000.0) && mapDataCache.showsRoadBorders()) {
			roadsBordersTexture.bind();
		} else {
			roadsTexture.bind();
		}
		for (int i = 0; i < count; i++) {
			tileSet.get(i).drawRoads();
		}
		byte tileLevel = tileSet.level;
		routeTexture.bind();
		RouteSupport support2 = routeSupport;
		PooledRouteList tileSet2 = tileSet;
		int tileNo = tileSet2.count;
		// routeOrder sets the draw order; selectRoute moves the chosen id last so it is drawn over
		// the others.
		for (HashObject id : support2.routeOrder) {
			RouteShaderProgram.Uniforms uniforms = support2.styles.animators.get(id).uniforms;
			for (int i = 0; i < tileNo; i++) {
				RouteBufferSet tile = tileSet2.getRouteData(i);
				BatchedLayer data = tile.getRoute(id).batch;
				if (data != null) {
					UniformBinder glParams = tile.owner.params;
					RouteShaderProgram glShader = support2.shaders.routeProgram;
					glShader.use();
					glParams.bindMatrix(glShader.matrixHandle, -1);
					glParams.bindPosition(glShader.vertexHandle, glShader.normalHandle);
					GLES20.glUniform1f(glShader.widthHandle, uniforms.width);
					GlErrorChecker.checkGlError("glUniform1f");
					GLES20.glUniform1f(glShader.dashScaleHandle, uniforms.dashed ? 2.0F : 1.0F);
					GlErrorChecker.checkGlError("glUniform1f");
					GLES20.glUniform1f(glShader.dashOffsetHandle, uniforms.dashed ? -1.0F : 0.0F);
					GlErrorChecker.checkGlError("glUniform1f");
					GLES20.glUniform3fv(glShader.colorHandle, 1, uniforms.color, 0);
					GlErrorChecker.checkGlError("glUniform3fv");
					data.lines.draw();
				}
			}
		}
		// Icon pixel scale is computed for distance 2500 here and for 6000 before the distant
		// icons.
		projectionHelper.update(camera, 2500);
		float iconScale = projectionHelper.pixelScale * projectionHelper.density;
		float iconWidth = (float) (iconScale * camera.getUnitsPerPixelX());
		float iconHeight = (float) (iconScale * camera.getUnitsPerPixelY());
		boolean iconsVisible = routeOverlay.iconsVisible;
		boolean onTop = routeOverlay.drawsOnTop();
		RouteSupport support = routeSupport;
		PooledRouteList routeTiles = tileSet;
		PointOrderSymbols symbols = waypointMarkers;
		IconShader routeIconShader = support.shaders.iconProgram;
		routeIconShader.use();
		int routeTileCount = routeTiles.count;
		for (HashObject id : support.routeOrder) {
			float styleScale = support.styles.getIconScale(id);
			boolean isMainRoute = support.route != null && support.route.token.equals(id);
			for (int i = 0; i < routeTileCount; i++) {
				RouteBufferSet tile = routeTiles.getRouteData(i);
				BatchedLayer data = tile.getRoute(id).batch;
				if (data != null) {
					ScaledTransform transform = tile.owner.params;
					if (data.points.length > 0) {
						routeIconShader.setTransform(transform);
						WaypointPlacement[] placements = data.points;
						float rotationScale = transform.scale * styleScale;
						IconMesh lastIcon = null;
						float width = 0.0F;
						float height = 0.0F;
						symbols.texture.bind();
						for (WaypointPlacement placement : placements) {
							RouteWaypoint waypoint = placement.waypoint;
							// Waypoints without a label draw no icon here, but main-route ones
							// still join visibleWaypoints so they can be picked.
							boolean empty = waypoint.getLabel().isEmpty();
							IconMesh icon;
							if (empty) {
								icon = symbols.plainIcon;
							} else {
								icon = symbols.labeledIcon;
							}
							if (!empty) {
								if (lastIcon != icon) {
									int size = icon.size;
									width = size * iconWidth;
									height = iconHeight * size;
									icon.vertices.bind();
									routeIconShader.quad.enable();
								} else {
									icon = lastIcon;
								}
								routeIconShader.draw(placement.x, placement.y, width, height, rotationScale, 1.0F, 0.0F);
								icon.draw();
								lastIcon = icon;
							}
							if (isMainRoute) {
								symbols.visibleWaypoints.add(waypoint);
							}
						}
						if (lastIcon != null) {
							routeIconShader.quad.disable();
							lastIcon.vertices.unbind();
						}
					}
				}
			}
		}
		IndicatorLayer sky = workIndicator;
		Camera skyCamera = camera;
		boolean day = daytime;
		float horizon = skyCamera.horizonPosition;
		// The sky and fog are drawn only when the horizon is below the top of the view; 1.0 means
		// no sky is visible.
		if (horizon < 1.0F) {
			float skyWidth = 2.0F * skyCamera.viewport.aspectRatio();
			if (sky.clouds != null) {
				sky.sprite.setPosition(0.0F, horizon);
				sky.sprite.setSize(skyWidth, 1.0F);
				// 4 × bearing / π scrolls the cloud texture through four repeats per full turn.
				sky.sprite.setRotation((float) (4.0 * skyCamera.getBearing() / 3.141592653589793));
				sky.sprite.alpha = 1.0F;
				sky.spriteShader.apply(sky.sprite);
				sky.cloudTexture.bind();
				IndicatorLayer.Clouds clouds = sky.clouds;
				(day ? clouds.day : clouds.night).draw();
			}
			sky.fogSprite.setPosition(0.0F, horizon);
			sky.fogSprite.setSize(skyWidth, 0.3F);
			sky.fogShader.apply(sky.fogSprite);
			(day ? sky.dayFog : sky.nightFog).draw();
		}
		LabelShader labelShader = renderState.labelShader;
		labelShader.use();
		labelShader.setCamera(camera);
		// Shields always use the night flag; only labels follow the real daytime state.
		labelShader.setDaytime(false);
		shieldFont.bind();
		float shieldScale = shieldFont.getScale();
		for (int i = 0; i < count; i++) {
			tileSet.get(i).drawShields(shieldScale, projectionHelper);
		}
		labelShader.setDaytime(daytime);
		labelFont.bind();
		float labelScale = labelFont.getScale();
		for (int i = 0; i < count; i++) {
			tileSet.get(i).drawLabels(labelScale, projectionHelper);
		}
		labelShader.setDaytime(false);
		// With on-top overlays the base pass still draws primary icons and drawables, and the top
		// pass later draws them again over the routes.
		if (iconsVisible || onTop) {
			TileBuffer.Pass pass = TileBuffer.BASE_PASS;
			drawOverlay(pass, drawLists.primaryIcons, 1.0F);
			drawOverlayAll(pass);
			if (!onTop) {
				routeSupport.drawIcons(tileSet, drawableRenderer.iconSize, projectionHelper, drawLists.drawables);
				if (!routeSupport.hasRoute()) {
					drawOverlay(pass, drawLists.secondaryIcons, 0.65F);
				}
			}
		}
		if (drawAlternates) {
			IconSet markers = drawLists.routeMarkers;
			IconAtlas atlas = iconRenderer.getAtlas(markers.style, daytime);
			int size = (int) (atlas.getIconSize() * aspectRatio);
			atlas.bind();
			routeSupport.drawIcons(tileSet, size, projectionHelper, markers);
		}
		if (iconsVisible && !onTop) {
			IconSet secondary = drawLists.secondaryIcons;
			IconAtlas atlas = iconRenderer.getAtlas(secondary.style, daytime);
			int size = (int) (0.65F * atlas.getIconSize() * aspectRatio);
			atlas.bind();
			routeSupport.drawIcons(tileSet, size, projectionHelper, secondary, RouteDataBuffers.Level.OVERLAYS);
		}
		if (iconsVisible && !onTop) {
			projectionHelper.update(camera, 6000);
			IconSet distant = drawLists.distantIcons;
			IconAtlas atlas = iconRenderer.getAtlas(distant.style, daytime);
			int size = atlas.getIconSize();
			atlas.bind();
			routeSupport.drawIcons(tileSet, size, projectionHelper, distant);
		}
		if (onTop) {
			TileBuffer.Pass pass = TileBuffer.TOP_PASS;
			drawOverlayAll(pass);
			drawOverlay(pass, drawLists.primaryIcons, 1.0F);
		}
		glState.update(camera);
		glState.scale = shieldTypefaceFont.getScale();
		ShapeShader shapeShader = renderState.shapeShader;
		shapeShader.use();
		shapeShader.setCamera(camera);
		shapeShader.enable();
		shieldTypefaceFont.bind();
		if (!visibleOverlays.isEmpty()) {
			waypointLayer.draw(tileLevel, visibleOverlays, shapeShader, camera, glState);
		}
		IconShader iconShader = renderState.iconShader;
		iconShader.use();
		RouteWaypoint destination = locationState.destination;
		// The destination pin is drawn on its own only when overlay icons are hidden, since
		// otherwise the overlay shows it.
		if (!iconsVisible && destination != null) {
			PointOrderSymbols markers = waypointMarkers;
			Camera destinationCamera = camera;
			float bearing = locationState.getBearing();
			GeoLocation location = destination.getLocation();
			// Positions are taken relative to the containing tile's origin so small float offsets
			// keep their precision far from the origin.
			TileId destinationTile = TileId.containing(tileLevel, FixedPoint2.from(location));
			double tileLatitude = destinationTile.originLatitude();
			double tileLongitude = destinationTile.originLongitude();
			float destinationX = (float) (location.getLongitude() - tileLongitude);
			float destinationY = (float) (location.getLatitude() - tileLatitude);
			int size = markers.plainIcon.size;
			markers.visibleWaypoints.add(destination);
			markers.transform.update(tileLatitude, tileLongitude, destinationCamera);
			iconShader.setTransform(markers.transform);
			markers.texture.bind();
			markers.plainIcon.vertices.bind();
			iconShader.quad.enable();
			iconShader.draw(destinationX, destinationY, size * iconWidth, iconHeight * size, bearing, 1.0F, 0.0F);
			markers.plainIcon.draw();
			iconShader.quad.disable();
			markers.plainIcon.vertices.unbind();
		}
		RouteSection activeRoute = routeSupport.route;
		int transportMode;
		if (activeRoute != null) {
			transportMode = activeRoute.getTransportMode();
		} else {
			// With no route, mode 1 is assumed, which halves the marker size.
			transportMode = 1;
		}
		float markerScale = (transportMode == 1 ? 0.5F : 1.0F) * (1.0F + camera.markerScale);
		RingRenderer marker = locationMarker;
		Camera markerCamera = camera;
		float markerWidth = iconWidth * markerScale;
		float markerHeight = iconHeight * markerScale;
		FixedPoint2 markerPosition = marker.state.position;
		if (markerPosition != null) {
			TileId markerTile = TileId.containing(tileLevel, markerPosition);
			double originLatitude = markerTile.originLatitude();
			double originLongitude = markerTile.originLongitude();
			float offsetX = (float) (markerPosition.getLongitude() - originLongitude);
			float offsetY = (float) (markerPosition.getLatitude() - originLatitude);
			marker.transform.update(originLatitude, originLongitude, markerCamera);
			iconShader.setTransform(marker.transform);
			float rotation = marker.state.getBearing();
			float accuracy = marker.state.accuracy;
			float alpha;
			// NaN accuracy draws the marker fully opaque; zero or negative accuracy hides it;
			// positive accuracy draws the circle and fades the marker.
			if (!Float.isNaN(accuracy)) {
				if (accuracy > 0.0F) {
					// fade goes from 0 at 50 m to 1 at 100 m, e.g. 75 m gives 0.5 and alpha 0.5.
					float fade = MathUtils.clamp((accuracy - 50.0F) / 50.0F, 0.0F, 1.0F);
					float diameter = 2.0F * accuracy;
					marker.precisionTexture.bind();
					// The circle's diameter is 2 × accuracy, turned into view units by the camera
					// scales.
					iconShader.draw(offsetX, offsetY, (float) (diameter / markerCamera.horizontalScale), (float) (diameter / markerCamera.verticalScale), rotation, 1.0F, 0.0F);
					marker.precisionIcon.vertices.bind();
					iconShader.quad.enable();
					marker.precisionIcon.draw();
					// the marker fades out smoothly as the accuracy circle grows
					alpha = 1.0F - (3.0F - fade * 2.0F) * (fade * fade);
				} else {
					alpha = 0.0F;
				}
			} else {
				alpha = 1.0F;
			}
			if (marker.state.destination != null) {
				marker.directionTexture.bind();
				int size = marker.directionIcon.size;
				// 0.7853982 is π/4, added to the destination bearing to rotate the direction ring
				// texture.
				iconShader.draw(offsetX, offsetY, markerWidth * size, markerHeight * size, rotation, 1.0F, marker.state.destinationBearing + 0.7853982F);
				marker.directionIcon.vertices.bind();
				iconShader.quad.enable();
				marker.directionIcon.draw();
			}
			IconMesh icon = marker.icons.get(transportMode);
			int size = icon.size;
			marker.iconTexture.bind();
			iconShader.draw(offsetX, offsetY, markerWidth * size, markerHeight * size, rotation, alpha, marker.state.rotation);
			icon.vertices.bind();
			iconShader.quad.enable();
			icon.draw();
			iconShader.quad.disable();
			icon.vertices.unbind();
		}
		IndicatorLayer indicator = workIndicator;
		Camera indicatorCamera = camera;
		if (indicator.center != null) {
			IconMesh indicatorIcon = indicator.indicatorIcons.get(indicator.busyType != WorkIndicator.WorkType.NONE ? indicator.busyType : indicator.loadingType);
			// The icon size in pixels is turned into a fraction of the viewport height, doubled
			// because normalized height spans 2.
			float indicatorSize = indicatorIcon.size * 2.0F / indicatorCamera.viewport.height;
			// A one-second cosine pulse from 0 to 1, scaled by the fade animation's current value.
			float pulse = (float) ((1.0 - Math.cos(SystemClock.elapsedRealtime() / 1000.0 * 6.283185307179586)) / 2.0
					* indicator.fade.animation.value);
			SpriteShader.Sprite sprite = indicator.sprite;
			float centerX = indicator.center.x;
			sprite.setPosition(indicatorCamera.viewport.aspectRatio() * centerX, indicator.center.y);
			indicator.sprite.setSize(indicatorSize, indicatorSize);
			indicator.sprite.alpha = pulse;
			indicator.sprite.setRotation(0.0F);
			indicator.spriteShader.apply(indicator.sprite);
			indicator.indicatorTexture.bind();
			indicatorIcon.vertices.bind();
			indicator.spriteShader.attributes.enable();
			indicatorIcon.draw();
			indicator.spriteShader.attributes.disable();
			indicatorIcon.vertices.unbind();
		}
		// Buffers are unbound last so the next frame, or another GL user, starts with no stray
		// bindings.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

	private void loadTiles(MapDataSource dataSource, Bounds bounds, PooledRouteList tileSet) {
		TileLayer tileLayer = dataSource.getEntry(tileSet.level);
		byte routeTileNo = tileLayer.level;
		for (int index : tileLayer.tilesIn(bounds)) {
			TileId id = new TileId(index, routeTileNo);
			TileBuffer buffer = this.tiles.get(id);
			if (buffer == null) {
				Map<TileId, TileBuffer> tiles = this.tiles;
				buffer = new TileBuffer(id);
				tiles.put(id, buffer);
			}
			tileSet.add(buffer);
		}
		// Sorting keeps draw order stable from frame to frame whatever order tilesIn returns.
		Arrays.sort(tileSet.buffers, 0, tileSet.count);
	}

	private void drawOverlay(
		TileBuffer.Pass pass,
		IconSet scaleImageResources,
		float renderImageSize
	) {
		IconAtlas atlas = iconRenderer.getAtlas(scaleImageResources.style, daytime);
		int scale = (int) (atlas.getIconSize() * renderImageSize * aspectRatio);
		atlas.bind();
		LabelShader shader = renderState.labelShader;
		int tileNo = tileSet.count;
		for (int tileIndex = 0; tileIndex < tileNo; tileIndex++) {
			tileSet
			.get(tileIndex)
			.drawIcons(pass, scale, scaleImageResources, scaleImageResources, projectionHelper, shader);
		}
	}

	private void drawOverlayAll(TileBuffer.Pass pass) {
		DrawableSet holder = drawLists.drawables;
		int drawableScale = drawableRenderer.iconSize;
		drawableRenderer.bind();
		LabelShader shader = renderState.labelShader;
		int tileNo = tileSet.count;
		for (int tileIndex = 0; tileIndex < tileNo; tileIndex++) {
			tileSet
			.get(tileIndex)
			.drawIcons(pass, drawableScale, holder, holder, projectionHelper, shader);
		}
	}

	@Override
	protected final RouteRenderData createTileData(TileLayer tileLayer, TileBuffer tileBuffer, long time) {
		TileId id = tileBuffer.id;
		MapLayers layers;
		try {
			layers =
			MapLayersBuilder.build(
				tileLayer,
				time,
				mapDataCache,
				this,
				id,
				model
			);
		} finally {
			// The tile data is released even if building fails, so a failed build cannot keep the
			// entry held.
			tileLayer.release(id);
		}
		return RouteRenderData.create(
			tileBuffer,
			layers,
			renderState,
			labelFont,
			shieldFont,
			iconRenderer,
			shieldGlyphs
		);
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		camera.setViewport(width, height);
		IndicatorLayer workIndicator = this.workIndicator;
		Camera camera1 = camera;
		if (workIndicator.clouds != null) {
			IndicatorLayer.Clouds layer = workIndicator.clouds;
			layer.night.release();
			layer.day.release();
		}
		// Clouds depend on the aspect ratio, so they are rebuilt on every resize after the old
		// meshes are released.
		workIndicator.clouds = new IndicatorLayer.Clouds(camera1.viewport.aspectRatio());
		IndicatorLayer.Clouds layer = workIndicator.clouds;
		SpriteShader shaderLayer = workIndicator.spriteShader;
		layer.night.attach(shaderLayer);
		layer.day.attach(shaderLayer);
		shapeRenderer.setFont(shieldTypefaceFont);
		mapScene.setFont(shieldTypefaceFont);
		mapScene.setShieldStyle(shieldOutline);
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		renderState.initialize();
		// A new surface has a new GL context, so every tile buffer is dropped and built again.
		clearTiles(false);
		RouteSupport route = this.routeSupport;
		boolean traffic = this.trafficEnabled;
		route.routeLayer.initGl();
		route.routeLayer.rebuild(traffic);
		route.trafficLayer.initGl();
		route.trafficLayer.rebuild(traffic);
		GlFactory raw = assetLoader.getCache("raw");
		roadsTexture =
		new Texture(
			raw,
			"roads_no_borders",
			resources,
			R.raw.roads_no_borders,
			true,
			Texture.Wrap.CLAMP_TO_EDGE,
			Texture.Wrap.REPEAT
		);
		roadsBordersTexture =
		new Texture(
			raw,
			"roads_borders",
			resources,
			R.raw.roads_borders,
			true,
			Texture.Wrap.CLAMP_TO_EDGE,
			Texture.Wrap.REPEAT
		);
		routeTexture =
		new Texture(
			raw,
			"route_default",
			resources,
			R.raw.route_default
		);
		labelFont =
		FontAtlas.create(
			assetLoader,
			resources.getDimension(R.dimen.label_font_size),
			resources.getDimension(R.dimen.label_glow_size)
		);
		shieldGlyphs = new ShieldAtlasBuilder(resources);
		shieldOutline = new CloudBubbleStyle(resources);
		shieldFont =
		FontAtlas.create(
			assetLoader,
			resources.getDimension(R.dimen.shield_font_size),
			shieldGlyphs
		);
		Typeface shieldTypeface = Typeface.createFromAsset(resources.getAssets(), "roboto_medium.ttf");
		shieldTypefaceFont =
		FontAtlas.create(
			assetLoader,
			resources.getDimension(R.dimen.shield_font_size),
			shieldOutline,
			shieldTypeface
		);
		iconRenderer = new IconStyleCache(assetLoader, iconCache);
		workIndicator =
		new IndicatorLayer(
			new DrawableSetLayer(
				assetLoader.getCache("2d"),
				resources.getDrawable(
					com.welrira.Orange.R.drawable.download_indicator_levels
				),
				WorkIndicator.WorkType.ordinals()
			),
			new Texture(
				raw,
				"clouds",
				resources,
				R.raw.clouds,
				true,
				Texture.Wrap.REPEAT,
				Texture.Wrap.REPEAT
			)
		);
		drawableRenderer = new DrawableSetLayer(assetLoader.getCache("drawables"), resources, colorScheme.getDrawableKeys());
		locationMarker =
		new RingRenderer(
			locationState,
			assetLoader.getCache("location"),
			resources,
			colorScheme,
			new Texture(
				raw,
				"direction_ring",
				resources,
				R.raw.direction_ring,
				true
			),
			new Texture(
				raw,
				"precision_ring",
				resources,
				R.raw.precision_ring
			)
		);
		waypointMarkers = new PointOrderSymbols(assetLoader.getCache("waypoint"), resources);
		routeOverlay.setRenderers(drawableRenderer, iconRenderer);
		routeAlternativesOverlay.setRenderers(drawableRenderer, iconRenderer);
		FpsCounter fpsCounter = frameTimer;
		fpsCounter.lastFrame = SystemClock.elapsedRealtime();
		fpsCounter.cursor = 0;
		fpsCounter.count = 0;
		Arrays.fill(fpsCounter.frameTimes, 0);
		frameTimer.setTargetFps(navigating ? 15.0f : 40.0f);
		mapHost.onSurfaceCreated();
		// The prediction is cleared so the next fix starts tracking again rather than resuming
		// from an old point.
		cameraAnimator.predictedPosition = null;
	}

	@Override
	public final void showLocation(GeoLocation location, float bearing) {
		this.reset();
		CameraTracker animation = cameraAnimator;
		Camera camera = this.camera;
		if (!Float.isNaN(bearing)) {
			animation.animateBearing(camera, bearing);
		}
		if (location != null) {
			animation.animateCenter(camera, location);
		}
	}

	@Override
	public final float updatePosition(
		GeoLocation position,
		float speed,
		float velocityThreshold,
		boolean gpsLocation,
		int trackClosestItemHashcode
	) {
		this.setNavigating(gpsLocation, position);
		CameraTracker animator = this.cameraAnimator;
		Camera camera = this.camera;
		long now = SystemClock.elapsedRealtime();
		if (animator.lastFix == null) {
			animator.lastFix = position;
			animator.predictedPosition = position;
			// Here the speed argument is used as a heading in radians; NaN gives a heading of 0.
			animator.heading = Float.isNaN(speed) ? 0.0 : speed;
			animator.lastFixTime = now;
		} else {
			long timePassed = now - animator.lastFixTime;
			double newLatitude = position.getLatitude();
			double newLongitude = position.getLongitude();
			// Distance is in meters; distanceApproximated gives kilometers.
			double distance = FPSphericalProjection.distanceApproximated(position, animator.lastFix) * 1000.0;
			// A jump farther than five times what velocityThreshold allows over the elapsed time
			// counts as a teleport and resets prediction.
			double travelledAtMaxSpeed = 5.0 * (timePassed / 1000.0 * velocityThreshold);
			if (
				timePassed > 2000L ||
				travelledAtMaxSpeed < distance ||
				animator.predictedPosition == null
			) {
				animator.offsetLatitude = 0.0;
				animator.offsetLongitude = 0.0;
				animator.velocityLatitude = 0.0;
				animator.velocityLongitude = 0.0;
				AnimatedValue interpolation = animator.markerBearing;
				if (interpolation.animation.isRunning()) {
					// A running marker bearing animation is finished at once so the jump does not
					// show a swing.
					interpolation.animation.advance(Double.POSITIVE_INFINITY);
				}
				animator.predictedPosition = position;
				if (gpsLocation) {
					animator.animateCenter(camera, position);
				}
			} else {
				animator.velocityLatitude = newLatitude - animator.lastFix.getLatitude();
				animator.velocityLongitude = newLongitude - animator.lastFix.getLongitude();
				animator.offsetLatitude = newLatitude - animator.predictedPosition.getLatitude();
				animator.offsetLongitude = newLongitude - animator.predictedPosition.getLongitude();
				animator.blendTime = 0.0;
				if (gpsLocation && !Float.isNaN(speed)) {
					animator.animateBearing(camera, speed);
				}
				if (Float.isNaN(speed)) {
					if (distance > 0.0) {
						double dx = animator.velocityLatitude * Degrees.longitudeDegreeLength(animator.lastFix.getLatitude());
						// π/2 − atan2 turns the east/north displacement, in meters, into a compass
						// bearing measured clockwise from north.
						animator.setTargetBearing(1.5707963267948966 - Math.atan2(animator.velocityLongitude * Degrees.latitudeDegreeLength(), dx));
					}
				} else {
					animator.setTargetBearing(speed);
				}
			}
			animator.lastFixTime = now;
			animator.lastFix = position;
		}
		focusKey = trackClosestItemHashcode;
		return (float) camera.getBearing();
	}

	@Override
	public final void setAccuracy(float degrees) {
		locationState.accuracy = degrees;
	}

	@Override
	public final void setDestination(Waypoint destinationPos) {
		this.setDestination(destinationPos, true);
	}

	@Override
	public final void setDestination(Waypoint position, boolean warnContact) {
		HeadingCalculator state = locationState;
		state.destination = position != null ? ItemFactory.create(position) : null;
		state.invalidate();
		if (warnContact) {
			CrossWaypointRenderer overlay = routeOverlay;
			if (!GeoUtils.same(overlay.destination, position)) {
				overlay.destination = position;
				overlay.refresh();
			}
		}
	}

	@Override
	public final void setOrigin(Waypoint position) {
		CrossWaypointRenderer overlay = routeOverlay;
		if (!GeoUtils.same(overlay.origin, position)) {
			overlay.origin = position;
			overlay.refresh();
		}
	}

	@Override
	public final void setWaypoints(List<FavoriteLocation> alternatives, FavoriteLocation activeAlternative) {
		CrossWaypointRenderer favoritesOverlay = routeOverlay;
		if (favoritesOverlay.waypoints != null) {
			favoritesOverlay.waypoints.clear();
			favoritesOverlay.waypoints = null;
			favoritesOverlay.activeWaypoint = null;
		}
		if (alternatives != null) {
			favoritesOverlay.waypoints = new ArrayList<>(alternatives);
			favoritesOverlay.activeWaypoint = activeAlternative;
		}
		favoritesOverlay.refresh();
	}

	@Override
	public final void setHighlightedPlace(FavoriteLocation favouriteLocation) {
		routeAlternativesOverlay.setPlaces(favouriteLocation != null ? Collections.singletonList(favouriteLocation) : Collections.<FavoriteLocation>emptyList());
	}

	@Override
	public final void setPlaces(List<FavoriteLocation> destinations) {
		CrossWaypointRenderer overlay = routeOverlay;
		overlay.places.clear();
		if (destinations != null) {
			overlay.places.addAll(destinations);
		}
		overlay.refresh();
	}

	@Override
	public final void setRoute(RouteDefinition mainRoute, RouteAlternatives routesToCompare) {
		RouteSupport route = this.routeSupport;
		boolean traffic = trafficEnabled;
		new StringBuilder("### jestesmy w route support count: ").append(route.routes.size());
		route.clearRoutes();
		route.route = mainRoute;
		List<RouteDefinition> tempLives;
		if (routesToCompare != null) {
			tempLives = routesToCompare.routes;
		} else {
			tempLives = null;
		}
		if (tempLives != null && mainRoute != null) {
			new StringBuilder("setRoute, tempLives size: ").append(tempLives.size());
			new StringBuilder("route token: ").append(mainRoute.id.token);
			List<RouteSection> routeSections = new ArrayList<>();
			for (RouteSection section : tempLives) {
				new StringBuilder("route token: ").append(section.token).append(", live base token: ").append(section.info.baseToken);
				if (mainRoute.id.token.equals(section.info.baseToken)) {
					routeSections.add(section);
				}
			}
			if (!routeSections.isEmpty()) {
				route.liveRoutes = routeSections;
				RouteSupport.releaseAll(route.liveRoutes);
			}
		}
		route.rebuildStyles();
		ClientEventLogger.getInstance().log(LogCategory.ROUTE_HANDLING, "RouteSupport", "setting route=%s with %d alternatives. Total routes count=%d",
			mainRoute, Integer.valueOf(tempLives != null ? tempLives.size() : 0), Integer.valueOf(route.routes.size()));
		route.applyRoutes(mainRoute != null ? mainRoute.getProgress(0) : 0.0f, mainRoute != null ? mainRoute.token : null, traffic);
	}

	@Override
	public final void setAlternatives(RouteAlternatives routes) {
		RouteSupport route = this.routeSupport;
		boolean traffic = trafficEnabled;
		// Alternatives are compared by reference id; re-sending the same id does nothing.
		if (route.alternativesId != routes.id) {
			route.clearRoutes();
			if (!routes.routes.isEmpty()) {
				RouteSupport.releaseAll(route.liveRoutes);
				route.liveRoutes = new ArrayList<>(routes.routes);
			}
			route.alternativesId = routes.id;
			route.refreshAlternatives();
			route.applyRoutes(0.0f, route.styles.selected, traffic);
		}
	}

	@Override
	public final void selectRoute(HashObject id) {
		RouteSupport route = this.routeSupport;
		route.styles.select(id);
		for (int i = 0; i < route.routeOrder.size(); i++) {
			if (route.routeOrder.get(i).equals(id)) {
				// Swapping, not moving, means the previous last route takes the selected one's
				// place in the order.
				Collections.swap(route.routeOrder, i, route.routeOrder.size() - 1);
				break;
			}
		}
		mapScene.selectRoute(id);
	}

	@Override
	public final void release() {
		executor.shutdownNow();
		RouteSupport support2 = this.routeSupport;
		support2.routeLayer.release();
		support2.trafficLayer.release();
		support2.route = null;
		support2.alternativesId = null;
		support2.liveRoutes = null;
	}

	public final void reset() {
		setNavigating(false, null);
		CameraTracker animation = cameraAnimator;
		PositionAnimation interpolation = animation.cameraCenter;
		if (interpolation.animation.isRunning()) {
			interpolation.animation.advance(Double.POSITIVE_INFINITY);
		}
		animation.predictedPosition = null;
		// navigating is already false after setNavigating above, so this block never runs.
		if (navigating) {
			mapScene.setNavigating(false);
			waypointLayer.setNavigating(false);
		}
	}

	private void setNavigating(boolean navigatingFlag, GeoLocation position) {
		boolean changed = (navigating != navigatingFlag);
		navigating = navigatingFlag;
		if (changed) {
			mapScene.setNavigating(navigatingFlag);
			waypointLayer.setNavigating(navigatingFlag);
		}
		if (navigatingFlag && changed && position != null) {
			cameraAnimator.animateCenter(camera, position);
		}
		frameTimer.setTargetFps(navigatingFlag ? 15.0f : 40.0f);
	}

	/**
	 * The forced 0xff000000 means ColorPair alpha is ignored; the clear color in drawLayers always
	 * uses alpha 1.0.
	 */
	@Override
	public final void setDaytime(boolean daytimeFlag) {
		if (daytime != daytimeFlag) {
			daytime = daytimeFlag;
			clearTiles(true);
			RouteSupport support = routeSupport;
			boolean traffic = this.trafficEnabled;
			support.trafficLayer.refresh(traffic);
		}
	}

	@Override
	public final void setTrafficEnabled(boolean traffic) {
		if (trafficEnabled != traffic) {
			trafficEnabled = traffic;
			clearTiles(true);
			routeSupport.routeLayer.refresh(traffic);
		}
	}

	@Override
	public final void toggleOverlayIcons() {
		routeOverlay.iconsVisible = !routeOverlay.iconsVisible;
	}

	@Override
	public final void pick(
		float screenX,
		float screenY,
		PickListener listener
	) {
		List<DrawableSource> pickedDrawables = new ArrayList<>();
		List<DrawableSource> boxes =
			drawLists.collect(
				Collections.unmodifiableCollection(
					this.waypointMarkers.visibleWaypoints
				),
				DrawableKey.forDrawable(
					com.welrira.Orange.R.drawable.waypoint
				)
			);
		GeoLocation globalPosition = camera.screenToGeo(screenX, screenY);
		// The pick radius is one sixth of the camera distance, in kilometers to match
		// distanceApproximated.
		double allowedDistance = camera.getDistance() / 1000.0;
		allowedDistance /= 6.0;
		double shortestDistance = Double.POSITIVE_INFINITY;
		for (DrawableSource box : boxes) {
			double distance = FPSphericalProjection.distanceApproximated(globalPosition, box.getItem().getLocation());
			if (distance < allowedDistance) {
				if (distance < shortestDistance) {
					pickedDrawables.clear();
					pickedDrawables.add(box);
					shortestDistance = distance;
				} else if (distance == shortestDistance) {
					pickedDrawables.add(box);
				}
			}
		}
		listener.onPicked(
			screenX,
			screenY,
			globalPosition,
			pickedDrawables
		);
	}

	@Override
	public final void setRouteScale(float x) {
		routeSupport.scaleCache.setScale(x);
	}

	@Override
	public final void setRouteScalingEnabled(boolean x) {
		routeSupport.scaleCache.enabled = x;
	}

	@Override
	public final void setIndicatorArea(Rect rect) {
		IndicatorLayer workIndicator = this.workIndicator;
		Camera camera = this.camera;
		workIndicator.center =
		camera.viewport != null ?
		new PointF(camera.viewport.normalizeX(rect.exactCenterX()), camera.viewport.normalizeY(rect.exactCenterY())) :
		null;
	}

	@Override
	public final void setWorkType(WorkIndicator.WorkType message) {
		IndicatorLayer workIndicator = this.workIndicator;
		workIndicator.busy = message != WorkIndicator.WorkType.NONE;
		if (workIndicator.busy) {
			workIndicator.busyType = message;
		}
	}

	@Override
	public final void setCameraFocus(CameraFocus cameraFocus) {
		camera.focus = cameraFocus;
	}

	@Override
	public final void animateZoom(float renderDistance) {
		Camera camera = this.camera;
		double planeDistance = Camera.distanceForZoom(renderDistance);
		double oldPlaneDistance = camera.getDistance();
		// No animation is made when the target distance equals the current one, and any running
		// animation is dropped.
		if (planeDistance != oldPlaneDistance) {
			camera.distanceAnimation = new Animation();
			ComposedCurve curve3Init = new ComposedCurve(ClampCurve.getInstance(), ExponentialCurve.getInstance());
			// Zooming in reverses the eased curve so the motion eases the same way in both
			// directions, over 1.0 second.
			ComposedCurve curve3 =
			(oldPlaneDistance < planeDistance) ?
			new ComposedCurve(
				curve3Init,
				new LinearCurve(oldPlaneDistance, planeDistance)
			) :
			new ComposedCurve(
				new ReversedCurve(curve3Init),
				new LinearCurve(
					planeDistance,
					oldPlaneDistance
				)
			);
			camera.distanceAnimation.start(curve3, 1.0);
		} else {
			camera.distanceAnimation = null;
		}
	}

	@Override
	public final void setPinchZoom(boolean pinZoom) {
		camera.pinchZoom = pinZoom;
	}

	@Override
	public final boolean project(float[] matrix, GeoLocation position) {
		return camera.project(matrix, position);
	}
}
