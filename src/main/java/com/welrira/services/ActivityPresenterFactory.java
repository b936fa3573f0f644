/*
 * Builds the map screen controller. get() pulls one object from each of its twenty-seven
 * providers, passes them to a new GlMapController and hands it back typed as BaseMapController.
 * The constructor is private, so the static create() is the only way to make the factory, and it
 * just stores the module and providers. The factory keeps no instance, so every get() call yields
 * a separate controller. Whether the dependencies inside those controllers are shared depends on
 * how each provider is bound.
 */
package com.welrira.services;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.welrira.crash.CrashReporterProvider;
import com.welrira.opengl.Camera;
import com.welrira.services.core.CoreDataAccess;
import com.welrira.services.core.PreferenceStore;
import com.welrira.services.map.MapView;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.j.contracts.FloatSupplier;
import com.welrira.j.contracts.Stub;
import com.welrira.j.contracts.SurfaceViewHolder;
import com.welrira.j.contracts.Tag;
import com.welrira.j.contracts.ViewBinder;
import com.welrira.ui.ArrowIconResolver;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.controller.RouteState;
import com.welrira.ui.controller.TouchAutoHider;
import com.welrira.ui.glmap.BaseMapController;
import com.welrira.ui.glmap.GlMapController;
import com.welrira.ui.glmap.GraphicsListener;
import com.welrira.ui.glmap.OverlayFactory;
import com.welrira.ui.measure.Measurable;
import com.welrira.ui.model.CompassModel;
import com.welrira.ui.model.ErrorMessageModel;
import com.welrira.ui.model.SelectedPointModel;
import com.welrira.ui.model.NightModeModel;
import com.welrira.ui.model.VisibilityModel;
import com.welrira.ui.model.autozoom.CameraSettingsModel;
import com.welrira.ui.navigator.listeners.MapNavigatorView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory, so a generated component can hold it wherever a Provider of
 * BaseMapController is needed.
 */
public final class ActivityPresenterFactory implements Factory<BaseMapController> {
   private final ServiceModule module;
   /**
    * The Android Context goes to the controller as its first argument, and the factory passes it
    * on unchanged.
    */
   private final Provider<Context> context;
   private final Provider<DefaultSettingsStore> settingsStore;
   private final Provider<DrawableFactory> drawableFactory;
   private final Provider<CoreDataAccess> coreDataAccess;
   private final Provider<ArrowIconResolver> arrowIconResolver;
   private final Provider<MapView> mapView;
   private final Provider<ErrorMessageModel> errorMessageModel;
   private final Provider<CameraSettingsModel> cameraSettingsModel;
   private final Provider<NightModeModel> nightModeModel;
   private final Provider<CompassModel> compassModel;
   private final Provider<SelectedPointModel> navigationModel;
   private final Provider<RouteState> routeState;
   private final Provider<OverlayFactory> overlayFactory;
   private final Provider<GraphicsListener> graphicsListener;
   private final Provider<VisibilityModel> visibilityModel;
   private final Provider<TouchAutoHider> touchAutoHider;
   private final Provider<MapNavigatorView> mapNavigatorView;
   private final Provider<CrashReporterProvider> crashReporterProvider;
   /**
    * The factory hands this to the controller as a plain GLSurfaceView.Renderer; the binding
    * behind the provider decides which implementation it is.
    */
   private final Provider<GLSurfaceView.Renderer> renderer;
   /**
    * The fields and create() list floatSupplier before stub, but get() passes stub first, in the
    * order the GlMapController constructor takes them. Keep that swap if either list changes.
    */
   private final Provider<FloatSupplier> floatSupplier;
   private final Provider<Stub> stub;
   private final Provider<Camera> camera;
   private final Provider<PreferenceStore> preferenceStore;
   private final Provider<ViewBinder> viewBinder;
   /**
    * In the same way, viewBinder, surfaceHolder and tag are stored in that order but passed to
    * GlMapController as tag, surfaceHolder, viewBinder.
    */
   private final Provider<SurfaceViewHolder> surfaceHolder;
   private final Provider<Tag> tag;
   private final Provider<Measurable> measurable;

