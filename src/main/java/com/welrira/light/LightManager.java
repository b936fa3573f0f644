/*
 * Decides when the screen dims and what brightness and keep-screen-on flag the attached window
 * gets. Local broadcasts (events, manoeuvres, permanent-on bits, dim enable, daytime) and battery
 * changes update flags. Each change ends in refreshDimState, which asks isDimmed and passes the
 * result to doSetLight, which applies it on the main thread. A DimRunnable queued 30 seconds after
 * an event clears eventPending so a later refresh can dim. The constructor registers the receiver,
 * attach supplies the window, and release unregisters the receiver and restores automatic
 * brightness if this manager switched it off.
 */
package com.welrira.light;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.EventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.BrightnessPermissionsHost;
import com.welrira.ui.activity.menus.SettingsDialogHelper;
import com.welrira.ui.activity.menus.settings.SettingsDialogLauncherActivity;
import com.welrira.ui.activity.menus.settings.preference.legacy.LegacyDisplaySettingsPreferenceActivity;
import com.welrira.ui.controller.PermissionsController;

public final class LightManager extends BaseLightManager {

	private static final String TAG = LightManager.class.getSimpleName();

	/**
	 * One receiver serves both the system battery broadcast and the local light actions.
	 */
	private final LightActionReceiver receiver;
	/**
	 * The queued DimRunnable, or null when none is queued. It is read and written under this
	 * object's lock.
	 */
	private DimRunnable pendingDim;
    private BrightnessPermissionsHost host;

	/**
	 * Starts true, so nothing dims until the first queued DimRunnable fires. Every event sets it
	 * back to true.
	 */
	private boolean eventPending = true;

	/**
	 * While true, isDimmed returns false. Dimming therefore also waits until a MANOUVRE broadcast
	 * disarms it.
	 */
	private boolean manouvreArmed = true;
	private boolean dimEnabled;
	/**
	 * Set by release and never cleared, so a released manager queues no further dim.
	 */
	private boolean dimCancelled;
	/**
	 * Records that the system was in automatic mode when manual mode was forced, so
	 * enableAutoBrightness and release know to switch it back.
	 */
	private boolean autoBrightnessActive;

	/**
	 * Bits held by callers that keep the light permanently on. Any nonzero value blocks both
	 * dimming and dim scheduling.
	 */
	private int permanentFlags;

	private DefaultSettingsStore settings;
	
	private DimLockFrameLayout dimLockLayout;
	
	private final EventLogger logger;
	
	@Override
	public void setDimLockLayout(DimLockFrameLayout dimLockLayout) {
		this.dimLockLayout = dimLockLayout;
	}

