/*
 * Renders the map in a GLSurfaceView and is driven by it. Each onDrawFrame advances the camera and
 * position-marker animations, picks the tile set for the current zoom, refreshes route styles and
 * tile buffers, then draws in painter's order: background, roads, route lines, route icons, sky
 * and fog, labels, overlay icons, haze shapes, destination marker, position marker and work
 * indicator. The public setters store route, position and display state in shared helpers such as
 * routeSupport, cameraAnimator, locationState and workIndicator, and the next frame reads it.
 * onSurfaceCreated must run before the first frame because it creates the textures, fonts and
 * layers that the frame code dereferences; onSurfaceChanged then rebuilds the clouds for the new
 * aspect ratio. Tile geometry comes from the build override, which colors it through indexOf.
 */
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
import com.welrira.easing.CurveAnimator;
import com.welrira.easing.CurveAnimation;
import com.welrira.easing.ClampCurve;
import com.welrira.easing.CompositeCurve;
import com.welrira.easing.CurvePair;
import com.welrira.easing.ExponentialCurve;
import com.welrira.easing.LinearCurve;
import com.welrira.easing.AnimationHolder;
import com.welrira.easing.ReversedCurve;
import com.welrira.configuration.DebugFlags;
import com.welrira.crash.CrashReporterProvider;
import com.welrira.datamodel.CoordinatePoint;
import com.welrira.datamodel.FixedPointLocation;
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
import com.welrira.datamodel.geometry.MapLayersFactory;
import com.welrira.datamodel.geometry.LocatedItem;
import com.welrira.datamodel.geometry.ScaledModel;
import com.welrira.datamodel.geometry.ToggleableSource;
import com.welrira.datamodel.geometry.model.LayerItem;
import com.welrira.geo.Degrees;
import com.welrira.model.IdPredicate;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.WarningListContainer;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.opengl.api.HazeRenderer;
import com.welrira.opengl.api.RectLayout;
import com.welrira.opengl.api.RenderBatch;
import com.welrira.opengl.api.RouteView;
import com.welrira.opengl.api.RouteBounds;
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

