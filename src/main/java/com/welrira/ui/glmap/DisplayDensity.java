/*
 * Tracks two densities in dpi: the one seen on first run, saved in settings so it lasts across
 * launches, and the current one, reread from the default display on construction and on each
 * configuration change. getWidth returns the current value and getHeight the saved first-run
 * value.
 */
package com.welrira.ui.glmap;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.measure.Measurable;

import java.text.MessageFormat;

public final class DisplayDensity implements Measurable {

	private final DefaultSettingsStore settings;
	private final Context context;
	private float originalDensityDpi;
	private float currentDensityDpi;

	public DisplayDensity(Context context, DefaultSettingsStore settings) {
		this.context = context;
		this.settings = settings;
		update();
	}

	private void update() {
		// A negative stored value means no original density was saved yet.
		Float originalDensityOrNull = settings.getFloat(RegistryKeys.ORIGINAL_SCREEN_DENSITY_DPI);
		if (originalDensityOrNull < 0) {
            originalDensityOrNull = null;
        }
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		currentDensityDpi = metrics.densityDpi;
		// First run only: the current density becomes the saved original, so both getters agree
		// until the density changes; for example, 420 saved and a later 480 give width 480 and
		// height 420.
		if (originalDensityOrNull == null) {
			settings.putFloat(RegistryKeys.ORIGINAL_SCREEN_DENSITY_DPI, currentDensityDpi);
			originalDensityDpi = currentDensityDpi;
		} else {
			originalDensityDpi = originalDensityOrNull;
		}
		MessageFormat.format("DisplayDensityDpi.update() originalDensityDpi: {0}, currentDensityDpi: {1}", originalDensityDpi, currentDensityDpi);
	}

	@Override
	public final float getWidth() {
		return currentDensityDpi;
	}

	@Override
	public final float getHeight() {
		return originalDensityDpi;
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		update();
	}
}
