/*
 * Builds the map Camera for Dagger from screen density, the current location and the active zoom
 * setting. Each get() first resolves all three providers. It then reads density from the Resources
 * display metrics and the location from the DataSupplier's data model, and passes the zoom setting
 * through Camera.toMapUnits before constructing the Camera.
 */
package com.welrira.services;

import android.content.res.Resources;

import com.welrira.datamodel.GeoLocation;
import com.welrira.j.contracts.DataSupplier;
import com.welrira.opengl.Camera;
import com.welrira.ui.model.autozoom.CameraSettingsModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CameraFactory implements Factory<Camera> {
    private final ServiceModule module;
    private final Provider<Resources> resourcesProvider;
    private final Provider<DataSupplier> profileProvider;
    private final Provider<CameraSettingsModel> cameraSettingsProvider;

    @Override
    public Camera get() {
        Resources resources = this.resourcesProvider.get();
        DataSupplier profile = this.profileProvider.get();
        CameraSettingsModel cameraSettings = this.cameraSettingsProvider.get();
        // Android's density is the display scale factor relative to the baseline, for example 2.0
        // on a screen with twice the baseline pixel density.
        float density = resources.getDisplayMetrics().density;
        // The location is read once here, so the camera starts wherever the DataSupplier reports
        // at the moment get() runs.
        GeoLocation location = profile.getDataModel();
        // activeZoom() must not return null, or this call throws before any Camera is built.
        float settingValue = cameraSettings.activeZoom().getZoom();
        // The raw setting value is turned into a scale by Camera.toMapUnits, not passed in directly.
        return Preconditions.checkNotNull(new Camera(density, location, Camera.toMapUnits(settingValue)), "Cannot return null from a non-@Nullable @Provides method");
    }

    private CameraFactory(ServiceModule module, Provider<Resources> resourcesProvider, Provider<DataSupplier> profileProvider, Provider<CameraSettingsModel> cameraSettingsProvider) {
        this.module = module;
        this.resourcesProvider = resourcesProvider;
        this.profileProvider = profileProvider;
        this.cameraSettingsProvider = cameraSettingsProvider;
    }

    /**
     * Only stores the providers; nothing is resolved until get() is called.
     */
    public static CameraFactory create(ServiceModule module, Provider<Resources> resourcesProvider, Provider<DataSupplier> profileProvider, Provider<CameraSettingsModel> cameraSettingsProvider) {
        return new CameraFactory(module, resourcesProvider, profileProvider, cameraSettingsProvider);
    }
}
