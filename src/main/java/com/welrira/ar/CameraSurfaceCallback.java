/*
 * Drives the camera preview behind the overlay from the surface lifecycle. It opens the camera
 * when the surface appears, applies size and rotation when the surface changes, and releases the
 * camera when it goes. A permission denial sets cameraDisabled, after which all three callbacks do
 * nothing.
 */
package com.welrira.ar;

import android.hardware.Camera;
import android.view.Display;
import android.view.SurfaceHolder;

import com.welrira.ui.activity.misc.AugmentedRealityActivityLauncher;

public final class CameraSurfaceCallback implements SurfaceHolder.Callback {
    private Camera camera;
    private boolean cameraDisabled;
    private AugmentedRealityActivityLauncher.ArCallback host;
    private Display display;

    public CameraSurfaceCallback(AugmentedRealityActivityLauncher.ArCallback host, Display display) {
        this.host = host;
        this.display = display;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        if (!this.cameraDisabled) {
            if (this.host.hasCameraPermission()) {
                // Errors while opening or attaching are reported through the host. The camera
                // field stays null only if open itself failed.
                try {
                    this.camera = Camera.open();
                    this.camera.setPreviewDisplay(holder);
                } catch (Exception e) {
                    this.host.showError();
                }
            } else {
                this.host.closeOnDenied();
                this.cameraDisabled = true;
            }
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        int correctRotation;
        if (!this.cameraDisabled && this.camera != null) {
            Camera.Parameters params = this.camera.getParameters();
            // Takes whichever size the camera lists first.
            Camera.Size largestSize = params.getSupportedPreviewSizes().get(0);
            params.setPreviewSize(largestSize.width, largestSize.height);
            // The preview is stopped before the new size and display orientation are applied, then
            // restarted.
            this.camera.stopPreview();
            Camera camera = this.camera;
            // Display orientation values 0, 2 and any unknown value turn the preview 90 degrees, 1
            // leaves it at 0, and 3 turns it 180.
            switch (this.display.getOrientation()) {
                case 0:
                case 2:
                    correctRotation = 90;
                    break;
                case 1:
                    correctRotation = 0;
                    break;
                case 3:
                    correctRotation = 180;
                    break;
                default:
                    correctRotation = 90;
                    break;
            }
            camera.setDisplayOrientation(correctRotation);
            this.camera.setParameters(params);
            this.camera.startPreview();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        if (!this.cameraDisabled && this.camera != null) {
            this.camera.stopPreview();
            this.camera.release();
            // Clearing the field makes surfaceChanged skip its work until surfaceCreated opens the
            // camera again.
            this.camera = null;
        }
    }
}