   /**
    * Only stores the providers and calls none of them. Building the factory therefore creates no
    * dependency, and a failing provider only shows up once get() runs.
    */
   private ActivityPresenterFactory(ServiceModule module, Provider<Context> context, Provider<DefaultSettingsStore> settingsStore, Provider<DrawableFactory> drawableFactory, Provider<CoreDataAccess> coreDataAccess, Provider<ArrowIconResolver> arrowIconResolver, Provider<MapView> mapView, Provider<ErrorMessageModel> errorMessageModel, Provider<CameraSettingsModel> cameraSettingsModel, Provider<NightModeModel> nightModeModel, Provider<CompassModel> compassModel, Provider<SelectedPointModel> navigationModel, Provider<RouteState> routeState, Provider<OverlayFactory> overlayFactory, Provider<GraphicsListener> graphicsListener, Provider<VisibilityModel> visibilityModel, Provider<TouchAutoHider> touchAutoHider, Provider<MapNavigatorView> mapNavigatorView, Provider<CrashReporterProvider> crashReporterProvider, Provider<GLSurfaceView.Renderer> renderer, Provider<FloatSupplier> floatSupplier, Provider<Stub> stub, Provider<Camera> camera, Provider<PreferenceStore> preferenceStore, Provider<ViewBinder> viewBinder, Provider<SurfaceViewHolder> surfaceHolder, Provider<Tag> tag, Provider<Measurable> measurable) {
      this.module = module;
      this.context = context;
      this.settingsStore = settingsStore;
      this.drawableFactory = drawableFactory;
      this.coreDataAccess = coreDataAccess;
      this.arrowIconResolver = arrowIconResolver;
      this.mapView = mapView;
      this.errorMessageModel = errorMessageModel;
      this.cameraSettingsModel = cameraSettingsModel;
      this.nightModeModel = nightModeModel;
      this.compassModel = compassModel;
      this.navigationModel = navigationModel;
      this.routeState = routeState;
      this.overlayFactory = overlayFactory;
      this.graphicsListener = graphicsListener;
      this.visibilityModel = visibilityModel;
      this.touchAutoHider = touchAutoHider;
      this.mapNavigatorView = mapNavigatorView;
      this.crashReporterProvider = crashReporterProvider;
      this.renderer = renderer;
      this.floatSupplier = floatSupplier;
      this.stub = stub;
      this.camera = camera;
      this.preferenceStore = preferenceStore;
      this.viewBinder = viewBinder;
      this.surfaceHolder = surfaceHolder;
      this.tag = tag;
      this.measurable = measurable;
   }

   @Override
   public final BaseMapController get() {
      // Java evaluates arguments left to right, so the providers are asked in the order written,
      // context first and measurable last. If a provider has side effects or throws, that order
      // decides what was already created. A new expression never yields null, so checkNotNull
      // always returns the same controller, and the cast only widens it to the declared return
      // type.
      return (BaseMapController) Preconditions.checkNotNull(new GlMapController(this.context.get(), this.settingsStore.get(), this.drawableFactory.get(), this.coreDataAccess.get(), this.arrowIconResolver.get(), this.mapView.get(), this.errorMessageModel.get(), this.cameraSettingsModel.get(), this.nightModeModel.get(), this.compassModel.get(), this.navigationModel.get(), this.routeState.get(), this.overlayFactory.get(), this.graphicsListener.get(), this.visibilityModel.get(), this.touchAutoHider.get(), this.mapNavigatorView.get(), this.crashReporterProvider.get(), this.renderer.get(), this.stub.get(), this.floatSupplier.get(), this.camera.get(), this.preferenceStore.get(), this.tag.get(), this.surfaceHolder.get(), this.viewBinder.get(), this.measurable.get()), "Cannot return null from a non-@Nullable @Provides method");
   }

   /**
    * Forwards its arguments to the private constructor in the same order. Callers follow this
    * parameter list, not the order GlMapController expects.
    */
   public static ActivityPresenterFactory create(ServiceModule module, Provider<Context> context, Provider<DefaultSettingsStore> settingsStore, Provider<DrawableFactory> drawableFactory, Provider<CoreDataAccess> coreDataAccess, Provider<ArrowIconResolver> arrowIconResolver, Provider<MapView> mapView, Provider<ErrorMessageModel> errorMessageModel, Provider<CameraSettingsModel> cameraSettingsModel, Provider<NightModeModel> nightModeModel, Provider<CompassModel> compassModel, Provider<SelectedPointModel> navigationModel, Provider<RouteState> routeState, Provider<OverlayFactory> overlayFactory, Provider<GraphicsListener> graphicsListener, Provider<VisibilityModel> visibilityModel, Provider<TouchAutoHider> touchAutoHider, Provider<MapNavigatorView> mapNavigatorView, Provider<CrashReporterProvider> crashReporterProvider, Provider<GLSurfaceView.Renderer> renderer, Provider<FloatSupplier> floatSupplier, Provider<Stub> stub, Provider<Camera> camera, Provider<PreferenceStore> preferenceStore, Provider<ViewBinder> viewBinder, Provider<SurfaceViewHolder> surfaceHolder, Provider<Tag> tag, Provider<Measurable> measurable) {
      return new ActivityPresenterFactory(module, context, settingsStore, drawableFactory, coreDataAccess, arrowIconResolver, mapView, errorMessageModel, cameraSettingsModel, nightModeModel, compassModel, navigationModel, routeState, overlayFactory, graphicsListener, visibilityModel, touchAutoHider, mapNavigatorView, crashReporterProvider, renderer, floatSupplier, stub, camera, preferenceStore, viewBinder, surfaceHolder, tag, measurable);
   }
}
