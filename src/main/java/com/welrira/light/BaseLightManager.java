/*
 * Base for light controllers: it holds the context, a Handler on the main looper, and the attached
 * activity and its window. Static helpers send LightIntentAction intents through the app-local
 * broadcast manager, so any caller with a context can reach the receiver that listens for those
 * actions without a reference to it. setDaytime goes through that same broadcast path rather than
 * changing state directly, and setWindowBrightness writes a value straight into a window's layout
 * params.
 */
package com.welrira.light;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseLightManager implements LightController {
	protected final Context context;
	protected final Handler handler;
    protected Activity activity;
    protected Window window;

    protected boolean chargerPlugged;
	protected volatile boolean strongDim;
	
	public BaseLightManager(Context context) {
		super();
		this.context = context;
		// The Handler is bound to the main looper so subclasses can post window work there from
		// any thread.
		handler = new Handler(context.getMainLooper());
	}

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
        // window stays null until attach is called, so code that touches the window has to check
        // for null.
        this.window = activity.getWindow();
    }

	public static void sendLocalBroadcast(Context context, Intent intent) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * Uaktywnia zarządznaie podświetleniem.
	 */
	public static void sendEvent(Context context) {
		sendLocalBroadcast(context, LightIntentAction.EVENT.createIntent());
	}
	
	/**
	 * Włącza ekran na zawsze
	 */
	public static void sendPermanentOn(Context context, int flag) {
		sendLocalBroadcast(context, LightIntentAction.PERMANENT_ON.createIntent().putExtra("flag", flag));
	}	
	
	public static void sendPermanentOff(Context context, int flag) {
		sendLocalBroadcast(context, LightIntentAction.PERMANENT_OFF.createIntent().putExtra("flag", flag));
	}	
	
	public static final void setWindowBrightness(final Window window, final float value) {
		final WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.screenBrightness = value;
		window.setAttributes(layoutParams);
	}

	@Override
	public final void setDaytime(boolean d) {
		BaseLightManager.sendLocalBroadcast(context,LightIntentAction.DAYTIME_SWITCH.createIntent().putExtra("day", d));
	}
}
