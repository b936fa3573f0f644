/*
 * Builds a GlTileRenderer from twelve injected rendering dependencies on each get() call. These
 * include geometry and segment sources, the camera and its scaling, texture caching and creation,
 * the render context and settings, the tile frustum, and a shader holder. The constructor only
 * stores the providers, and get() resolves them in the renderer's parameter order. The
 * CameraTileFrustum taken here is the same type that GlStateFactory builds.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.opengl.Camera;
import com.welrira.opengl.CameraScaling;
import com.welrira.opengl.CameraTileFrustum;
import com.welrira.opengl.RenderContext;
import com.welrira.opengl.RenderSettings;
import com.welrira.opengl.TextureCacheManager;
import com.welrira.opengl.TextureFactory;
import com.welrira.tilerender.GlTileRenderer;
import com.welrira.j.contracts.GeometryBuilder;
import com.welrira.j.contracts.SegmentList;
import com.welrira.j.contracts.SegmentSource;
import com.welrira.j.contracts.ShaderHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RenderSceneFactory implements Factory {
    private final ServiceModule module;
    /**
     * Supplies the GeometryBuilder, which is the first renderer argument.
     */
    private final Provider<GeometryBuilder> sceneProvider;
    /**
     * Supplies the SegmentSource, passed second.
     */
    private final Provider<SegmentSource> drawableProvider;
    /**
     * Supplies the SegmentList, passed third.
     */
    private final Provider<SegmentList> renderProvider;
    private final Provider<Camera> cameraProvider;
    private final Provider<TextureCacheManager> textureCacheProvider;
    private final Provider<Context> contextProvider;
    /**
     * Supplies the CameraScaling, passed seventh, right after the Android Context.
     */
    private final Provider<CameraScaling> viewProvider;
    /**
     * Supplies the RenderContext, passed eighth.
     */
    private final Provider<RenderContext> glProvider;
    /**
     * Supplies the RenderSettings, passed ninth.
     */
    private final Provider<RenderSettings> surfaceProvider;
    /**
     * Supplies the CameraTileFrustum, passed tenth.
     */
    private final Provider<CameraTileFrustum> displayProvider;
    private final Provider<TextureFactory> textureFactoryProvider;
    /**
     * Supplies the ShaderHolder, passed last. The field name does not reflect its type.
     */
    private final Provider<ShaderHolder> listenerProvider;

    @Override
    public final Object get() {
        // Java evaluates these twelve provider calls left to right, from sceneProvider through
        // listenerProvider, which matches the renderer's constructor order. Several field names do
        // not match their types. Keep the positions aligned by type when editing: for example, the
        // tenth argument must remain the CameraTileFrustum. The null check always passes on a
        // freshly built renderer.
        return Preconditions.checkNotNull(new GlTileRenderer(this.sceneProvider.get(), this.drawableProvider.get(), this.renderProvider.get(), this.cameraProvider.get(), this.textureCacheProvider.get(), this.contextProvider.get(), this.viewProvider.get(), this.glProvider.get(), this.surfaceProvider.get(), this.displayProvider.get(), this.textureFactoryProvider.get(), this.listenerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Only stores the providers, so no rendering dependency is created until get() is called.
     */
    private RenderSceneFactory(ServiceModule module, Provider<GeometryBuilder> sceneProvider, Provider<SegmentSource> drawableProvider, Provider<SegmentList> renderProvider, Provider<Camera> cameraProvider, Provider<TextureCacheManager> textureCacheProvider, Provider<Context> contextProvider, Provider<CameraScaling> viewProvider, Provider<RenderContext> glProvider, Provider<RenderSettings> surfaceProvider, Provider<CameraTileFrustum> displayProvider, Provider<TextureFactory> textureFactoryProvider, Provider<ShaderHolder> listenerProvider) {
        this.module = module;
        this.sceneProvider = sceneProvider;
        this.drawableProvider = drawableProvider;
        this.renderProvider = renderProvider;
        this.cameraProvider = cameraProvider;
        this.textureCacheProvider = textureCacheProvider;
        this.contextProvider = contextProvider;
        this.viewProvider = viewProvider;
        this.glProvider = glProvider;
        this.surfaceProvider = surfaceProvider;
        this.displayProvider = displayProvider;
        this.textureFactoryProvider = textureFactoryProvider;
        this.listenerProvider = listenerProvider;
    }

    public static RenderSceneFactory create(ServiceModule module, Provider<GeometryBuilder> sceneProvider, Provider<SegmentSource> drawableProvider, Provider<SegmentList> renderProvider, Provider<Camera> cameraProvider, Provider<TextureCacheManager> textureCacheProvider, Provider<Context> contextProvider, Provider<CameraScaling> viewProvider, Provider<RenderContext> glProvider, Provider<RenderSettings> surfaceProvider, Provider<CameraTileFrustum> displayProvider, Provider<TextureFactory> textureFactoryProvider, Provider<ShaderHolder> listenerProvider) {
        return new RenderSceneFactory(module, sceneProvider, drawableProvider, renderProvider, cameraProvider, textureCacheProvider, contextProvider, viewProvider, glProvider, surfaceProvider, displayProvider, textureFactoryProvider, listenerProvider);
    }
}