public final class MapRenderer extends TileBufferManager implements GLSurfaceView.Renderer, ColorIndexer, MapRendererControls {
	/**
	 * In debug mode the value is -1, so the `MAX_VISIBLE_ITEMS > 0` branch of collectVisibleItems
	 * never runs and near zoom yields null. Otherwise at most 5 route-marker indices are
	 * collected.
	 */
	private static final int MAX_VISIBLE_ITEMS = DebugFlags.debugMode ? -1 : 5;
	private final RectLayout shapeRenderer;
	public RouteView mapScene;
	private final Resources resources;
	private final Camera camera;
	/**
	 * Updated from the camera every frame next to cameraState, and only used to hand mapScene a
	 * RouteBounds copy.
	 */
	private final CameraFrustum viewBounds = new CameraFrustum();
	private final ToggleableSource mapDataCache;
	private final ObjectOverlay routeAlternativesOverlay;
	private final MapNavigatorView navigatorListener;
	private final RouteSupport routeSupport;
	private final RenderSettings settings;
	private final TextureCacheManager assetLoader;
	private final IconStore iconCache;
	private final IdPredicate model;
	private final WaypointMarkers routeOverlay;
	private final MapDataSource mapDataProvider;
	private final HeadingCalculator locationState;
	private IndicatorLayer workIndicator;
	private final MapIconCollector drawLists;
	private RenderBatch waypointLayer;
	private final RenderCallbacks mapHost;
	private final RenderContext renderState;
	private final FpsCounter frameTimer;
	/**
	 * The byte initialCapacity of each list is used as its tile level. tileSet is the list that is
	 * drawn. It may stay at an older level while previousTileSet loads the level the data source
	 * asks for.
	 */
	private final PooledRouteList tileSet;
	private final PooledRouteList previousTileSet;
	/**
	 * Elapsed-realtime millis of the previous frame, used to derive the per-frame delta in
	 * seconds.
	 */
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
	/**
	 * Read by the mapDataCache override on every getColorLevel call, so traffic colors only appear
	 * in tiles built while this is true.
	 */
	private boolean trafficEnabled;
	private boolean daytime;
	private boolean navigating;
	private boolean drawAlternates;
	/**
	 * While set, the map turns with the direction of travel.
	 */
	private boolean compass = true;
	private HazeLayout labelLayout;
	/**
	 * Marker key from the last updatePosition call. -1 stops collectVisibleItems from gathering
	 * route markers.
	 */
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
		// Scales overlay and alternate icon sizes in drawOverlay and drawLayers. It is fixed here
		// and not recomputed in onSurfaceChanged.
		aspectRatio = measurable.getWidth() / measurable.getHeight();
		resources = context.getResources();
		renderSettings = eglConfig;
		camera = camera1;
		daytime = daytimeFlag;
		drawAlternates = drawAlternatesFlag;
		mapHost = callbacks;
		mapDataProvider = dataSource;
		// Returns null for every level while traffic is off, so tiles built then carry no traffic
		// coloring. setTrafficEnabled calls clear(true) so tiles get built again under the new
		// setting.
		mapDataCache = new ScaledModel(toggleSource) {
			@Override
			public final ColorLevel getColorLevel(int level) {
				return trafficEnabled ? super.getColorLevel(level) : null;
			}
		};
		// Seeds the frame clock so the first onDrawFrame delta counts from construction instead of
		// from zero.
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
		routeOverlay = new WaypointMarkers(arrowResolver);
		routeAlternativesOverlay = new ObjectOverlay(arrowResolver);
		waypointLayer = new HazeItemDrawer();
		shapeRenderer = new HazeLabelLayout(glState);
		Vector2Ops vector = new Vector2Ops();
		DistanceCalculator calculator = new DistanceCalculator();
		SphericalDistance distance = new SphericalDistance();
		GeometricalCalculationsUtils utils = new GeometricalCalculationsUtils(vector, calculator, distance);
		PathPointCollector loader = new PathPointCollector(utils);
		ClusterProvider clusters = new ClusterProvider(utils, loader, new SphericalDistance());
		RectGeometry geometry = new RectGeometry();
		ViewportVisibilityChecker viewport = new ViewportVisibilityChecker(utils);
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
		// Chooses the day or night color of the pair, then ORs in a full alpha byte so the color
		// is always opaque. For example, 0x00336699 becomes 0xff336699. build passes this object
		// to MapLayersFactory as the color indexer, so tile colors are fixed when the tile is
		// built.
		return (daytime ? colorPair.primaryColor() : colorPair.secondaryColor()) | 0xff000000;
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		long now = SystemClock.elapsedRealtime();
		// Delta is in seconds and never negative. A 16 ms gap gives 0.016.
		double delta = Math.max(0.0, (now - lastFrameTime) / 1000.0);
		lastFrameTime = now;
		CameraTracker animator = cameraAnimator;
		Camera cameraOrig = camera;
		boolean navigating = this.navigating;
		HeadingCalculator state = locationState;
		// Only a running animation writes the bearing, so a bearing set elsewhere is left alone
		// when none is running.
		if (animator.bearingAnimator.animation.isRunning()) {
			cameraOrig.setBearing(animator.bearingAnimator.advance(delta));
		}
		boolean positionAnimationRunning = animator.panAnimation.animation.isRunning();
		if (positionAnimationRunning) {
			AnimationHolder animationHolder = animator.panAnimation;
			animationHolder.animation.advance(delta);
			CurvePair anim = animationHolder.bounds;
			double animationValue = animationHolder.animation.value;
			// The pan animation yields one scalar progress value. The two curves of the CurvePair
			// turn it into latitude and longitude.
			cameraOrig.setCenter(new CoordinatePoint(anim.xAxis.apply(animationValue), anim.yAxis.apply(animationValue)));
		}
		long passedTime = SystemClock.elapsedRealtime() - animator.lastFixTime;
		// Once no fix has arrived for more than 2000 ms, dead reckoning stops. An existing
		// prediction snaps back to the last fix, every offset and velocity is zeroed, and the
		// marker is placed on that fix. This repeats on every frame until a new fix comes in.
		if (animator.lastFix != null && passedTime > 2000L) {
			if (animator.predictedPosition != null) {
				animator.predictedPosition = animator.lastFix;
			}
			animator.offsetLatitude = 0.0;
			animator.offsetLongitude = 0.0;
			animator.velocityLatitude = 0.0;
			animator.velocityLongitude = 0.0;
			state.setTarget(animator.lastFix, animator.heading);
		}
		if (animator.predictedPosition != null) {
			// A marker with no origin yet must be placed even if nothing moves this frame.
			boolean move = state.origin == null;
			if (animator.markerBearing.animation.isRunning()) {
				animator.heading = animator.markerBearing.advance(delta);
				move = true;
			}
			// Each axis step is scaled by delta seconds. blendTime shifts the weight between the
			// offset toward the last fix and the velocity between the last two fixes. It grows by
			// delta and is capped at 0.75, so the offset always keeps some weight.
			double moveX = MathUtils.lerp(animator.offsetLatitude, animator.velocityLatitude, animator.blendTime) * delta;
			double moveY = MathUtils.lerp(animator.offsetLongitude, animator.velocityLongitude, animator.blendTime) * delta;
			animator.blendTime = Math.min(0.75, animator.blendTime + delta);
			// When offsets and velocities are all zero the prediction is left as it is, which
			// avoids building a new point every frame.
			if (Math.hypot(moveX, moveY) > 0.0) {
				animator.predictedPosition = new CoordinatePoint(animator.predictedPosition.getLatitude() + moveX, moveY + animator.predictedPosition.getLongitude());
				move = true;
			}
			if (move) {
				// The camera follows the prediction only while navigating, and not while a pan
				// animation runs, so it does not override that pan.
				if (navigating && !positionAnimationRunning) {
					cameraOrig.setCenter(animator.predictedPosition);
				}
				state.setTarget(animator.predictedPosition, animator.heading);
			}
		}
		camera.animate(delta);
		cameraState.update(camera, 0, 0, 0, 0);
		viewBounds.update(camera, 0, 0, 0, 0);
		// mapScene and the navigator get a new Camera built from camera after this frame's animate
		// and frustum updates.
		Camera cameraCopy = new Camera(camera);
		RouteBounds boundsCopy = viewBounds.copy();
		mapScene.onCameraChanged(cameraCopy);
		mapScene.apply(boundsCopy);
		navigatorListener.setCamera(cameraCopy);
		Bounds mapBounds = cameraState.bounds;
		// The data source maps the frustum's level and bounds to the byte level it can serve. That
		// level is the target for the tile sets below.
		byte tileLevel = mapDataProvider.lookup(cameraState.level, mapBounds);
		KeyFilter keyFilter = mapDataProvider.getMap();
		MapIconCollector collector = drawLists;
		// The per-frame draw lists are emptied here and refilled while drawing. pick therefore
		// reads waypointMarkers.orders as filled by the last drawLayers call.
		collector.warningIcons.clear();
		collector.categoryIcons.clear();
		collector.transportIcons.clear();
		collector.speedLimitIcons.clear();
		collector.labels.clear();
		waypointMarkers.orders.clear();
		// previousTileSet always targets the requested level.
		previousTileSet.setInitialCapacity(tileLevel);
		byte baseLevel = tileSet.initialCapacity;
		// tileSet keeps its old level only if that level is at most 2 above the target and its
		// layer is still available. Otherwise it jumps to the target. For example, base 12 with
		// target 10 keeps 12 (12 <= 12), but target 9 switches at once (12 > 11).
		tileSet.setInitialCapacity(baseLevel <= tileLevel + 2 && mapDataProvider.getEntry(baseLevel) != null ? baseLevel : tileLevel);
		RouteSupport support = routeSupport;
		WarningListContainer first = mapDataProvider.getFirstResult();
		WarningListContainer second = mapDataProvider.getSecondResult();
		boolean traffic = trafficEnabled;
		WarningsCache trafficLayer = support.arrowLayer;
		// Primary warnings are dropped while no route is set, so only the secondary list can show.
		if (!support.hasRoute()) {
			first = null;
		}
		// Both lists are checked before either field is overwritten, so a change to either one
		// triggers a single refresh.
		boolean changed = WarningsCache.differs(trafficLayer.warningsPrimary, first) || WarningsCache.differs(trafficLayer.warningsSecondary, second);
		trafficLayer.warningsPrimary = first;
		trafficLayer.warningsSecondary = second;
		if (changed) {
			trafficLayer.refresh(traffic);
		}
		if (changed) {
			support.arrowLayer.getSegments();
		}
		// loadTiles only appends and sorts, so it relies on setInitialCapacity having prepared the
		// list for the level.
		loadTiles(mapDataProvider, mapBounds, tileSet);
		TileLayer entries = mapDataProvider.getEntry(tileLevel);
		// Same level: only tileSet needs buffers.
		if (tileSet.initialCapacity == previousTileSet.initialCapacity) {
			loadBuffers(entries, keyFilter, tileSet, routeOverlay, routeAlternativesOverlay);
		} else {
			// Levels differ: the target-level set is loaded too. It replaces tileSet, with its
			// tiles and level, once its usage ratio is at least that of tileSet, so the view does
			// not switch to a level that is less ready.
			loadTiles(mapDataProvider, mapBounds, previousTileSet);
			loadBuffers(entries, keyFilter, previousTileSet, routeOverlay, routeAlternativesOverlay);
			if (tileSet.getUsageRatio() <= previousTileSet.getUsageRatio()) {
				PooledRouteList target = tileSet;
				PooledRouteList source = previousTileSet;
				target.clear();
				for (int i = 0; i < source.size; i++) {
					target.add(source.getItem(i));
				}
				target.initialCapacity = source.initialCapacity;
			}
		}
		IndicatorLayer indicator = workIndicator;
		WorkIndicator.WorkType type;
		// busy is inherited from the tile buffer manager. While it is set the indicator shows
		// OPENING_MAP.
		if (busy) {
			type = WorkIndicator.WorkType.OPENING_MAP;
		} else {
			type = WorkIndicator.WorkType.NONE;
		}
		indicator.loading = type != WorkIndicator.WorkType.NONE;
		// loadingType is not reset to NONE, so the last loading icon stays selected while the
		// indicator fades out.
		if (indicator.loading) {
			indicator.loadingType = type;
		}
		PooledRouteList tiles = tileSet;
		Camera tileCamera = camera;
		// True when the route overlay has a route. Each tile update gets this flag, and drawLayers
		// uses it to choose overlay passes.
		boolean onTop = routeOverlay.hasRoute();
		for (int i = 0; i < tiles.size; i++) {
			tiles.getItem(i).update(tileCamera, delta, onTop);
		}
		PooledRouteList routeTiles = tileSet;
		boolean daytime = this.daytime;
		IconStyleCache icons = iconRenderer;
		DrawableSetLayer drawables = drawableRenderer;
		RenderCallbacks host = mapHost;
		StyleRegistry styles = support.colorizer;
		// LIVE wins whenever live routes exist. ALTER applies only when alternatives are shown
		// without a primary route. Everything else is ROUTE.
		RouteSupport.RouteTextureDrawMode mode = support.liveRoutes != null ? RouteSupport.RouteTextureDrawMode.LIVE
				: support.primaryRoute == null && support.alternativesId != null ? RouteSupport.RouteTextureDrawMode.ALTER
				: RouteSupport.RouteTextureDrawMode.ROUTE;
		switch (mode) {
			case ROUTE:
				styles.update(delta, daytime, false);
				break;
			case ALTER:
				styles.update(delta, daytime, true);
				break;
			case LIVE:
				// In LIVE mode the selected token is updated with false and every other animator
				// with true, the same flag ALTER passes for all routes.
				for (Map.Entry<RouteToken, StyleAnimator> tempLive : styles.animators.entrySet()) {
					if (styles.selectedKey != null && styles.selectedKey.equals(tempLive.getKey())) {
						styles.animators.get(styles.selectedKey).update(delta, daytime, false);
						continue;
					}
					tempLive.getValue().update(delta, daytime, true);
				}
				break;
			default:
				break;
		}
		ScaleCache scaleCache = support.routeScale;
		byte level = routeTiles.initialCapacity;
		int scaleColor;
		// With scaling disabled, progress packs as 0 for every tile.
		if (!scaleCache.valid) {
			scaleColor = 0;
		} else {
			// Quantized progress values are cached per level, so a later setScale call must clear
			// the cache for the change to show.
			int key = scaleCache.cache.indexOfKey(level);
			// SparseArray.indexOfKey returns a negative number for a missing level, so each level
			// is quantized only once and then read from the cache.
			if (key < 0) {
				// The progress is clamped to [0, baseScale] before quantizing, so out-of-range
				// values cannot overflow the packed value.
				scaleColor = RouteVertexFormat.quantizeProgress(scaleCache.baseScale, MathUtils.clamp(scaleCache.scale, 0.0F, scaleCache.baseScale), level);
				scaleCache.cache.put(level, scaleColor);
			} else {
				scaleColor = scaleCache.cache.valueAt(key);
			}
		}
		int tileCount = routeTiles.size;
		for (int i = 0; i < tileCount; i++) {
			RouteBufferSet tile = routeTiles.getEntry(i);
			CameraUniforms params = tile.order.uniforms;
			// The packed value is split into two uniforms. Every tile at this level gets the same
			// pair.
			params.progressX = RouteVertexFormat.highBits(scaleColor);
			params.progressY = RouteVertexFormat.lowBits(scaleColor);
			// The buffer map is rebuilt each frame with keys seeded from the trip list and the
			// tile's existing buffers copied in. drawLayers calls getBuffers(id) for every trip id
			// and dereferences the result, so every trip needs an entry here.
			tile.buffers = RouteBufferSet.fillMissing(tile.copyBuffersInto(RouteBufferSet.initKeys(support.trips, new HashMap<RouteToken, RouteDataBuffers>())));
			support.routeLayer.applyUpdate(tile, delta, host, icons, drawables);
			support.arrowLayer.applyUpdate(tile, delta, host, icons, drawables);
		}
		// Must be assigned before drawLayers, which calls isEmpty on it without a null check.
		visibleOverlays = mapScene.getRouteItems(routeSupport);
		// The result limits which speed-limit icons are shown. It can be null when the camera is
		// close and MAX_VISIBLE_ITEMS is not positive.
		IntSortedSet retrievedItems = collectVisibleItems(camera.getDistance());
		drawLists.speedLimitIcons.filter = retrievedItems;
		RenderSettings labels = settings;
		PooledRouteList labelTiles = tileSet;
		Camera labelCamera = camera;
		CameraTileFrustum frustum = cameraState;
		// A level change forces the point-sprite, texture and light rebuild at once and restarts
		// its timer.
		boolean levelChanged = labelTiles.initialCapacity != baseLevel;
		if (levelChanged) {
			labels.timer.reset();
		}
		labels.models.renderRoutes(labelTiles, frustum);
		labels.labelsCache.renderRoutes(labelTiles, frustum);
		// Otherwise the heavier rebuild runs only when the timer allows: every 2000 ms while
		// navigating, 1000 ms otherwise. models and labelsCache are refreshed on every frame.
		if (levelChanged || labels.timer.tryAcquire(navigating ? 2000L : 1000L)) {
			labels.pointSprites.update(labelCamera, 0.0F, navigating ? labels.scale / labelCamera.viewport.viewHeight : 0.0F, 0.0F, 0.0F);
			labels.textures.renderRoutes(labelTiles, labels.pointSprites);
			labels.lights.rebuildFromTree(labelTiles, labels.pointSprites);
		}
		HeadingCalculator headingCalculator = locationState;
		CameraFrustum visibleArea = cameraState;
		FixedPointLocation realPosition = headingCalculator.origin;
		// The position marker is active only when it has an origin inside the tile frustum.
		headingCalculator.setActive(realPosition != null && visibleArea.contains(realPosition));
		locationState.advance(delta);
		IndicatorLayer indicatorLayer = workIndicator;
		Camera indicatorCamera = camera;
		indicatorLayer.fogSprite.updateMvp(indicatorCamera);
		indicatorLayer.sprite.updateMvp(indicatorCamera);
		indicatorLayer.fade.advance(delta);
		// The fade runs backward when the indicator is idle and forward while busy or loading. Its
		// value is the pulse amplitude used in drawLayers.
		if (!indicatorLayer.busy && !indicatorLayer.loading) {
			indicatorLayer.fade.startBackward();
		} else {
			indicatorLayer.fade.startForward();
		}
		drawLayers();
		FpsCounter fpsCounter = frameTimer;
		long frameTime = SystemClock.elapsedRealtime() - fpsCounter.lastTime;
		// Sleeps off what is left of the frame interval, measured from the end of the previous
		// frame, which limits the frame rate to the one set by setFrameRate.
		long sleepTime = fpsCounter.frameInterval - frameTime;
		if (sleepTime > 0L) {
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException ignored) {
			}
		}
		long now3 = SystemClock.elapsedRealtime();
		// history is a ring of frame durations. The slot's old value is subtracted before the new
		// one is written, so totalTime stays the sum of the window.
		fpsCounter.totalTime -= (long) fpsCounter.history[fpsCounter.cursor];
		fpsCounter.totalTime += (long) (fpsCounter.history[fpsCounter.cursor] = (int) (now3 - fpsCounter.lastTime));
		fpsCounter.lastTime = now3;
		fpsCounter.frames = Math.min(fpsCounter.frames + 1, fpsCounter.history.length);
		// The cursor wraps at the frame count, not at the array length, so while the buffer fills
		// it stays on the newest slot.
		fpsCounter.cursor = (fpsCounter.cursor + 1) % fpsCounter.frames;
		// Average rate over the window. For example, 4 frames totalling 100 ms give 40 fps. If
		// totalTime is 0, the float division gives Infinity instead of throwing.
		fpsCounter.frameRate = fpsCounter.frames * 1000.0F / fpsCounter.totalTime;
	}

	/**
	 * Far zoom (distance above 2000) returns an empty set. Near zoom collects route marker indices
	 * starting at the focus marker. With no primary route or focusKey -1 the set stays empty.
	 */
	private IntSortedSet collectVisibleItems(double allowedDistance) {
		IntSortedSet retrievedItems = null;
		if (allowedDistance > 2000.0) {
			retrievedItems = new IntSortedSet();
		} else if (MAX_VISIBLE_ITEMS > 0) {
			retrievedItems = new IntSortedSet();
			RouteSection section = routeSupport.primaryRoute;
			if (section != null && focusKey != -1) {
				SparseArray<SectionMarker> map = section.markers;

				// index of the last marker whose key does not exceed the focus key
				int key = focusKey;
				// Binary search over SparseArray keys, which are kept ascending. For keys 10, 20
				// and 30 with focus 25, position 1 matches because 20 <= 25 and the next key 30 is
				// greater.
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
				// If every key is above the focus (for example focus 5), the search ends with
				// iStart 0. The -1 result is then clamped to 0 below, so collection starts at the
				// first marker.
				if (iResult == -1) {
					iResult = iStart - 1;
				}

				for (int i = Math.max(0, iResult); i < map.size(); i++) {
					SectionMarker marker = map.valueAt(i);
					retrievedItems.add(marker.index);
					// Stops once the set's values array reaches MAX_VISIBLE_ITEMS entries, taking
					// the focus marker and the ones after it.
					if (retrievedItems.values.length == MAX_VISIBLE_ITEMS) {
						break;
					}
				}
			}
		}
		return retrievedItems;
	}

	/**
	 * Draws one frame with depth testing off, so the order of calls alone decides what covers
	 * what. Shaders, textures and buffers are bound right before each pass that needs them.
	 */
	private void drawLayers() {
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		// Alpha is forced to 1 whatever the background color holds, so only the RGB channels are
		// taken.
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
		int count = tileSet.size;
		for (int i = 0; i < count; i++) {
			// Every tile is prepared before the road texture is bound. That texture is the one
			// bound when prepareLabels runs.
			tileSet.getItem(i).prepare();
		}
		// Written as a negated comparison, so a NaN distance also selects the bordered texture.
		if (!(camera.getDistance() > 5000.0) && mapDataCache.showsRoadBorders()) {
			roadsBordersTexture.bind();
		} else {
			roadsTexture.bind();
		}
		for (int i = 0; i < count; i++) {
			tileSet.getItem(i).prepareLabels();
		}
		byte tileLevel = tileSet.initialCapacity;
		routeTexture.bind();
		RouteSupport support = routeSupport;
		PooledRouteList routeLineTiles = tileSet;
		int tileNo = routeLineTiles.size;
		// trips sets the draw order; selectRoute moves the chosen id last so it is drawn over
		// the others.
		for (RouteToken id : support.trips) {
			// Each trip id needs an animator in the colorizer, otherwise this lookup returns null
			// and the loop fails.
			RouteShaderProgram.ShaderParams uniforms = support.colorizer.animators.get(id).params;
			for (int i = 0; i < tileNo; i++) {
				RouteBufferSet tile = routeLineTiles.getEntry(i);
				BatchedLayer data = tile.getBuffers(id).routeBuffers;
				if (data != null) {
					CameraUniforms glParams = tile.order.uniforms;
					RouteShaderProgram glShader = support.context.resources;
					glShader.use();
					glParams.apply(glShader.mvpMatrixLocation, -1);
					glParams.applyProgressAndAlpha(glShader.routeProgressLocation, glShader.alphaScaleLocation);
					// Final route alpha is the route style's alpha times the tile's own alpha.
					GLES20.glUniform1f(glShader.alphaLocation, uniforms.alpha * glParams.alpha);
					GlErrorChecker.checkGlError("glUniform1f");
					glParams.applyScale(glShader.scaleLocation);
					GlErrorChecker.checkGlError("glUniform1f");
					GLES20.glUniform1f(glShader.alphaConstLocation, 0.0F);
					GlErrorChecker.checkGlError("glUniform1f");
					GLES20.glUniform3fv(glShader.colorLocation, 1, uniforms.color, 0);
					GlErrorChecker.checkGlError("glUniform3fv");
					data.owner.draw();
				}
			}
		}
		projectionHelper.update(camera, 2500);
		// Icon size per vertex-count unit comes from the projection helper, and is converted to
		// longitude and latitude extents through the camera's pixel scales.
		float iconScale = projectionHelper.unitScale * projectionHelper.pixelSize;
		float iconWidth = (float) (iconScale * camera.getLonPixelScale());
		float iconHeight = (float) (iconScale * camera.getLatPixelScale());
		boolean iconsVisible = routeOverlay.flagsEnabled;
		boolean onTop = routeOverlay.hasRoute();
		PooledRouteList routeTiles = tileSet;
		PointOrderSymbols symbols = waypointMarkers;
		RotatedTextureProgram routeIconShader = support.context.rotatedTextureProgram;
		routeIconShader.use();
		int routeTileCount = routeTiles.size;
		for (RouteToken id : support.trips) {
			float styleScale = support.colorizer.getAnimationValue(id);
			// Waypoints of the primary route are recorded in orders, so pick can hit them.
			boolean isMainRoute = support.primaryRoute != null && support.primaryRoute.routeInfo.equals(id);
			for (int i = 0; i < routeTileCount; i++) {
				RouteBufferSet tile = routeTiles.getEntry(i);
				BatchedLayer data = tile.getBuffers(id).routeBuffers;
				if (data != null) {
					CameraUniforms transform = tile.order.uniforms;
					if (data.items.length > 0) {
						routeIconShader.applyTo(transform);
						LayerItem[] placements = data.items;
						// Icons of routes that are not selected are shown desaturated.
						float saturation = styleScale;
						VertexBatch lastIcon = null;
						float width = 0.0F;
						float height = 0.0F;
						symbols.symbolProvider.bind();
						for (LayerItem placement : placements) {
							LocatedItem waypoint = placement.waypoint;
							// Only named waypoints are drawn in this loop. Unnamed ones are not
							// drawn but are still recorded for the primary route.
							boolean empty = waypoint.getName() == null || waypoint.getName().isEmpty();
							VertexBatch icon;
							if (empty) {
								icon = symbols.firstOrderIcon;
							} else {
								icon = symbols.secondOrderIcon;
							}
							if (!empty) {
								// Buffers and attributes are bound only when the icon differs from
								// the last one drawn. Since drawn icons are always
								// secondOrderIcon, that happens once per tile.
								if (lastIcon != icon) {
									int size = icon.vertexCount;
									width = size * iconWidth;
									height = iconHeight * size;
									icon.buffer.bindBuffers();
									routeIconShader.attributes.enable();
								} else {
									icon = lastIcon;
								}
								routeIconShader.setUniforms(placement.x, placement.y, width, height, 1.0F, saturation, 0.0F);
								icon.drawTriangles();
								lastIcon = icon;
							}
							if (isMainRoute) {
								symbols.orders.add(waypoint);
							}
						}
						// Unbinding happens only if something was drawn, which matches the bind
						// above.
						if (lastIcon != null) {
							routeIconShader.attributes.disable();
							lastIcon.buffer.unbind();
						}
					}
				}
			}
		}
		IndicatorLayer sky = workIndicator;
		Camera skyCamera = camera;
		boolean day = daytime;
		float horizon = skyCamera.getHorizonPosition();
		// The sky is drawn only when the horizon is below 1. Its width of 2 times the aspect ratio
		// spans the full view width.
		if (horizon < 1.0F) {
			float skyWidth = 2.0F * skyCamera.viewport.getAspectRatio();
			// Clouds exist only after onSurfaceChanged has created them. Fog is drawn without that
			// check.
			if (sky.clouds != null) {
				sky.sprite.setOffset(0.0F, horizon);
				sky.sprite.setScale(skyWidth, 1.0F);
				// Clouds scroll with the bearing at 4/π units per radian. A quarter turn (π/2)
				// shifts them by 2.
				sky.sprite.setOffset((float) (4.0 * skyCamera.getBearing() / 3.141592653589793));
				sky.sprite.alphaValue = 1.0F;
				sky.spriteShader.apply(sky.sprite);
				sky.cloudTexture.bind();
				IndicatorLayer.Clouds clouds = sky.clouds;
				(day ? clouds.day : clouds.night).draw();
			}
			sky.fogSprite.setOffset(0.0F, horizon);
			sky.fogSprite.setScale(skyWidth, 0.3F);
			sky.fogShader.apply(sky.fogSprite);
			(day ? sky.dayFog : sky.nightFog).draw();
		}
		BillboardProgram labelShader = renderState.billboardProgram;
		labelShader.use();
		labelShader.setCamera(camera);
		// Shields are drawn with no color transform. Labels then use the daytime transform, and it
		// is switched off again for the icon passes that follow.
		labelShader.setColorTransform(false);
		shieldFont.bind();
		float shieldScale = shieldFont.getTextHeight();
		for (int i = 0; i < count; i++) {
			tileSet.getItem(i).drawPoints(shieldScale, projectionHelper);
		}
		labelShader.setColorTransform(daytime);
		labelFont.bind();
		float labelScale = labelFont.getTextHeight();
		for (int i = 0; i < count; i++) {
			tileSet.getItem(i).drawLabels(labelScale, projectionHelper);
		}
		labelShader.setColorTransform(false);
		// Overlay icons draw only when flag icons are on or a route is shown. The STATE_SELECTOR
		// pass draws warnings before drawables. With a route on top, the RIGHT_SELECTOR pass below
		// draws them in the opposite order.
		if (iconsVisible || onTop) {
			TileBuffer.Selector pass = TileBuffer.STATE_SELECTOR;
			drawOverlay(pass, drawLists.warningIcons, 1.0F);
			drawOverlayAll(pass);
			if (!onTop) {
				routeSupport.draw(tileSet, drawableRenderer.getIconSize(), projectionHelper, drawLists.labels);
				// Category icons are drawn through drawOverlay only when no route is set.
				if (!routeSupport.hasRoute()) {
					drawOverlay(pass, drawLists.categoryIcons, 0.65F);
				}
			}
		}
		if (drawAlternates) {
			IconKindMatcher markers = drawLists.speedLimitIcons;
			IconStyle atlas = iconRenderer.get(markers.kind, !daytime);
			// Size is atlas size times aspect ratio, cut to an int.
			int size = (int) (atlas.getIconSize() * aspectRatio);
			atlas.bind();
			routeSupport.draw(tileSet, size, projectionHelper, markers);
		}
		if (iconsVisible && !onTop) {
			IconKindMatcher secondary = drawLists.categoryIcons;
			IconStyle atlas = iconRenderer.get(secondary.kind, !daytime);
			// Category icons drawn at 0.65 of atlas size: an atlas size of 32 with aspect 1 gives
			// 20.
			int size = (int) (0.65F * atlas.getIconSize() * aspectRatio);
			atlas.bind();
			routeSupport.draw(tileSet, size, projectionHelper, secondary, RouteDataBuffers.Level.OVERLAYS);
		}
		if (iconsVisible && !onTop) {
			// The projection helper is updated with another value before the transport icons. Its
			// unitScale and pixelSize also affect the haze pass, which receives projectionHelper
			// indirectly through glState only.
			projectionHelper.update(camera, 6000);
			IconKindMatcher distant = drawLists.transportIcons;
			IconStyle atlas = iconRenderer.get(distant.kind, !daytime);
			int size = atlas.getIconSize();
			atlas.bind();
			routeSupport.draw(tileSet, size, projectionHelper, distant);
		}
		if (onTop) {
			TileBuffer.Selector pass = TileBuffer.RIGHT_SELECTOR;
			drawOverlayAll(pass);
			drawOverlay(pass, drawLists.warningIcons, 1.0F);
		}
		glState.update(camera);
		// Haze shapes are sized from the shield typeface's text height.
		glState.zoomLevel = shieldTypefaceFont.getTextHeight();
		HazeProgram shapeShader = renderState.hazeProgram;
		shapeShader.use();
		shapeShader.setCamera(camera);
		shapeShader.show();
		shieldTypefaceFont.bind();
		if (!visibleOverlays.isEmpty()) {
			waypointLayer.render(tileLevel, visibleOverlays, shapeShader, camera, glState);
		}
		RotatedTextureProgram iconShader = renderState.rotatedTextureProgram;
		iconShader.use();
		LocatedItem destination = locationState.target;
		// The destination marker is drawn here only while flag icons are off, and it is added to
		// orders so pick can find it.
		if (!iconsVisible && destination != null) {
			PointOrderSymbols markers = waypointMarkers;
			Camera destinationCamera = camera;
			GeoLocation location = destination.getPoint();
			// Offsets are taken from the destination's tile origin at the current level, and the
			// renderer's camera is set to that same origin, so the shader gets small float
			// offsets.
			TileId destinationTile = TileId.tileOfGeo(tileLevel, FixedPointLocation.fromLocation(location));
			double tileLatitude = destinationTile.getLatitude();
			double tileLongitude = destinationTile.getLongitude();
			float destinationX = (float) (location.getLongitude() - tileLongitude);
			float destinationY = (float) (location.getLatitude() - tileLatitude);
			int size = markers.firstOrderIcon.vertexCount;
			markers.orders.add(destination);
			markers.renderer.updateCamera(tileLatitude, tileLongitude, destinationCamera);
			iconShader.applyTo(markers.renderer);
			markers.symbolProvider.bind();
			markers.firstOrderIcon.buffer.bindBuffers();
			iconShader.attributes.enable();
			iconShader.setUniforms(destinationX, destinationY, size * iconWidth, iconHeight * size, 1.0F, 1.0F, 0.0F);
			markers.firstOrderIcon.drawTriangles();
			iconShader.attributes.disable();
			markers.firstOrderIcon.buffer.unbind();
		}
		RouteSection activeRoute = routeSupport.primaryRoute;
		int transportMode;
		if (activeRoute != null) {
			transportMode = activeRoute.getType();
		} else {
			transportMode = 1;
		}
		// Transport mode 1, which is also the mode with no route, draws the marker at half size.
		// Camera pitch enlarges it: mode 1 with pitchAmount 0.4 gives 0.5 × 1.4 = 0.7.
		float markerScale = (transportMode == 1 ? 0.5F : 1.0F) * (1.0F + camera.pitchAmount);
		RingRenderer marker = locationMarker;
		Camera markerCamera = camera;
		float markerWidth = iconWidth * markerScale;
		float markerHeight = iconHeight * markerScale;
		FixedPointLocation markerPosition = marker.heading.origin;
		if (markerPosition != null) {
			TileId markerTile = TileId.tileOfGeo(tileLevel, markerPosition);
			double originLatitude = markerTile.getLatitude();
			double originLongitude = markerTile.getLongitude();
			float offsetX = (float) (markerPosition.getLongitude() - originLongitude);
			float offsetY = (float) (markerPosition.getLatitude() - originLatitude);
			marker.uniforms.updateCamera(originLatitude, originLongitude, markerCamera);
			iconShader.applyTo(marker.uniforms);
			float rotation = marker.heading.distance;
			float accuracy = marker.heading.accuracy;
			float alpha;
			// NaN accuracy draws the marker fully opaque. An accuracy of 0 or less draws it fully
			// transparent and skips the precision ring.
			if (!Float.isNaN(accuracy)) {
				if (accuracy > 0.0F) {
					// fade runs from 0 at accuracy 50 to 1 at accuracy 100. At 75, fade 0.5 gives
					// alpha 1 − 2 × 0.25 = 0.5. At 40 alpha is 1, and at 100 or more it is 0.
					float fade = MathUtils.clamp((accuracy - 50.0F) / 50.0F, 0.0F, 1.0F);
					float diameter = 2.0F * accuracy;
					marker.precisionTexture.bind();
					// The ring diameter of 2 × accuracy is divided by the camera's per-degree
					// meter sizes, turning it into longitude and latitude extents.
					iconShader.setUniforms(offsetX, offsetY, (float) (diameter / markerCamera.lonMeters), (float) (diameter / markerCamera.latitudeMeters), 1.0F, 1.0F, 0.0F);
					marker.precisionRing.buffer.bindBuffers();
					iconShader.attributes.enable();
					marker.precisionRing.drawTriangles();
					// the marker fades out smoothly as the accuracy circle grows
					alpha = 1.0F - (3.0F - fade * 2.0F) * (fade * fade);
				} else {
					alpha = 0.0F;
				}
			} else {
				alpha = 1.0F;
			}
			// The direction ring is shown only while a destination target exists. It is turned by
			// heading plus π/4.
			if (marker.heading.target != null) {
				marker.directionTexture.bind();
				int size = marker.directionRing.vertexCount;
				iconShader.setUniforms(offsetX, offsetY, markerWidth * size, markerHeight * size, 1.0F, 1.0F, marker.heading.heading + 0.7853982F);
				marker.directionRing.buffer.bindBuffers();
				iconShader.attributes.enable();
				marker.directionRing.drawTriangles();
			}
			// The position icon is taken per transport mode, so batches needs an entry for every
			// mode a route can report.
			VertexBatch icon = marker.batches.get(transportMode);
			int size = icon.vertexCount;
			marker.layer.bind();
			iconShader.setUniforms(offsetX, offsetY, markerWidth * size, markerHeight * size, alpha, 1.0F, rotation);
			icon.buffer.bindBuffers();
			iconShader.attributes.enable();
			icon.drawTriangles();
			iconShader.attributes.disable();
			icon.buffer.unbind();
		}
		IndicatorLayer indicator = workIndicator;
		Camera indicatorCamera = camera;
		if (indicator.center != null) {
			// A busy state takes priority over the loading state when choosing the icon.
			VertexBatch indicatorIcon = indicator.indicatorIcons.get(indicator.busyType != WorkIndicator.WorkType.NONE ? indicator.busyType : indicator.loadingType);
			// 2 / viewHeight turns pixels into normalized device units, which span 2 across the
			// view height.
			float indicatorSize = indicatorIcon.vertexCount * 2.0F / indicatorCamera.viewport.viewHeight;
			// (1 − cos 2πt) / 2 pulses from 0 to 1 once per second. At t = 0.5 s it peaks at 1,
			// and it is scaled by the fade value.
			float pulse = (float) ((1.0 - Math.cos(SystemClock.elapsedRealtime() / 1000.0 * 6.283185307179586)) / 2.0
					* indicator.fade.animation.value);
			HazeShader.HazeUniforms sprite = indicator.sprite;
			float centerX = indicator.center.x;
			// The stored x is multiplied by the aspect ratio here, since setIndicatorArea stores
			// it without that factor.
			sprite.setOffset(indicatorCamera.viewport.getAspectRatio() * centerX, indicator.center.y);
			indicator.sprite.setScale(indicatorSize, indicatorSize);
			indicator.sprite.alphaValue = pulse;
			indicator.sprite.setOffset(0.0F);
			indicator.spriteShader.apply(indicator.sprite);
			indicator.indicatorTexture.bind();
			indicatorIcon.buffer.bindBuffers();
			indicator.spriteShader.programHandle.enable();
			indicatorIcon.drawTriangles();
			indicator.spriteShader.programHandle.disable();
			indicatorIcon.buffer.unbind();
		}
		// Leaves no array or element buffer bound when the frame ends.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

	/**
	 * Appends the tiles that cover the bounds at the list's level. Tile buffers are shared across
	 * frames through the inherited buffers map: the same TileId always resolves to the same
	 * TileBuffer, and missing ones are created on first use.
	 */
	private void loadTiles(MapDataSource dataSource, Bounds bounds, PooledRouteList tileSet) {
		TileLayer tileLayer = dataSource.getEntry(tileSet.initialCapacity);
		// The tile level comes from the layer that was looked up, not from the list.
		byte routeTileNo = tileLayer.level;
		for (int index : tileLayer.tileIdsFor(bounds)) {
			TileId id = new TileId(index, routeTileNo);
			TileBuffer buffer = this.buffers.get(id);
			if (buffer == null) {
				Map<TileId, TileBuffer> tiles = this.buffers;
				buffer = new TileBuffer(id);
				tiles.put(id, buffer);
			}
			tileSet.add(buffer);
		}
		// Sorting keeps draw order stable from frame to frame whatever order tileIdsFor returns.
		Arrays.sort(tileSet.entries, 0, tileSet.size);
	}

	private void drawOverlay(
		TileBuffer.Selector pass,
		IconKindMatcher scaleImageResources,
		float renderImageSize
	) {
		IconStyle atlas = iconRenderer.get(scaleImageResources.kind, !daytime);
		// Size is atlas size times the given factor times the aspect ratio, cut to an int. For
		// example, 32 × 1.0 × 1.0 gives 32.
		int scale = (int) (atlas.getIconSize() * renderImageSize * aspectRatio);
		atlas.bind();
		BillboardProgram shader = renderState.billboardProgram;
		int tileNo = tileSet.size;
		for (int tileIndex = 0; tileIndex < tileNo; tileIndex++) {
			tileSet
			.getItem(tileIndex)
			.draw(pass, scale, scaleImageResources, scaleImageResources, projectionHelper, shader);
		}
	}

	/**
	 * Draws the drawable set for every tile in the given pass. The label holder serves as both
	 * matcher arguments, as the icon matcher does in drawOverlay.
	 */
	private void drawOverlayAll(TileBuffer.Selector pass) {
		JunctionCollectionAccessor holder = drawLists.labels;
		int drawableScale = drawableRenderer.getIconSize();
		drawableRenderer.bind();
		BillboardProgram shader = renderState.billboardProgram;
		int tileNo = tileSet.size;
		for (int tileIndex = 0; tileIndex < tileNo; tileIndex++) {
			tileSet
			.getItem(tileIndex)
			.draw(pass, drawableScale, holder, holder, projectionHelper, shader);
		}
	}

	@Override
	protected final RouteRenderData build(TileLayer tileLayer, TileBuffer tileBuffer, long time) {
		TileId id = tileBuffer.tileId;
		MapLayers layers;
		try {
			layers =
			MapLayersFactory.create(
				tileLayer,
				time,
				mapDataCache,
				this,
				id,
				model
			);
		} finally {
			tileLayer.removeTile(id);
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
		workIndicator.clouds = new IndicatorLayer.Clouds(camera1.viewport.getAspectRatio());
		IndicatorLayer.Clouds layer = workIndicator.clouds;
		HazeShader shaderLayer = workIndicator.spriteShader;
		layer.night.attach(shaderLayer);
		layer.day.attach(shaderLayer);
		shapeRenderer.attach(shieldTypefaceFont);
		mapScene.attach(shieldTypefaceFont);
		mapScene.update(shieldOutline);
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		renderState.initialize();
		clear(false);
		RouteSupport route = this.routeSupport;
		boolean traffic = this.trafficEnabled;
		route.routeLayer.getRouteIds();
		route.routeLayer.refresh(traffic);
		route.arrowLayer.getRouteIds();
		route.arrowLayer.refresh(traffic);
		GlFactory raw = assetLoader.getTextureStore("raw");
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
		FontAtlas.createLatin(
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
		FontAtlas.createWithTypeface(
			assetLoader,
			resources.getDimension(R.dimen.shield_font_size),
			shieldOutline,
			shieldTypeface
		);
		iconRenderer = new IconStyleCache(assetLoader, iconCache);
		workIndicator =
		new IndicatorLayer(
			new DrawableSetLayer(
				assetLoader.getTextureStore("2d"),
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
		drawableRenderer = new DrawableSetLayer(assetLoader.getTextureStore("drawables"), resources, colorScheme.getStyles());
		locationMarker =
		new RingRenderer(
			locationState,
			assetLoader.getTextureStore("location"),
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
		waypointMarkers = new PointOrderSymbols(assetLoader.getTextureStore("waypoint"), resources);
		routeOverlay.attach(drawableRenderer, iconRenderer);
		routeAlternativesOverlay.attach(drawableRenderer, iconRenderer);
		FpsCounter fpsCounter = frameTimer;
		// Restarts FPS measurement so the first frame on the new surface is not timed against the
		// old one.
		fpsCounter.lastTime = SystemClock.elapsedRealtime();
		fpsCounter.cursor = 0;
		fpsCounter.frames = 0;
		Arrays.fill(fpsCounter.history, 0);
		frameTimer.setFrameRate(navigating ? 15.0f : 40.0f);
		mapHost.onSurfaceReady();
		// With no prediction, the next updatePosition takes its reset branch and snaps the marker
		// to the fix.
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
			animation.animatePan(camera, location);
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
		// The first fix sets the prediction and the heading directly, with NaN taken as heading 0.
		if (animator.lastFix == null) {
			animator.lastFix = position;
			animator.predictedPosition = position;
			animator.heading = Float.isNaN(speed) ? 0.0 : speed;
			animator.lastFixTime = now;
		} else {
			long timePassed = now - animator.lastFixTime;
			double newLatitude = position.getLatitude();
			double newLongitude = position.getLongitude();
			double distance = FPSphericalProjection.distanceApproximated(position, animator.lastFix) * 1000.0;
			// Jump check: if the fix is farther than five times the threshold-speed distance for
			// the time passed, the marker snaps instead of gliding. For example, 1 s at threshold
			// 30 allows 150, so a distance of 200 (distanceApproximated scaled by 1000) snaps.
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
				CurveAnimator interpolation = animator.markerBearing;
				if (interpolation.animation.isRunning()) {
					// Advancing by infinity completes the bearing animation at once, so a snapped
					// marker does not keep turning.
					interpolation.animation.advance(Double.POSITIVE_INFINITY);
				}
				animator.predictedPosition = position;
				if (gpsLocation) {
					animator.animatePan(camera, position);
				}
			} else {
				// Velocity is the change between the last two fixes. Offset is how far the
				// prediction is from the new fix. onDrawFrame blends from the offset toward the
				// velocity as blendTime grows from 0.
				animator.velocityLatitude = newLatitude - animator.lastFix.getLatitude();
				animator.velocityLongitude = newLongitude - animator.lastFix.getLongitude();
				animator.offsetLatitude = newLatitude - animator.predictedPosition.getLatitude();
				animator.offsetLongitude = newLongitude - animator.predictedPosition.getLongitude();
				animator.blendTime = 0.0;
				if (compass && gpsLocation && !Float.isNaN(speed)) {
					animator.animateBearing(camera, speed);
				}
				if (Float.isNaN(speed)) {
					if (distance > 0.0) {
						double dx = animator.velocityLongitude * Degrees.longitudeDegreeLength(animator.lastFix.getLatitude());
						// With no bearing given, it is taken from the movement: π/2 minus
						// atan2(north, east) in meters gives a bearing measured clockwise from
						// north. Moving due east gives π/2.
						animator.setTargetBearing(1.5707963267948966 - Math.atan2(animator.velocityLatitude * Degrees.latitudeDegreeLength(), dx));
					}
				} else {
					animator.setTargetBearing(speed);
				}
			}
			animator.lastFixTime = now;
			animator.lastFix = position;
		}
		// Stored for collectVisibleItems on the next frame.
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
		state.target = position != null ? ItemFactory.wrap(position) : null;
		state.updateHeading();
		if (warnContact) {
			WaypointMarkers overlay = routeOverlay;
			if (!GeoUtils.equalsNullSafe(overlay.waypoint, position)) {
				overlay.waypoint = position;
				overlay.rebuildMarkers();
			}
		}
	}

	@Override
	public final void setOrigin(Waypoint position) {
		WaypointMarkers overlay = routeOverlay;
		// Rebuilds markers only on a real change, compared null-safely.
		if (!GeoUtils.equalsNullSafe(overlay.markedPoint, position)) {
			overlay.markedPoint = position;
			overlay.rebuildMarkers();
		}
	}

	@Override
	public final void setWaypoints(List<FavoriteLocation> alternatives, FavoriteLocation activeAlternative) {
		WaypointMarkers favoritesOverlay = routeOverlay;
		// The old list is emptied and dropped before the new one is stored. The overlay keeps its
		// own ArrayList and not the caller's list.
		if (favoritesOverlay.routePoints != null) {
			favoritesOverlay.routePoints.clear();
			favoritesOverlay.routePoints = null;
			favoritesOverlay.destination = null;
		}
		if (alternatives != null) {
			favoritesOverlay.routePoints = new ArrayList<>(alternatives);
			favoritesOverlay.destination = activeAlternative;
		}
		favoritesOverlay.rebuildMarkers();
	}

	@Override
	public final void setHighlightedPlace(FavoriteLocation favouriteLocation) {
		// A null place clears the highlight by passing an empty list.
		routeAlternativesOverlay.setPlaces(favouriteLocation != null ? Collections.singletonList(favouriteLocation) : Collections.<FavoriteLocation>emptyList());
	}

	@Override
	public final void setPlaces(List<FavoriteLocation> destinations) {
		WaypointMarkers overlay = routeOverlay;
		// The overlay keeps its own flag collection, filled from the argument. Null leaves it
		// empty.
		overlay.flags.clear();
		if (destinations != null) {
			overlay.flags.addAll(destinations);
		}
		overlay.rebuildMarkers();
	}

	@Override
	public final void setRoute(RouteDefinition mainRoute, RouteAlternatives routesToCompare) {
		RouteSupport route = this.routeSupport;
		boolean traffic = trafficEnabled;
		new StringBuilder("### jestesmy w route support count: ").append(route.routes.size());
		route.clear();
		route.primaryRoute = mainRoute;
		List<RouteDefinition> tempLives;
		if (routesToCompare != null) {
			tempLives = routesToCompare.liveRoutes;
		} else {
			tempLives = null;
		}
		if (tempLives != null && mainRoute != null) {
			new StringBuilder("setRoute, tempLives size: ").append(tempLives.size());
			new StringBuilder("route token: ").append(mainRoute.routeInfo);
			List<RouteDefinition> routeSections = new ArrayList<>();
			for (RouteDefinition section : tempLives) {
				new StringBuilder("route token: ").append(section.routeInfo).append(", live base token: ").append(section.data.baseRouteToken);
				if (mainRoute.routeInfo.equals(section.data.baseRouteToken)) {
					routeSections.add(section);
				}
			}
			if (!routeSections.isEmpty()) {
				route.liveRoutes = routeSections;
				RouteSupport.logRoutes(route.liveRoutes);
			}
		}
		route.buildTripList();
		ClientEventLogger.getInstance().log(LogCategory.ROUTE_HANDLING, "RouteSupport", "setting route=%s with %d alternatives. Total routes count=%d",
			mainRoute, Integer.valueOf(tempLives != null ? tempLives.size() : 0), Integer.valueOf(route.routes.size()));
		// With no main route, update gets distance 0 and a null token.
		route.update(mainRoute != null ? mainRoute.geometry.provider.distanceAt(0) : 0.0f, mainRoute != null ? mainRoute.routeInfo : null, traffic);
	}

	@Override
	public final void setAlternatives(RouteAlternatives routes) {
		RouteSupport route = this.routeSupport;
		boolean traffic = trafficEnabled;
		// The alternatives are compared by reference, so an equal but new object still triggers a
		// full rebuild.
		if (route.alternativesId != routes.alternatives) {
			route.clear();
			route.alternativeRoutes = routes.standardRoutes;
			if (!routes.liveRoutes.isEmpty()) {
				RouteSupport.logRoutes(route.liveRoutes);
				route.liveRoutes = new ArrayList<>(routes.liveRoutes);
			}
			route.alternativesId = routes.alternatives;
			route.collectAlternatives();
			// The colorizer's current selection is kept as the selected token after the rebuild.
			route.update(0.0f, route.colorizer.selectedKey, traffic);
		}
	}

	@Override
	public final void selectRoute(RouteToken id) {
		RouteSupport route = this.routeSupport;
		route.colorizer.setSelected(id);
		for (int i = 0; i < route.trips.size(); i++) {
			if (route.trips.get(i).equals(id)) {
				// Swapping, not moving, puts the selected id last. The id that was last takes the
				// selected id's old slot.
				Collections.swap(route.trips, i, route.trips.size() - 1);
				break;
			}
		}
		mapScene.setRequest(id);
	}

	@Override
	public final void release() {
		executor.shutdownNow();
		RouteSupport support = this.routeSupport;
		support.routeLayer.getRoute();
		support.arrowLayer.getRoute();
		support.primaryRoute = null;
		support.alternativesId = null;
		support.liveRoutes = null;
	}

	/**
	 * Leaves navigation mode and completes any running pan at once. Clearing the prediction stops
	 * dead reckoning until the next fix.
	 */
	public final void reset() {
		setNavigating(false, null);
		CameraTracker animation = cameraAnimator;
		AnimationHolder interpolation = animation.panAnimation;
		if (interpolation.animation.isRunning()) {
			interpolation.animation.advance(Double.POSITIVE_INFINITY);
		}
		animation.predictedPosition = null;
		if (navigating) {
			mapScene.setEnabled(false);
			waypointLayer.setEnabled(false);
		}
	}

	private void setNavigating(boolean navigatingFlag, GeoLocation position) {
		// Scene and haze layers are enabled or disabled only when the flag changes. Entering
		// navigation with a known position pans the camera there.
		boolean changed = (navigating != navigatingFlag);
		navigating = navigatingFlag;
		if (changed) {
			mapScene.setEnabled(navigatingFlag);
			waypointLayer.setEnabled(navigatingFlag);
		}
		if (navigatingFlag && changed && position != null) {
			cameraAnimator.animatePan(camera, position);
		}
		// The frame rate is set on every call, 15 fps while navigating and 40 otherwise.
		frameTimer.setFrameRate(navigatingFlag ? 15.0f : 40.0f);
	}

	@Override
	public final void setDaytime(boolean daytimeFlag) {
		// Tile colors come from indexOf when a tile is built, so changing the daytime forces a
		// rebuild through clear(true).
		if (daytime != daytimeFlag) {
			daytime = daytimeFlag;
			clear(true);
			RouteSupport support = routeSupport;
			boolean traffic = this.trafficEnabled;
			support.arrowLayer.refresh(traffic);
		}
	}

	@Override
	public final void setTrafficEnabled(boolean traffic) {
		// mapDataCache reads trafficEnabled when tiles are built, so a change needs clear(true)
		// for the tile colors to update.
		if (trafficEnabled != traffic) {
			trafficEnabled = traffic;
			clear(true);
			routeSupport.routeLayer.refresh(traffic);
		}
	}

	@Override
	public final void toggleOverlayIcons() {
		routeOverlay.flagsEnabled = !routeOverlay.flagsEnabled;
	}

	@Override
	public final void pick(
		float screenX,
		float screenY,
		LabelPlacer listener
	) {
		List<DrawableSource> pickedDrawables = new ArrayList<>();
		List<DrawableSource> boxes =
			drawLists.collect(
				Collections.unmodifiableCollection(
					this.waypointMarkers.orders
				),
				DrawableKey.forDrawable(
					com.welrira.Orange.R.drawable.waypoint
				)
			);
		GeoLocation globalPosition = camera.toGeoPoint(screenX, screenY);
		// The pick radius grows with camera distance: distance / 1000 / 6, so 3000 allows 0.5 in
		// distanceApproximated units.
		double allowedDistance = camera.getDistance() / 1000.0;
		allowedDistance /= 6.0;
		double shortestDistance = Double.POSITIVE_INFINITY;
		for (DrawableSource box : boxes) {
			double distance = FPSphericalProjection.distanceApproximated(globalPosition, box.getSource().getPoint());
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
		listener.placeLabels(
			screenX,
			screenY,
			globalPosition,
			pickedDrawables
		);
	}

	@Override
	public final void setRouteScale(float x) {
		routeSupport.routeScale.setScale(x);
	}

	@Override
	public final void setRouteScalingEnabled(boolean x) {
		// When false, onDrawFrame sends a packed progress of 0 to every tile.
		routeSupport.routeScale.valid = x;
	}

	@Override
	public final void setIndicatorArea(Rect rect) {
		IndicatorLayer workIndicator = this.workIndicator;
		Camera camera = this.camera;
		// The rect center is turned into device units. x is scaled by the aspect ratio later, when
		// drawing. Before a viewport exists the center is null, which hides the indicator.
		workIndicator.center =
		camera.viewport != null ?
		new PointF(camera.viewport.toNdcX(rect.exactCenterX()), camera.viewport.toNdcY(rect.exactCenterY())) :
		null;
	}

	@Override
	public final void setWorkType(WorkIndicator.WorkType message) {
		IndicatorLayer workIndicator = this.workIndicator;
		// busyType is left as it was on NONE, so the last icon still shows while the indicator
		// fades out.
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
		double planeDistance = renderDistance;
		double oldPlaneDistance = camera.getHeight();
		if (planeDistance != oldPlaneDistance) {
			camera.inertia = new CurveAnimation();
			CompositeCurve curve3Init = new CompositeCurve(ClampCurve.getInstance(), ExponentialCurve.getInstance());
			CompositeCurve curve3 =
			(oldPlaneDistance < planeDistance) ?
			new CompositeCurve(
				curve3Init,
				new LinearCurve(oldPlaneDistance, planeDistance)
			) :
			new CompositeCurve(
				new ReversedCurve(curve3Init),
				new LinearCurve(
					planeDistance,
					oldPlaneDistance
				)
			);
			camera.inertia.start(curve3, 1.0);
		} else {
			camera.inertia = null;
		}
	}

	@Override
	public final void setPinchZoom(boolean pinZoom) {
		camera.locked = pinZoom;
	}

	@Override
	public final boolean project(float[] matrix, GeoLocation position) {
		return camera.project(matrix, position);
	}

	@Override
	public final void setCompass(boolean enabled) {
		// Turning the compass off animates the bearing back to 0, and later fixes no longer turn
		// the camera.
		compass = enabled;
		if (!enabled) {
			cameraAnimator.animateBearing(camera, 0.0);
		}
	}

	@Override
	public final void setSimpleMode(boolean enabled) {
		camera.autoTilt = enabled;
	}
}
