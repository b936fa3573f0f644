/*
 * Assembles the GLSurfaceView.Renderer binding as a MapRenderer wired to fifteen dependencies,
 * among them camera, clock, GL and shader access, a tile frustum and several lifecycle-style
 * callbacks. The factory keeps one provider per dependency and resolves them all only when get()
 * runs, so creating the factory constructs no renderer parts. Each get() returns a fresh renderer.
 * Its GlApi and FloatConsumer inputs are the types that SimpleFactory and ThreeArgFactory return.
 */
package com.welrira.services;

import android.opengl.GLSurfaceView;

import com.welrira.opengl.Camera;
import com.welrira.opengl.CameraTileFrustum;
import com.welrira.opengl.RenderContext;
import com.welrira.tilerender.MapRenderer;
import com.welrira.j.contracts.Disposable;
import com.welrira.j.contracts.DistanceIndex;
import com.welrira.j.contracts.FloatConsumer;
import com.welrira.j.contracts.Lifecycle;
import com.welrira.j.contracts.Resettable;
import com.welrira.j.contracts.ShaderHolder;
import com.welrira.j.contracts.Stoppable;
import com.welrira.j.contracts.Stub;
import com.welrira.j.contracts.ViewBinder;
import com.welrira.j.contracts.ZoomListener;
import com.welrira.j.platform.api.ClockApi;
import com.welrira.j.platform.api.GlApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RendererFactory implements Factory {
  private final ServiceModule module;

  private final Provider<ZoomListener> zoomListenerProvider;

  private final Provider<Resettable> resettableProvider;

  private final Provider<Disposable> disposableProvider;

  private final Provider<Stoppable> stoppableProvider;

  private final Provider<Lifecycle> lifecycleProvider;

  private final Provider<Stub> stubProvider;

  private final Provider<Camera> cameraProvider;

  private final Provider<FloatConsumer> floatConsumerProvider;

  private final Provider<ClockApi> clockApiProvider;

  /**
   * ThreeArgFactory also hands a DistanceIndex to FrameThrottle, so the renderer and that throttle
   * depend on the same binding type.
   */
  private final Provider<DistanceIndex> distanceIndexProvider;

  private final Provider<RenderContext> renderContextProvider;

  private final Provider<ViewBinder> viewBinderProvider;

  private final Provider<CameraTileFrustum> cameraTileFrustumProvider;

  private final Provider<ShaderHolder> shaderHolderProvider;

  /**
   * SimpleFactory supplies this type as a new GlEnvironment.
   */
  private final Provider<GlApi> glApiProvider;

  @Override
  public final Object get() {
    // Arguments are resolved left to right in exactly this sequence, zoom listener first and GL
    // API last. They must stay aligned with the MapRenderer constructor's parameter order. Adding
    // or removing a dependency means changing the field list, the constructor, create() and this
    // call together.
    return (GLSurfaceView.Renderer) Preconditions.checkNotNull(new MapRenderer(zoomListenerProvider.get(), resettableProvider.get(), disposableProvider.get(), stoppableProvider.get(), lifecycleProvider.get(), stubProvider.get(), cameraProvider.get(), floatConsumerProvider.get(), clockApiProvider.get(), distanceIndexProvider.get(), renderContextProvider.get(), viewBinderProvider.get(), cameraTileFrustumProvider.get(), shaderHolderProvider.get(), glApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The private constructor only stores the providers. No provider is invoked until get(), so a
   * dependency that cannot be supplied yet does not block creating the factory.
   */
  private RendererFactory(ServiceModule module, Provider<ZoomListener> zoomListenerProvider, Provider<Resettable> resettableProvider, Provider<Disposable> disposableProvider, Provider<Stoppable> stoppableProvider, Provider<Lifecycle> lifecycleProvider, Provider<Stub> stubProvider, Provider<Camera> cameraProvider, Provider<FloatConsumer> floatConsumerProvider, Provider<ClockApi> clockApiProvider, Provider<DistanceIndex> distanceIndexProvider, Provider<RenderContext> renderContextProvider, Provider<ViewBinder> viewBinderProvider, Provider<CameraTileFrustum> cameraTileFrustumProvider, Provider<ShaderHolder> shaderHolderProvider, Provider<GlApi> glApiProvider) {
    this.module = module;
    this.zoomListenerProvider = zoomListenerProvider;
    this.resettableProvider = resettableProvider;
    this.disposableProvider = disposableProvider;
    this.stoppableProvider = stoppableProvider;
    this.lifecycleProvider = lifecycleProvider;
    this.stubProvider = stubProvider;
    this.cameraProvider = cameraProvider;
    this.floatConsumerProvider = floatConsumerProvider;
    this.clockApiProvider = clockApiProvider;
    this.distanceIndexProvider = distanceIndexProvider;
    this.renderContextProvider = renderContextProvider;
    this.viewBinderProvider = viewBinderProvider;
    this.cameraTileFrustumProvider = cameraTileFrustumProvider;
    this.shaderHolderProvider = shaderHolderProvider;
    this.glApiProvider = glApiProvider;
  }

  /**
   * Static entry point used in place of the private constructor. It passes all sixteen arguments
   * through in the same order.
   */
  public static RendererFactory create(ServiceModule module, Provider<ZoomListener> zoomListenerProvider, Provider<Resettable> resettableProvider, Provider<Disposable> disposableProvider, Provider<Stoppable> stoppableProvider, Provider<Lifecycle> lifecycleProvider, Provider<Stub> stubProvider, Provider<Camera> cameraProvider, Provider<FloatConsumer> floatConsumerProvider, Provider<ClockApi> clockApiProvider, Provider<DistanceIndex> distanceIndexProvider, Provider<RenderContext> renderContextProvider, Provider<ViewBinder> viewBinderProvider, Provider<CameraTileFrustum> cameraTileFrustumProvider, Provider<ShaderHolder> shaderHolderProvider, Provider<GlApi> glApiProvider) {
    return new RendererFactory(module, zoomListenerProvider, resettableProvider, disposableProvider, stoppableProvider, lifecycleProvider, stubProvider, cameraProvider, floatConsumerProvider, clockApiProvider, distanceIndexProvider, renderContextProvider, viewBinderProvider, cameraTileFrustumProvider, shaderHolderProvider, glApiProvider);
  }
}