	public LightManager(Context context, DefaultSettingsStore settings) {
		super(context);
		this.settings = settings;
		receiver = new LightActionReceiver();
		logger = ClientEventLogger.getInstance();
		// registerReceiver returns the sticky battery intent, which gives the current plug state
		// without waiting for a broadcast.
		final Intent batteryStatus = context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (batteryStatus != null) {
			int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			// Only AC and USB count as plugged. Other plug types, and the -1 default for a missing
			// extra, count as unplugged.
			chargerPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
		}
		else {
			chargerPlugged = false;
		}
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, LightIntentAction.createIntentFilter());
		logger.log(LogCategory.LIGHT_MANAGER, TAG, "Starting LightManager, charger=%b", chargerPlugged);
	}

	@Override
	public void release() {
		// dimCancelled stops later scheduleDim calls, and removeCallbacks drops a dim that is
		// already queued.
		synchronized (this) {
			dimCancelled = true;
			if (pendingDim != null) {
				handler.removeCallbacks(pendingDim);
			}
		}

		// Automatic mode is restored only if this manager turned it off. The toast is posted to
		// the main-looper handler.
		if (autoBrightnessActive) {
			enableAutoBrightness();
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, R.string.backlight_auto_brightness_on, Toast.LENGTH_LONG).show();
				}
			});
		}
		
		context.unregisterReceiver(receiver);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}
	
	@Override
    public void attach(Activity activity) {
		super.attach(activity);
        this.host = activity instanceof BrightnessPermissionsHost
                ? (BrightnessPermissionsHost) activity
                : null;
		// Dimming stays off until a DIM_ENABLE broadcast turns it on. The refresh applies the
		// undimmed state to the new window, and a fresh timer starts.
		dimEnabled = false;
		refreshDimState();
		scheduleDim(true);
	}

	private void refreshDimState() {
		// When the manual brightness option is set, the day or night percentage becomes a 0–1
		// window brightness, replaced by the dim level when dimmed. Example: 60 gives 0.6, or 0.1
		// or 0.01 when dimmed. A value of 0 hands brightness back to the system (-1) and drops
		// keep-screen-on.
		if (settings.getBoolean(RegistryKeys.BACKLIGHT_BRIGHTNESS_TYPE)) {
			DefaultSettingsStore settings2 = new DefaultSettingsStore(context);
			boolean isDaytime = !settings2.getBoolean(RegistryKeys.NIGHT_VISION);
			float brightness = settings.getFloat(isDaytime ? RegistryKeys.BACKLIGHT_BRIGHTNESS_DAY : RegistryKeys.BACKLIGHT_BRIGHTNESS_NIGHT) / 100f;
			boolean isDimmed = isDimmed();
			if (brightness != 0f && isDimmed) {
				brightness = getDimBrightness();
			}
			if (brightness == 0f) {
				doSetLight(false, -1f, false, isDimmed);
			}
			else {
				doSetLight(true, brightness, true, isDimmed);
			}
		}
		else {
			// Without the manual option, the screen is kept on and follows system brightness (-1)
			// in auto mode. Manual mode is forced only to apply the dim level.
			final boolean isDimmed = isDimmed();
			if (isDimmed) {
				doSetLight(true, getDimBrightness(), true, isDimmed);
			}
			else {
				doSetLight(true, -1f, false, isDimmed);
			}
		}
	}

	/**
	 * The window update is built as a runnable so it runs at once on the main thread or is posted
	 * there from another thread. dimmed is captured at call time and is compared with a fresh
	 * isDimmed only for logging.
	 */
	private void doSetLight(final boolean enableLight, final float brightness, final boolean enableManual, final boolean dimmed) {
		logger.log(LogCategory.LIGHT_MANAGER, TAG, "Thread %s doSetLight(%b, %f, %b, %b), revertAuto=%b", Thread.currentThread(), enableLight, brightness, enableManual, dimmed, autoBrightnessActive);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (isDimmed() != dimmed) {
					logger.log(LogCategory.LIGHT_MANAGER, TAG, "doSetLight - isDimmed=%b isDimmed() = %b, %s %s",
							dimmed, isDimmed(), permanentFlags, Integer.toBinaryString(permanentFlags));
				}
				
				// These calls change the system mode only once autoBrightnessActive has been
				// latched.
				if (enableManual) {
					enableManualBrightness();
				}
				else {
					enableAutoBrightness();
				}

				if (window != null) {
					if (enableLight) {
						window.addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
					else {
						window.clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
					}

					// A negative value such as -1 makes the window use the system brightness
					// setting.
					setWindowBrightness(window, brightness);
				}								
				
				// The overlay is made visible while dimmed so it catches the touch that wakes the
				// screen. Otherwise unlock hides it.
				if (dimLockLayout != null) {
					dimLockLayout.logger.log(LogCategory.LIGHT_MANAGER, DimLockFrameLayout.class.getSimpleName(), "handleDoSetLight(%b)", dimmed);
					if (dimmed) {
						dimLockLayout.setVisibility(View.VISIBLE);
                        dimLockLayout.logger.log(LogCategory.LIGHT_MANAGER, DimLockFrameLayout.class.getSimpleName(), "lock() 0x%s", Integer.toHexString(dimLockLayout.getVisibility()));
					}
					else {
						dimLockLayout.unlock();
					}			
				}
			}
		};

		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			logger.log(LogCategory.LIGHT_MANAGER, TAG, "postpone dim execution - %s", Thread.currentThread());
			handler.post(runnable);
		}
	}
	
	private float getDimBrightness() {
		// strongDim comes from the DAYTIME_SWITCH day extra, so day uses 0.1 and night uses 0.01.
		return strongDim ? 0.1f : 0.01f;
	}

	/**
	 * @return whether the screen is to be dimmed now
	 */
	private boolean isDimmed() {
		final boolean smart = settings.getBoolean(RegistryKeys.BACKLIGHT_BRIGHTNESS_SMART);
		final boolean chargerNotLit = !(settings.getBoolean(RegistryKeys.BACKLIGHT_BRIGHTNESS_CHARGER) && chargerPlugged);
		// All six conditions must hold: the timer has fired since the last event, manoeuvre
		// detection is disarmed, smart brightness and dimming are enabled, the charger option does
		// not keep the light up while plugged, and no permanent bit is set.
		final boolean v = !eventPending 
			&& !manouvreArmed 
			&& smart
			&& dimEnabled 
			&& chargerNotLit
			&& !isPermanent();
		logger.log(LogCategory.LIGHT_MANAGER, TAG, "isDimmed: !onEvent=%b, !attentionState=%b, backlag_brightness_smart=%b, dimAvailable=%b, !backlight_charger&&chargerPlugged=%b !isPermanent()=%b %s t: %s",
				!eventPending, !manouvreArmed, smart, dimEnabled, chargerNotLit, !isPermanent(), 
				Integer.toBinaryString(permanentFlags), pendingDim);
		return v;
	}

	private void scheduleDim(boolean reset) {
		logger.log(LogCategory.LIGHT_MANAGER, TAG, "start scheduleDim (%b, %b, %b)", reset, !eventPending, isPermanent());
		// No timer is queued when no event is pending or while a permanent bit holds the light.
		if (eventPending && !isPermanent()) {
			synchronized (this) {
				if (!dimCancelled) {
					if (pendingDim != null) {
						// With reset false, a running timer is kept, so PERMANENT_OFF does not
						// extend it. With reset true, the full 30 seconds restart.
						if (!reset) {
							return;
						}
						handler.removeCallbacks(pendingDim);
					}
					pendingDim = new DimRunnable();
					logger.log(LogCategory.LIGHT_MANAGER, TAG, "scheduleDim(%b) before sendMessageDelayed", reset);
					// A Message obtained with a callback runs pendingDim on the handler's looper,
					// and removeCallbacks can still remove it by that runnable.
					handler.sendMessageDelayed(
							Message.obtain(handler, pendingDim), 30 * 1000);
				}
			}
		}
	}

	@Override
	public void enableAutoBrightness() {
		// Switches back only if this manager forced manual mode. autoBrightnessActive is never
		// cleared, so later calls keep toggling the system mode.
		if (autoBrightnessActive) {
			setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		}
	}

	@Override
	public void enableManualBrightness() {
		// Latches to true once automatic mode is seen, before manual mode overwrites it, so the
		// original mode can be restored later.
		autoBrightnessActive |= isAutoBrightnessMode();
		if (autoBrightnessActive) {
			setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
	}

	private final class DimRunnable implements Runnable {

		private long createdAt;

		public DimRunnable() {
			createdAt = System.currentTimeMillis();
		}

		/**
		 * Clearing eventPending is what lets isDimmed return true on the refresh that follows.
		 */
		@Override
		public final void run() {
			synchronized (LightManager.this) {
				// Cleared under the lock so scheduleDim and the receiver see no pending timer once
				// this one has fired.
				pendingDim = null;
			}

			eventPending = false;

			refreshDimState();
		}
	}
	
	protected void onChargerChanged() {
		logger.log(LogCategory.LIGHT_MANAGER, TAG, "onChargerChanged %b", chargerPlugged);
		// A plug change counts as activity: it wakes the screen and restarts the timer.
		onLightEvent();
	}

	private void onLightEvent() {
		if (dimLockLayout != null) {
			dimLockLayout.unlock();
		}
		
		// eventPending must be set before scheduling, because scheduleDim does nothing unless it
		// is true. The refresh then undims at once.
		eventPending = true;
		scheduleDim(true);
		refreshDimState();
	}

	private boolean isPermanent() {
		return permanentFlags != 0;
	}

	private class LightActionReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			ClientEventLogger.getInstance().log(LogCategory.SYSTEM, "Broadcasting", "LightManagerReceiver onReceive called %s", this);
			if (intent != null) {
				// Light actions are matched first, and anything else falls through to the battery
				// branch.
				final LightIntentAction action = LightIntentAction.fromAction(intent.getAction());
				if (action != null) {
					logger.log(LogCategory.LIGHT_MANAGER, TAG, "handleLightAction(%s, %s)", action, intent);
					final Bundle bundle = intent.getExtras();
					if (bundle != null) {
						for (final String k : bundle.keySet()) {
							logger.log(LogCategory.LIGHT_MANAGER, TAG, "extra(%s -> %s)", k, bundle.get(k));
						}
					}
					switch (action) {
					case PERMANENT_ON:
						final int flag1 = intent.getIntExtra("flag", 0);
						logger.log(LogCategory.LIGHT_MANAGER, TAG, "onPermanentLightEventOn(%d) %s", flag1, Integer.toBinaryString(flag1));
						// Bits from several callers are OR-ed together so each caller can hold the
						// light independently. The pending timer is dropped, and eventPending is
						// set so the screen wakes.
						permanentFlags |= flag1;
						logger.log(LogCategory.LIGHT_MANAGER, TAG, "cancelDim()");
						synchronized (LightManager.this) {
							if (pendingDim != null) {
								handler.removeCallbacks(pendingDim);
								pendingDim = null;
							}
						}
						eventPending = true;
						refreshDimState();

						break;
					case PERMANENT_OFF:
						final int flag2 = intent.getIntExtra("flag", 0);
						logger.log(LogCategory.LIGHT_MANAGER, TAG, "onPermanentLightEventOff(%d) %s", flag2, Integer.toBinaryString(flag2));
						// Clears only this caller's bits. Once no bits remain, a timer starts,
						// since eventPending is still true from PERMANENT_ON.
						permanentFlags &= ~flag2;
						if (!isPermanent()) {
							scheduleDim(false);
						}
						refreshDimState();
						break;
					case EVENT:
						onLightEvent();
						break;
					case MANOUVRE:
						final double man = intent.getDoubleExtra("manouvre", -1.0);
						final double warn = intent.getDoubleExtra("warning", -1.0);
						final float speed = intent.getFloatExtra("avgSpeed", 0);
						// The smaller of the two values is divided by avgSpeed and scaled by 3600.
						// For example, 1.0 at speed 10 gives 360. Zero speed yields infinity or
						// NaN, and a missing extra defaults to -1.
						double state = Math.min(man, warn);
						double speed2 = state / speed * 3600.0;
						logger.log(LogCategory.LIGHT_MANAGER, TAG, "onManouvre(%f, %f)", state, speed2);
						// Fires once per approach: it needs speed2 above 180, man above 2.1 and
						// warn above 0.55, and then disarms. It re-arms only when a value drops
						// below 2.1, 0.55 or 120, leaving a gap between 120 and 180.
						if (manouvreArmed && speed2 > 180 && man > 2.1 && warn > 0.55) {
							onLightEvent();
							manouvreArmed = false;
						} else if (man < 2.1 || warn < 0.55 || speed2 < 120) {
							manouvreArmed = true;
						}

						refreshDimState();
						break;
					case DIM_ENABLE:
						// A missing extra disables dimming.
						dimEnabled = intent.getBooleanExtra("dim", false);
						refreshDimState();
						break;
					case AUTO_BRIGHTNESS:
						enableAutoBrightness();
						break;
					case MANUAL_BRIGHTNESS:
						// Only the manual brightness option also switches the system brightness
						// mode when confirmed. The smart option changes just the stored setting.
						setBacklightOption(RegistryKeys.BACKLIGHT_BRIGHTNESS_TYPE, true);
						break;
					case SMART_BRIGHTNESS:
						setBacklightOption(RegistryKeys.BACKLIGHT_BRIGHTNESS_SMART, false);
						break;
					case DAYTIME_SWITCH:
						// A missing extra counts as day.
						strongDim = intent.getBooleanExtra("day", true);
						refreshDimState();
						break;
					}
				} else {
					logger.log(LogCategory.LIGHT_MANAGER, TAG, "handleAction(%s)", intent);
					if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
						int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
						// Only a real plug change reaches onChargerChanged, so repeated battery
						// broadcasts with the same state do not wake the screen.
						boolean chargerNowPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
						if (chargerNowPlugged != chargerPlugged) {							
							chargerPlugged = chargerNowPlugged;
							onChargerChanged();
						}
					}
				}
			}
		}
	}

	protected boolean isAutoBrightnessMode() {
		// A missing setting returns -1, which counts as not automatic.
		final int brightnessValue = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1);
		return brightnessValue == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	protected void setBrightnessMode(final int mode) {
		// Without write permission on Marshmallow or later, the system mode cannot change. In that
		// case the smart and manual options are turned off in settings if the system is automatic,
		// and the mode is left as it is.
		if (PermissionsController.isMarshmallowOrLater() && !Settings.System.canWrite(context)) {
			settings.putBoolean(RegistryKeys.BACKLIGHT_BRIGHTNESS_SMART, settings.getBoolean(RegistryKeys.BACKLIGHT_BRIGHTNESS_SMART) && !isAutoBrightnessMode());
			settings.putBoolean(RegistryKeys.BACKLIGHT_BRIGHTNESS_TYPE, settings.getBoolean(RegistryKeys.BACKLIGHT_BRIGHTNESS_TYPE) && !isAutoBrightnessMode());
		}
		else 	
		Settings.System.putInt(context.getContentResolver(),
                               Settings.System.SCREEN_BRIGHTNESS_MODE,
                               mode);
	}

	/**
	 * Shows settings change dialog only if automatic brightness mode is on
	 */
	private void setBacklightOption(final RegistryKeys key,
			final boolean changesBrightnessMode) {
		// An attached activity is needed to show the dialog. Without one the request is ignored.
		if (activity != null) {
			if (isAutoBrightnessMode()) {
				final DimOverrideDialog dimOverrideDialog = new DimOverrideDialog(
						activity);
				final DialogInterface.OnClickListener onPositiveClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Asks for write-settings permission tied to this key when the activity
						// hosts a permissions controller. The option is stored as enabled either
						// way.
						if (PermissionsController.isMarshmallowOrLater() && !Settings.System.canWrite(context)) {
							if (host != null) {
								host.getPermissionsController().requestWriteSettings(key);
							}
						}
						if (changesBrightnessMode) {
							enableManualBrightness();
						}
						settings.putBoolean(key, true);
					}
				};
				final DialogInterface.OnClickListener onNegativeClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (changesBrightnessMode) {
							enableAutoBrightness();
						}
						settings.putBoolean(key, false);
					}
				};

				// The legacy preference screen gets the dialog through a launcher activity with
				// the key name and flag, so these listeners are not used there.
				if (dimOverrideDialog.activity instanceof LegacyDisplaySettingsPreferenceActivity) {
					SettingsDialogLauncherActivity.launch(dimOverrideDialog.activity, SettingsDialogHelper.DIALOG_SETTINGS_BACKLIGHT_SETTINGS_OVERRIDE, new Object[] {key.getEntryName(dimOverrideDialog.activity), changesBrightnessMode});
				}
				else {
					DimOverrideDialog.showOverrideDialog(dimOverrideDialog.activity, false, onPositiveClickListener, onNegativeClickListener);
				}
			} else {
				// The system is not in automatic mode, so the option is enabled without asking.
				settings.putBoolean(key, true);
			}
		}
	}
}
