/*
 * Drives an OpenGL map view from the UI thread. Most public calls wrap their arguments in a task
 * and enqueue it on renderQueue, which hands it to the attached RenderBridge to run on the GL
 * thread. A MapSurface owns one GLSurfaceView, its MapRenderer and the tap, fling, scroll and
 * pinch detectors; gestures change the shared Camera inside queueEvent. Results come back through
 * mainHandler: placeLabels, for example, turns the top-ranked tapped item into the selection title
 * and subtitle. The render target is attached only after the renderer reports its surface ready,
 * and it is detached on dock, stop or window detach.
 */
package com.welrira.ui.glmap;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.welrira.crash.CrashReporterProvider;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.geometry.DefaultModel;
import com.welrira.datamodel.geometry.LocatedItem;
import com.welrira.datamodel.maps.RoadSegment;
import com.welrira.j.contracts.FloatSupplier;
import com.welrira.j.contracts.Stub;
import com.welrira.j.contracts.SurfaceViewHolder;
import com.welrira.j.contracts.Tag;
import com.welrira.j.contracts.ViewBinder;
import com.welrira.light.BaseLightManager;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.PublicTransportOrder;
import com.welrira.net.protocol.objects.PublicTransportStop;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.opengl.Camera;
import com.welrira.opengl.EglConfig;
import com.welrira.opengl.HazeDebugLog;
import com.welrira.opengl.MapRendererControls;
import com.welrira.opengl.LabelPlacer;
import com.welrira.opengl.MapRenderer;
import com.welrira.opengl.RenderCallbacks;
import com.welrira.opengl.TextLayoutState;
import com.welrira.Orange.R;
import com.welrira.services.WorkIndicator;
import com.welrira.services.core.CoreDataAccess;
import com.welrira.services.core.FilterStateService;
import com.welrira.services.core.PreferenceStore;
import com.welrira.services.map.MapView;
import com.welrira.services.navigation.RouteAlternatives;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.ArrowIconResolver;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.activity.map.MapItemPriorityComparator;
import com.welrira.ui.controller.RouteState;
import com.welrira.ui.controller.TouchAutoHider;
import com.welrira.ui.measure.Measurable;
import com.welrira.ui.graphics.DrawableSource;
import com.welrira.ui.location.LocationDispatcher;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.ui.mapview.renderer.CameraFocus;
import com.welrira.ui.model.CompassModel;
import com.welrira.ui.model.ErrorMessageModel;
import com.welrira.ui.model.SelectedPointModel;
import com.welrira.ui.model.NightModeModel;
import com.welrira.ui.model.SpeedLimitData;
import com.welrira.ui.model.VisibilityModel;
import com.welrira.ui.model.WorkIndicatorModel;
import com.welrira.ui.model.autozoom.CameraSettingsModel;
import com.welrira.ui.navigator.listeners.MapNavigatorView;
import com.welrira.ui.view.CustomImageView;
import com.welrira.utils.Formatter;
import com.welrira.utils.IntervalTimer;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class GlMapController extends BaseMapController implements LabelPlacer {

	/**
	 * Commands from this controller and its gestures pass through this queue; while its target is
	 * null, queued work waits or is dropped according to RendererCommandQueue.
	 */
	final RendererCommandQueue renderQueue;

	private final MapNavigatorView navigatorCallback;

	private final CrashReporterProvider crashReporter;

	private final GLSurfaceView.Renderer renderer;
	
	private final Stub surfaceConfig;

	private final FloatSupplier configDefaults;

	private final Tag trafficSource;

	private final SurfaceViewHolder routeSource;

	private final ViewBinder viewTracker;

	private final Measurable mapLayers;

	private final CustomImageView.LayoutChangeListener imageBoundsListener;

	/**
	 * Gates the light events sent from touches in MapSurface.onTouchEvent; it is built with an
	 * interval of 5000L.
	 */
	IntervalTimer throttle = new IntervalTimer(5000L);

	/**
	 * NaN means no override. detachView sets it from the old view's size, and onSurfaceReady
	 * clears it once a new surface can report its own size.
	 */
	float aspectOverride = Float.NaN;

	/**
	 * Current surface. It is null until createOverlayView runs, and it is cleared again when this
	 * surface detaches from its window.
	 */
	MapSurface mapSurface;

	final CoreDataAccess services;

	final MapView mapService;

	final DrawableFactory uiContext;

	final Handler mainHandler;

	/**
	 * Set by attachLayers and read by the gesture handlers and by placeLabels, so those expect
	 * attachLayers to have run first.
	 */
	ControllerBinding overlayState;
	
	final ArrowIconResolver mapViewport;

	/**
	 * Starts from the day-mode preference and is updated by setLocked. Each new MapSurface passes
	 * the current value to its MapRenderer, so a recreated surface keeps it.
	 */
	boolean pointsVisible;

	final Camera camera;

	public GlMapController(Context context, final DefaultSettingsStore settings, DrawableFactory drawableFactory, CoreDataAccess dataAccess, ArrowIconResolver arrowResolver, MapView mapService, ErrorMessageModel errorMessageModel, CameraSettingsModel cameraSettingsModel, NightModeModel nightModeModel, CompassModel compassModel, SelectedPointModel viewModel, RouteState overlay, OverlayFactory overlayFactory, GraphicsListener graphicsListener, VisibilityModel visibilityModel, TouchAutoHider touchAutoHider, MapNavigatorView navigatorCallback, CrashReporterProvider crashReporter, GLSurfaceView.Renderer renderer, Stub surfaceConfig, FloatSupplier configDefaults, Camera camera, final PreferenceStore preferenceStore, Tag trafficSource, SurfaceViewHolder routeSource, ViewBinder viewTracker, Measurable mapLayers) {
		super(context, settings, errorMessageModel, cameraSettingsModel, nightModeModel, compassModel, viewModel, overlay, overlayFactory, graphicsListener, visibilityModel, touchAutoHider);
		this.navigatorCallback = navigatorCallback;
		this.crashReporter = crashReporter;
		this.renderer = renderer;
		this.surfaceConfig = surfaceConfig;
		this.configDefaults = configDefaults;
		this.uiContext = drawableFactory;
		this.services = dataAccess;
		this.mapViewport = arrowResolver;
		this.mapService = mapService;
		mainHandler = new Handler(context.getMainLooper());
		this.pointsVisible = preferenceStore.isDayMode();
		this.camera = camera;
		this.trafficSource = trafficSource;
		this.routeSource = routeSource;
		this.viewTracker = viewTracker;
		this.mapLayers = mapLayers;
		// The three callbacks post to mainHandler, so focusModel and the viewport listeners are
		// called on the main looper whatever thread the queue runs them from.
		renderQueue = new RendererCommandQueue() {
			@Override
			protected void applyTilt(final float tilt) {
				mainHandler.post(new Runnable() {
					public void run() {
						focusModel.setBearing(tilt);
					}
				});
			}

			@Override
			protected void applyPosition(final GeoLocation center, final float tilt, final float bearing, final MapViewport.MapViewportListener listener) {
				mainHandler.post(new Runnable() {
					public void run() {
						listener.onTargetMoved(center, tilt, bearing);
					}
				});
			}

			@Override
			protected void applyTarget(final GeoLocation center, final MapViewport.MapViewportListener listener) {
				mainHandler.post(new Runnable() {
					public void run() {
						listener.onTargetSet(center);
					}
				});
			}
		};
		// Forwards overlay image bounds to whichever surface is current; bounds that arrive while
		// no surface exists are dropped.
		imageBoundsListener = new CustomImageView.LayoutChangeListener() {
			@Override
			public void onLayoutChanged(Rect position) {
				if (mapSurface != null) {
					mapSurface.updatePosition(position);
				}
			}
		};
		super.setHoldTimeout(7000L);
	}

	@Override
	public final boolean isOverlayShown(View view) {
		// An overlay counts as shown for any view other than the live current container.
		return !isActiveView(view);
	}

	@Override
	public final View createOverlayView(Context context, View boundView, PanListener panListener) {
		viewTracker.attachView(boundView);
		// The target is cleared here and set again only by the surface's onSurfaceReady callback,
		// so no task reaches a renderer before its surface exists.
		renderQueue.attachTarget(null);
		FrameLayout image = null;
		if (mapSurface != null && !mapSurface.glHolder.disposed) {
			image = mapSurface.container;
		}
		// A container that still has a parent is removed from it and discarded, so a new
		// MapSurface is built. Only a live container without a parent is reused.
		ViewParent parent = (image != null) ? image.getParent() : null;
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(image);
			image = null;
		}
		if (image == null) {
			mapSurface = new MapSurface(context, viewTracker, panListener, routeSource, navigatorCallback, crashReporter, mapLayers);
			image = mapSurface.container;
		}
		// Queues the current route, or nulls that clear it, so the new or reused surface shows the
		// navigation state.
		startNavigation();
		return image;
	}

	@Override
	protected final void attachLayers(View view, View icon, SelectedPointModel nav, RouteState topBar, TouchAutoHider touch, VisibilityModel visibility) {
		this.viewTracker.attachView(icon);
		overlayState = new ControllerBinding(nav, topBar, touch, visibility);
		// Only the live current container is resumed; any other view passed in is left paused.
		if (isActiveView(view)) {
			mapSurface.glView.onResume();
		}
		RendererCommandQueue command = this.renderQueue;
		// User points are queued only when MAP_SHOW_MY_POINTS is on; otherwise null is queued.
		List points = settings.getBoolean(RegistryKeys.MAP_SHOW_MY_POINTS) ? services.getUserLocations().getAll() : null;
		command.enqueue(new ApplyRouteListTask(command, points));
	}

	@Override
	public final void dockView(View boundView) {
		if (boundView != null) {
			// Relies on MapSurface adding its GLSurfaceView at child index 0 of the container. It
			// also assumes boundView is a ViewGroup.
			View glHolder = ((ViewGroup) boundView).getChildAt(0);
			if (glHolder instanceof GLSurfaceView) {
				((GLSurfaceView) glHolder).onPause();
			}
			renderQueue.attachTarget(null);
		}
	}

	private boolean isActiveView(View glHolder) {
		// False after dispose even when the container matches, so a released renderer is never
		// treated as active.
		return mapSurface != null && mapSurface.container == glHolder && !mapSurface.glHolder.disposed;
	}

	@Override
	public final void toggleOnroadWarnings() {
		renderQueue.enqueue(new RenderBridge.RenderTask() {
			@Override
			final void applyTo(MapRendererControls target) {
				target.toggleOverlayIcons();
			}
		});
	}

	@Override
	public final void startNavigation() {
		if (mapService.isActive()) {
			// With no active navigation, both nulls are queued so the renderer drops any route it
			// holds.
			renderQueue.queueRoute(mapService.getRoute(), mapService.getNavigationState());
		} else {
			renderQueue.queueRoute((RouteDefinition) null, (RouteAlternatives) null);
		}
	}

	@Override
	protected final void applyLocation(final TrackedLocation.LocationSample sample, final boolean animated) {
		GeoLocation l = sample.snapped;
		float course = sample.course;
		// The sample speed is divided by 3.6 before it is queued, so a sample speed of 36 reaches
		// the renderer as 10.
		float speed = sample.speed / 3.6f;
		RendererCommandQueue command = this.renderQueue;
		Integer rs = sample.rsIndex;
		command.enqueue(new ApplyPositionTask(command, l, course, speed, animated, rs));
	}

	@Override
	public final void applyRouteZoom(GeoLocation location, float zoom) {
		RendererCommandQueue command = this.renderQueue;
		command.enqueue(new ApplyLocationZoomTask(command, location, zoom));
	}

	@Override
	public final void setSimpleMode(boolean simple) {
		RendererCommandQueue command = this.renderQueue;
		command.enqueue(new SetSimpleModeTask(command, simple));
	}

	@Override
	protected final void applyFocus(CameraFocus focus) {
		RendererCommandQueue command = this.renderQueue;
		command.enqueue(new ApplyFocusTask(command, focus));
	}

	@Override
	public final void setLocked(boolean locked) {
		// Also stored for later surfaces, as pointsVisible is read when each MapSurface builds its
		// renderer.
		this.pointsVisible = locked;
		RendererCommandQueue command = this.renderQueue;
		command.enqueue(new SetCenteredTask(command, locked));
	}

	@Override
	public final void applyRouteList(List<FavoriteLocation> points, FavoriteLocation destination) {
		RendererCommandQueue command = this.renderQueue;
		command.enqueue(new ApplyRouteItemsTask(command, points, destination));
	}

	@Override
	public final void applyRouteItem(FavoriteLocation point) {
		RendererCommandQueue command = this.renderQueue;
		command.enqueue(new ApplyRouteItemTask(command, point));
	}

	@Override
	public final void applyMarker(Waypoint point) {
		RendererCommandQueue command = this.renderQueue;
		command.enqueue(new ApplyMarkerTask(command, point));
	}

	@Override
	public final void removeMarker(Waypoint point) {
		RendererCommandQueue command = this.renderQueue;
		command.enqueue(new RemoveMarkerTask(command, point));
	}

	@Override
	public final void clearMarker(Waypoint point) {
		RendererCommandQueue command = this.renderQueue;
		command.enqueue(new SetMarkerFlagTask(command, point));
	}

	@Override
	public final void setCompass(boolean compass) {
		RendererCommandQueue command = this.renderQueue;
		command.enqueue(new SetCompassTask(command, compass));
	}

	@Override
	public final void setTrafficVisible(final boolean visible) {
		renderQueue.enqueue(new RenderBridge.RenderTask() {
			@Override
			final void applyTo(MapRendererControls target) {
				target.setTrafficEnabled(visible);
			}
		});
	}

	@Override
	public final void resetView() {
		RendererCommandQueue command = this.renderQueue;
		command.enqueue(new ResetViewTask(command));
	}

	@Override
	public final void applyTilt(float tilt) {
		RendererCommandQueue command = this.renderQueue;
		command.enqueue(new ApplyTiltTask(command, tilt));
	}

	@Override
	public final float getLastSpeed() {
		float aspect;
		// Uses the recorded override first; otherwise it returns the GL view's height divided by
		// its width. Example: 1920 by 1080 gives about 1.78. With no surface, or a 0 by 0 view
		// whose ratio is NaN, it returns 1.0.
		if (!Float.isNaN(aspectOverride)) {
			aspect = aspectOverride;
		} else {
			final float ratio;
			boolean hasSurface = mapSurface != null;
			if (hasSurface) {
				ratio = ((float) mapSurface.glView.getHeight()) / mapSurface.glView.getWidth();
			} else {
				ratio = 1.0f;
			}
			aspect = ratio;
			if (Float.isNaN(aspect)) {
				aspect = 1.0f;
			}
		}
		return aspect;
	}

	@Override
	public final GeoLocation getRouteModel() {
		return camera.center;
	}

	@Override
	public final void stopNavigation() {
		renderQueue.attachTarget(null);
		if (mapSurface != null) {
			mapSurface.dispose();
		}
	}

	@Override
	protected final void applyZoom(float zoom) {
		// Skipped while a pinch is in progress so the pinch's own distance changes win; onScaleEnd
		// queues the final zoom itself.
		if (mapSurface == null || !mapSurface.scaleDetector.isInProgress()) {
			this.renderQueue.queueScale(zoom);
		}
	}

	@Override
	public final void placeLabels(final float actualZoom, final float threshold, final GeoLocation item, List<DrawableSource> sources) {
		final DrawableSource source;
		// Each source is ranked by MapItemPriorityComparator and only the first is used. An empty list gives null, which
		// means a tap on empty map.
		if (sources.isEmpty()) {
			source = null;
		} else {
			// Sorts the caller's list in place and keeps only the highest-ranked source.
			Collections.sort(sources, new MapItemPriorityComparator());
			source = sources.get(0);
		}
		// Everything below runs on the main thread. graphicsListener is told of every result,
		// whether a source or null.
		mainHandler.post(new Runnable() {
			public void run() {
				graphicsListener.onGraphicsChanged(source);
				// The selection is only updated when onDown marked the binding dirty.
				if (overlayState.dirty) {
					ControllerBinding binding = overlayState;
					SelectedPointModel navigation = binding.viewModel;
					navigation.icon = source;
					navigation.dirty = true;
					navigation.setRoute(item);
					RouteState state = binding.primary;
					state.lastTimestamp = SystemClock.elapsedRealtime();
					DrawableSource selected = state.navigationModel.icon;
					if (selected != null) {
						LocatedItem located = selected.getSource();
						SpeedLimitData info = state.speedLimit;
						Waypoint waypoint = located.getRecord();
						String title;
						if (waypoint != null) {
							FavoriteLocation favorite = state.services.getUserLocations().findByPlace(waypoint);
							StringBuilder builder = new StringBuilder();
							// a saved point is shown by its own name in angle brackets
							if (favorite != null && Formatter.isNotBlank((CharSequence) favorite.label)) {
								builder.append('<').append(favorite.label).append('>');
								// Example: label Home with text equal to the place name gives
								// <Home>; with text Gate 2 it gives <Home>Gate 2.
								if (waypoint.getText().equals(waypoint.getPlace().name)) {
									title = builder.toString();
								} else {
									title = builder.append(waypoint.getText()).toString();
								}
							} else {
								title = builder.append(waypoint.getText()).toString();
							}
						} else {
							Iterator<PublicTransportOrder> iterator = located.getItems().iterator();
							// The second argument tells describeRoutePoint whether the stop is
							// described too, which it is when more orders follow the first one.
							title = iterator.hasNext() ? state.describeRoutePoint(iterator.next(), iterator.hasNext()) : located.getName();
						}
						// The subtitle comes from the record's place name when there is a record,
						// and otherwise from the transport orders.
						Waypoint secondWaypoint = located.getRecord();
						String subtitle;
						if (secondWaypoint != null) {
							subtitle = secondWaypoint.getPlace().name;
						} else {
							Iterator<PublicTransportOrder> iterator = located.getItems().iterator();
							if (iterator.hasNext()) {
								PublicTransportOrder first = iterator.next();
								if (iterator.hasNext()) {
									// With two or more orders, the subtitle describes the second
									// order and always passes true.
									subtitle = state.describeRoutePoint(iterator.next(), true);
								} else {
									PublicTransportStop order = first.stop;
									// A single order is labelled by its stop name in parentheses.
									// Only an order of vehicle type 6 falls back to its line name,
									// and any other type gets no subtitle.
									subtitle = order != null && Formatter.isNotBlank((CharSequence) order.name) ? "(" + order.name + ")"
											: first.vehicleType == 6 ? first.lineName : null;
								}
							} else {
								subtitle = null;
							}
						}
						info.setText(title, subtitle);
						if (!state.navigationModel.isActive()) {
							state.navigationModel.setExpanded(true);
						}
					} else {
						// With no item selected, the tapped location is snapped to a road and its
						// names fill the two lines.
						LocationDispatcher dispatcher = state.dispatcher;
						GeoLocation location = state.navigationModel.getRoute();
						TrackedLocation tracked = dispatcher.snapListener.snapToPosition(location);
						String[] lines = tracked.names;
						if (lines == null) {
							// A null names array becomes two null entries, so both lines are
							// cleared and indexing cannot fail.
							lines = new String[2];
						}
						RoadSegment mapItem = tracked.map;
						// Parking data is passed only when the snap found a road segment and a map
						// model exists.
						if (mapItem != null && state.mapModel != null) {
							state.mapModel.setMap(mapItem.getParkingPayments());
						}
						state.speedLimit.setText(lines[0], lines[1]);
						if (!state.navigationModel.isActive()) {
							state.navigationModel.setExpanded(true);
						}
					}
				}
			}
		});
	}

	@Override
	public final void applyScale(float scale) {
		RendererCommandQueue command = this.renderQueue;
		command.enqueue(new ApplyScaleTask(command, scale));
	}

	@Override
	public final void setNightMode(boolean nightMode) {
		RendererCommandQueue command = this.renderQueue;
		command.enqueue(new SetSuspendedTask(command, nightMode));
	}

	@Override
	protected final CustomImageView.LayoutChangeListener getOverlayStyle() {
		return this.imageBoundsListener;
	}

	@Override
	protected final void onOverlayBound(WorkIndicatorModel model) {
		RendererCommandQueue command = this.renderQueue;
		WorkIndicator.WorkType type = model.workType;
		command.enqueue(new SetWorkTypeTask(command, type));
	}

	@Override
	public final void detachView(View view) {
		this.aspectOverride = ((float) view.getHeight() / view.getWidth());
	}

	@Override
	public final void applyWaypoint(RouteAlternatives snapshot) {
		RendererCommandQueue command = this.renderQueue;
		command.enqueue(new ApplyRouteAlternativesTask(command, snapshot));
	}

	@Override
	public final void applyStop(RouteToken stopId) {
		RendererCommandQueue command = this.renderQueue;
		command.enqueue(new ApplyStopTask(command, stopId));
	}

	@Override
	public final void applyRouteCallback(GeoLocation location, MapViewport.MapViewportListener listener) {
		RendererCommandQueue command = this.renderQueue;
		command.enqueue(new ApplyTargetTask(command, location, listener));
	}

	/**
	 * Holds one GL view with its renderer bridge, gesture detectors and the overlay bounds. All of
	 * these are created together and disposed together through glHolder.
	 */
	public final class MapSurface {
		final GLSurfaceView glView;
		final RenderBridge glHolder;
		final GestureDetectorCompat gestureDetector;
		final ScaleGestureDetector scaleDetector;
		final Rect bounds;
		FrameLayout container;
		final MapRenderer renderer;
		/**
		 * Screen position of glView, refreshed on every layout and size change;
		 * notifyBoundsChanged subtracts it to make the screen bounds view-local.
		 */
		int originX;
		int originY;

		MapSurface(Context context, final ViewBinder tracker, final PanListener panLister, SurfaceViewHolder holder, MapNavigatorView params, CrashReporterProvider provider, Measurable measurable) {
			EglConfig glConfig = new EglConfig();
			bounds = new Rect();
			glView = new GLSurfaceView(context) {
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					boolean handled = true;
					// light events are sent at most once per throttle interval
					if (throttle.hasElapsed()) {
						// Masks off the pointer index so pointer down and up events match their
						// plain action constants.
						int e2 = event.getAction() & 255;
						switch (e2) {
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_POINTER_DOWN:
							case MotionEvent.ACTION_POINTER_UP: {
								BaseLightManager.sendEvent(context);
								break;
							}
						}
					}
					// The scale detector sees an event only when the gesture detector did not
					// consume it. Only when neither consumes the event does it reach
					// GLSurfaceView's default handling.
					if (gestureDetector.onTouchEvent(event)) {
						panLister.onStop2();
					} else if (!scaleDetector.onTouchEvent(event)) {
						handled = super.onTouchEvent(event);
					}
					return handled;
				}

				private void updateOrigin() {
					int[] l = new int[2];
					this.getLocationOnScreen(l);
					originX = l[0];
					originY = l[1];
					notifyBoundsChanged();
				}

				@Override
				protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
					super.onLayout(changed, left, top, right, bottom);
					updateOrigin();
				}

				@Override
				protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
					super.onSizeChanged(width, height, oldWidth, oldHeight);
					updateOrigin();
				}

				@Override
				protected void onDetachedFromWindow() {
					// Clears the queue target only if it still points at this surface, so a newer
					// surface attached meanwhile keeps its target.
					if (renderQueue.target == glHolder) {
						renderQueue.attachTarget(null);
					}
					MapSurface.this.dispose();
					// Clears the controller's reference only if this is still the current surface.
					if (MapSurface.this == mapSurface) {
						mapSurface = null;
					}
					super.onDetachedFromWindow();
				}

				@Override
				public void onPause() {
					super.onPause();
					// The renderer is reset on pause and resume because the EGL context,
					// and everything created in it, may be lost meanwhile.
					renderer.reset();
				}

				@Override
				public void onResume() {
					super.onResume();
					HazeDebugLog.logHazes("- GLES20Renderer.onResume");
					renderer.reset();
				}
			};
			holder.setSurfaceView(glView);
			// Both EGL settings must be applied before setRenderer, which comes at the end of the
			// constructor.
			glView.setEGLContextClientVersion(2);
			glView.setEGLConfigChooser(glConfig);
			FilterStateService filterCategories = services.getCategoryFilter();
			// The renderer is built with the controller's current pointsVisible and the
			// speed-limit preference, so later changes to either need queued tasks.
			this.renderer = new MapRenderer(context, uiContext.iconStore, filterCategories.createMatcher(), new DefaultModel(services.getMapData()), mapService, glConfig, camera, pointsVisible, settings.getBoolean(RegistryKeys.PREF_SPEED_LIMITS_ON_MAP_ENABLED), new RenderCallbacks() {
				@Override
				public void post(Runnable runnable) {
					// Work posted by the renderer runs on the GL thread through queueEvent.
					glView.queueEvent(runnable);
				}

				@Override
				public void onSurfaceReady() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// A surface disposed before the ready signal arrived is never
							// attached.
							boolean b = !glHolder.disposed;
							if (b) {
								renderQueue.attachTarget(glHolder);
								aspectOverride = Float.NaN;
								tracker.detach();
							}
						}
					});
				}
			}, mapViewport, context.getResources().getDimension(R.dimen.assist_frame_height), params, mapService, provider, measurable);
			this.gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent event) {
					ControllerBinding binding = GlMapController.this.overlayState;
					// When the layers are visible or the navigation model is dirty, the binding is
					// marked dirty only if navigation is inactive; that flag later lets
					// placeLabels update the selection.
					if (binding.layers.visible || binding.primary.navigationModel.dirty) {
						binding.dirty = !binding.primary.navigationModel.isActive();
						binding.secondary.setVisible(false);
					}
					binding.secondary.setActive(true);
					return super.onDown(event);
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent event) {
					int[] position = new int[2];
					glView.getLocationOnScreen(position);
					// Converts raw screen coordinates to view-local ones, the same frame that
					// notifyBoundsChanged uses for bounds.
					float rawX = event.getRawX() - position[0];
					float rawY = event.getRawY() - position[1];
					RendererCommandQueue command = GlMapController.this.renderQueue;
					// This controller is passed as the LabelPlacer for the queued label placement.
					command.enqueue(new ApplyLabelPlacementTask(command, rawX, rawY, GlMapController.this));
					params.onPointSelected(new Point((int) event.getX(), (int) event.getY()));
					return true;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					getZoom();
					BaseLightManager.sendEvent(context);
					return true;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					GlMapController.this.overlayState.reset();
					// Multi-pointer flings return false, which lets onTouchEvent pass the event on
					// to the scale detector.
					if (MotionEventCompat.getPointerCount(e1) <= 1 && MotionEventCompat.getPointerCount(e2) <= 1) {
						GlMapController.this.extendHold();
						int[] frame = new int[2];
						glView.getLocationOnScreen(frame);
						float x = e2.getRawX() - frame[0];
						float y = e2.getRawY() - frame[1];
						final TextLayoutState animation = new TextLayoutState(x, y, velocityX, velocityY);
						glView.queueEvent(new Runnable() {
							public void run() {
								// The camera is changed inside queueEvent, on the GL thread that
								// runs the MapRenderer built with this camera.
								camera.panAnimation = animation;
								renderer.reset();
							}
						});
						return true;
					} else {
						return false;
					}
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {
					GlMapController.this.overlayState.reset();
					if (MotionEventCompat.getPointerCount(e1) <= 1 && MotionEventCompat.getPointerCount(e2) <= 1) {
						GlMapController.this.extendHold();
						glView.queueEvent(new Runnable() {
							public void run() {
								Camera camera = GlMapController.this.camera;
								float x = distanceX;
								float y = distanceY;
								if (camera.viewport != null) {
									// When the camera is locked, horizontal drag does not pan. It
									// rotates instead: x of 250 lowers the bearing by 0.5.
									// Vertical drag pans in both cases.
									camera.panBy(((camera.locked) ? 0.0f : x), y);
								}
								if (camera.locked) {
									camera.setBearing(camera.getBearing() - (x / 500.0f));
								}
								renderer.reset();
							}
						});
						return true;
					} else {
						return false;
					}
				}
			});
			this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
				private float startZoom;
				private float lastZoom;

				@Override
				public boolean onScaleBegin(ScaleGestureDetector detector) {
					this.startZoom = GlMapController.this.cameraModel.activeZoom().getZoom();
					GlMapController.this.overlayState.reset();
					return true;
				}

				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					final float scaleFactor = detector.getScaleFactor();
					glView.queueEvent(new Runnable() {
						public void run() {
							Camera camera = GlMapController.this.camera;
							float scale = scaleFactor;
							camera.inertia = null;
							// Distance is divided by the pinch factor and clamped to 60 through
							// 1.5E7. Example: distance 4000 with factor 2 becomes 2000.
							camera.setDistance(Math.max(60.0, Math.min(camera.getDistance() / scale, 1.5E7)));
							// Zoom is distance over 2000, so distance 2000 gives zoom 1.0 and the
							// clamp limits zoom to 0.03 through 7500.
							final float zoom = (float) (GlMapController.this.camera.getDistance() / 2000.0);
							lastZoom = zoom;
							mainHandler.post(new Runnable() {
								public void run() {
									applyZoomDelta(zoom);
								}
							});
						}
					});
					return true;
				}

				@Override
				public void onScaleEnd(ScaleGestureDetector detector) {
					// Saves the active zoom, then queues it so the renderer matches it after the
					// pinch; applyZoom skipped updates during the pinch.
					GlMapController.this.cameraModel.activeZoom().save();
					float zoom = GlMapController.this.cameraModel.activeZoom().getZoom();
					mainHandler.post(new Runnable() {
						public void run() {
							panLister.onPan(startZoom, lastZoom);
						}
					});
					renderQueue.queueScale(zoom);
				}
			});
			// Built after the renderer because the bridge wraps it; dispose and queueTask go
			// through this bridge.
			this.glHolder = new RenderBridge(glView, renderer);
			glView.setRenderer(renderer);
			container = new FrameLayout(context);
			// The GL view is placed at index 0, which dockView relies on.
			container.addView(glView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		final void updatePosition(Rect position) {
			bounds.set(position);
			notifyBoundsChanged();
		}

		final void notifyBoundsChanged() {
			if (!bounds.isEmpty()) {
				RendererCommandQueue command = GlMapController.this.renderQueue;
				// Shifts screen bounds by the view origin. Example: bounds left 100, top 300 with
				// origin (0, 200) become left 100, top 100. Empty bounds are not sent.
				Rect position = new Rect(bounds.left - originX, bounds.top - originY, bounds.right - originX, bounds.bottom - originY);
				command.enqueue(new ApplyRectTask(command, position));
			}
		}

		final void dispose() {
			RenderBridge holder = this.glHolder;
			// Marking disposed makes queueTask refuse later tasks and makes the controller treat
			// this surface as gone.
			holder.renderer.release();
			holder.disposed = true;
		}
	}
}
