/*
 * Hosts a preference screen with a zero-spacing layout, a custom title bar and a live link to the
 * context service. onCreate registers a local "kill all" receiver that finishes the screen. It
 * also starts the service and strips padding and margins from the content tree. onResume binds a
 * new service connection and onPause unbinds it, so the serviceConnection field is non-null only
 * between those two calls. While the connection is bound, the ready callback attaches the light
 * manager and fills missing intent extras, and the brightness requests reach the service through
 * that same field.
 */
package com.welrira.ui.activity.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welrira.Application;
import com.welrira.Orange.R;
import com.welrira.services.context.ContextService;
import com.welrira.services.context.ContextServiceConnection;
import com.welrira.services.core.CompactMapService;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.IntentAction;
import com.welrira.ui.controller.PermissionsController;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.DeviceUtils;
import com.welrira.view.ScreenTitle;

public abstract class CommonPreferenceActivity extends android.preference.PreferenceActivity implements BrightnessPermissionsHost {

	private ContextServiceConnection serviceConnection;
    private PermissionsController permissionsController;
    private BroadcastReceiver killReceiver;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActionBar() == null) {
            setTheme(R.style.PreferenceTheme_Legacy);
        }

        // The receiver is kept in a field so onDestroy can unregister the same instance; any local
        // KILL_ALL broadcast finishes this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(killReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, IntentAction.KILL_ALL.getFilter());

        // The service is started with this activity's launch intent, separately from the bind that
        // happens in each onResume.
        startService(ContextServiceConnection.createIntent(this, getIntent()));

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (DeviceUtils.isModernDevice()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }

		// The first child of the content frame is the root of the preference layout; its own
		// padding and margins are cleared here, and its descendants are cleared below.
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		ViewGroup viewGroup = (ViewGroup) content.getChildAt(0);
        clearMargins(viewGroup);

        // The custom header view replaces the home icon and the default title, and its caption is
        // taken from the activity title.
        if(getActionBar() != null) {
            getActionBar().setCustomView(R.layout.navi_preference_header_item);
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayShowTitleEnabled(false);

            final ScreenTitle title = (ScreenTitle) getActionBar().getCustomView().findViewById(R.id.screen_title);
            title.setCaption(getTitle().toString());
        }
        this.permissionsController = new PermissionsController(this);
        // Depth 3 reaches the root's children and, through the shrinking depth, some of their
        // nested groups.
        clearMarginsToDepth(viewGroup, 3);
	}

    /**
     * Depth 0 returns at once, so a call with depth 1 clears only the direct children of parent.
     */
    private void clearMarginsToDepth(ViewGroup parent, int depth) {
        if(depth == 0) {
            return;
        }

        for(int i = 0; i < parent.getChildCount(); i++) {
            final View view = parent.getChildAt(i);
            clearMargins(view);
            if(view instanceof ViewGroup) {
                // the remaining depth shrinks with every nested group visited at this level
                clearMarginsToDepth((ViewGroup) view, --depth);
            }
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(killReceiver);
        super.onDestroy();
    }

    /**
     * Padding is always zeroed, but margins are zeroed only for Linear, Relative and Frame layout
     * params. Layout params of any other type, or null, keep their margins. The params are set
     * again so the view picks up the change.
     */
    private static void clearMargins(View child) {
        child.setPadding(0, 0, 0, 0);
        if (child.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            params.leftMargin = 0;
            params.bottomMargin = 0;
            params.rightMargin = 0;
            params.topMargin = 0;
            child.setLayoutParams(params);
        }
        if (child.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
            params.leftMargin = 0;
            params.bottomMargin = 0;
            params.rightMargin = 0;
            params.topMargin = 0;
            child.setLayoutParams(params);
        }
        if (child.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
            params.leftMargin = 0;
            params.bottomMargin = 0;
            params.rightMargin = 0;
            params.topMargin = 0;
            child.setLayoutParams(params);
        }
    }

    @Override
	protected void onResume() {
		super.onResume();
        // On every resume the context manager receives this activity's current intent, provided
        // the application and its manager exist.
        Application application = Application.from(getApplication());
        if(application != null && application.contextManager != null) {
            application.contextManager.updateIntent(getIntent());
        }

        (serviceConnection = new ContextServiceConnection () {

			@Override
			public void onServiceReady(ContextService service) {
				ContextService s = service;

				// onPause nulls the field, so a ready callback that arrives after pausing does
				// nothing.
				if (serviceConnection != null) {
					// The light manager is attached to this activity, which acts as the brightness
					// host.
					s.lightManager.attach(CommonPreferenceActivity.this);
                    CompactMapService cms = s.navigationService.settings.remoteData;
                    // Each extra is written only when absent, so later resumes keep the first
                    // warnings and route types stored in the intent.
                    if (!getIntent().hasExtra("warning.types.param"))
                        getIntent().putExtra("warning.types.param", DataChunkParcelable.fromBuilder(cms.storage.getWarnings()));
                    if (!getIntent().hasExtra("param.route_types"))
                        getIntent().putExtra("param.route_types", DataChunkParcelable.fromBuilder(cms.storage.getRouteTypes()));
				}
			}

		}).bind(this);
	}

	@Override
	protected void onPause() {
		// Clearing the field after unbinding makes refresh return null until the next onResume.
		if (serviceConnection != null) {
			serviceConnection.unbind(this);
			serviceConnection = null;
		}

		super.onPause();
	}

    @Override
    public PermissionsController getPermissionsController() {
        return this.permissionsController;
    }

    @Override
    public void ensureSystemBrightnessModeAuto() {
        // refresh() returns null while paused or before the connection has a service, and the
        // request is then skipped.
        ContextService service = refresh();
        if (service != null) {
            service.lightManager.enableAutoBrightness();
        }
    }

    @Override
    public void ensureSystemBrightnessModeManual() {
        ContextService service = refresh();
        if (service != null) {
            service.lightManager.enableManualBrightness();
        }
    }

    /**
     * The field is read once into a local so that the null check and the getService call see the
     * same connection.
     */
    private ContextService refresh() {
        ContextService service = null;
        ContextServiceConnection connection = serviceConnection;
        if (connection != null) {
            service = connection.getService();
        }
        return service;
    }

    @Override
    public boolean shouldFinishActivity() {
        return false;
    }

    /**
     * Class.getName gives the binary name, so a nested fragment class must be given with a '$'
     * separator to match.
     */
    protected static boolean isFragmentNamed(Class<? extends PreferenceFragment> fragmentClass, String fragmentName) {
        return fragmentClass.getName().equals(fragmentName);
    }

}
