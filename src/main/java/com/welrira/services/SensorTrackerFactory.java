/*
 * Builds a new TileIdProvider from a CameraTileFrustum and a MapController on each get() call. It
 * also calls the Stub and Camera providers beforehand, without passing their results on. All four
 * providers are stored by the private constructor and first used in get().
 */
package com.welrira.services;

import com.welrira.opengl.Camera;
import com.welrira.opengl.CameraTileFrustum;
import com.welrira.tilerender.TileIdProvider;
import com.welrira.j.contracts.MapController;
import com.welrira.j.contracts.Stub;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SensorTrackerFactory implements Factory {
    private final ServiceModule module;
    /**
     * Supplies a Stub that get() requests and then drops.
     */
    private final Provider<Stub> lifecycleProvider;
    private final Provider<Camera> cameraProvider;
    private final Provider<CameraTileFrustum> glStateProvider;
    /**
     * Supplies the MapController, passed as the second TileIdProvider argument.
     */
    private final Provider<MapController> sensorProvider;

    @Override
    public final Object get() {
        // Both are resolved but not handed to the created object.
        this.lifecycleProvider.get();
        this.cameraProvider.get();
        // These earlier provider calls run first. Any exception or side effect they raise
        // therefore happens before the frustum and controller are resolved and the TileIdProvider
        // is built.
        return Preconditions.checkNotNull(new TileIdProvider(this.glStateProvider.get(), this.sensorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private SensorTrackerFactory(ServiceModule module, Provider<Stub> lifecycleProvider, Provider<Camera> cameraProvider, Provider<CameraTileFrustum> glStateProvider, Provider<MapController> sensorProvider) {
        this.module = module;
        this.lifecycleProvider = lifecycleProvider;
        this.cameraProvider = cameraProvider;
        this.glStateProvider = glStateProvider;
        this.sensorProvider = sensorProvider;
    }

    public static SensorTrackerFactory create(ServiceModule module, Provider<Stub> lifecycleProvider, Provider<Camera> cameraProvider, Provider<CameraTileFrustum> glStateProvider, Provider<MapController> sensorProvider) {
        return new SensorTrackerFactory(module, lifecycleProvider, cameraProvider, glStateProvider, sensorProvider);
    }
}
