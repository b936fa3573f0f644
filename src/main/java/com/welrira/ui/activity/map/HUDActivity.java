/*
 * Runs a full-screen heads-up display that can mirror its content vertically and cycle through
 * four fixed screen orientations, saving both choices in DefaultSettingsStore. The system UI is
 * revealed by showUi and hidden again 3 seconds later by a runnable posted on a Handler. A button
 * tap while the UI is hidden only reveals it, and a tap while it is visible carries out the flip
 * or rotate. When the context service binds, the activity registers itself as the map controller
 * host and shows a hint toast once, with the flag kept across recreation. onPause resets the map
 * controller and onResume registers the host again.
 */
package com.welrira.ui.activity.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.ModelBinderHost;
import com.welrira.ui.model.ModelBinder;

@SuppressLint("NewApi")
public class HUDActivity extends BaseActivity implements ModelBinderHost {

    /**
     * orientationIndex is used directly as a position in this array, so it must stay in 0..3;
     * rotating cycles portrait, landscape, reverse portrait, reverse landscape, then back to
     * portrait.
     */
    private static final int ORIENTATIONS[] = new int[] {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE};

    /**
     * True once the hint toast has been shown; restored from saved state or from the launching
     * intent's extra.
     */
    private boolean hintShown;
    /**
     * True draws the HUD container unchanged; false mirrors it vertically through applyFlip.
     */
    private boolean straightMode;

    private int orientationIndex;

    // Hides the navigation bar and switches the window to fullscreen.
    private final Runnable hideUiRunnable = new Runnable() {

        @Override
        public final void run() {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Marks the UI hidden, so the next showUi call reports a change and button actions are
            // skipped for that tap.
            uiVisible = false;
        }
    };

    private boolean uiVisible = true;
    /**
     * A Handler created with no arguments uses the Looper of the thread that builds the activity,
     * so hideUiRunnable runs on that thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final DefaultSettingsStore settings = new DefaultSettingsStore(this);
        this.straightMode = settings.getBoolean(RegistryKeys.HUD_STRAIGHT_MODE);
        this.orientationIndex = settings.getInt(RegistryKeys.HUD_ORIENTATION_INDEX);

        // On recreation only the hint flag is restored; the stored orientation is requested only
        // on a fresh start.
        if (savedInstanceState != null) {
            this.hintShown = savedInstanceState.getBoolean("state.hint_shown");
        } else {
            hintShown = getIntent().getBooleanExtra("extra.hint_shown", false);
            setRequestedOrientation(ORIENTATIONS[this.orientationIndex]);
        }

        setContentView(R.layout.hud_straight_layout);
        // Must follow setContentView, because applyFlip looks up hud_container in the inflated
        // layout.
        applyFlip();

        // Starts the first 3-second countdown to fullscreen.
        showUi();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public final void onSystemUiVisibilityChange(int i) {
                // A value of 0 means no system UI flags are set, so the bars became visible;
                // showUi restarts the hide countdown.
                if (i == 0) {
                    showUi();
                }
            }
        });
    }

    /**
     * Shows the system UI and schedules hiding it again.
     *
     * @return true if the UI was hidden before this call
     */
    private boolean showUi() {
        // True when the UI was hidden before this call.
        boolean changed = !uiVisible;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        uiVisible = true;
        // Removing the pending runnable first means repeated calls restart the 3000 ms countdown
        // instead of queuing several hides.
        handler.removeCallbacks(hideUiRunnable);
        handler.postDelayed(hideUiRunnable, 3000);
        return changed;
    }

    public void onFlipClicked(View v) {
        // Acts only when the UI was already visible; a tap on a hidden UI just reveals it.
        if (!showUi()) {
            this.straightMode = !this.straightMode;
            // Persisted at once so the next onCreate reads the same mode.
            new DefaultSettingsStore(this).putBoolean(RegistryKeys.HUD_STRAIGHT_MODE, this.straightMode);
            applyFlip();
        }
    }

    public void onRotateClicked(View v) {
        if (!showUi()) {
            // Example: index 3 gives (3 + 1) % 4 = 0, wrapping from reverse landscape back to
            // portrait.
            this.orientationIndex = (this.orientationIndex + 1) % ORIENTATIONS.length;
            new DefaultSettingsStore(this).putInt(RegistryKeys.HUD_ORIENTATION_INDEX, this.orientationIndex);
            setRequestedOrientation(ORIENTATIONS[this.orientationIndex]);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the hint flag so a recreated activity, for example after an orientation change,
        // does not show the toast again.
        outState.putBoolean("state.hint_shown", this.hintShown);
    }

    private void applyFlip() {
        // A scale of -1 mirrors the container about its horizontal axis.
        findViewById(R.id.hud_container).setScaleY(this.straightMode ? 1f : -1f);
    }

    /**
     * Launches without the hint extra, so hintShown starts false and the toast appears on the
     * first service binding.
     */
    public static void start(Activity context) {
        context.startActivity(new Intent(context, HUDActivity.class));
    }

    @Override
    protected void onServiceBound(boolean firstBinding, ContextService service) {
        super.onServiceBound(firstBinding, service);
        service.mapController.setControllerHost(this);

        if (!this.hintShown) {
            Toast.makeText(this, R.string.hud_hint, Toast.LENGTH_LONG).show();
            this.hintShown = true;
        }
    }

    @Override
    protected void onPause() {
        CoreService contextService = getContextService();
        if (contextService != null) {
            // getContextService may return null, so the reset is skipped when no service is
            // available.
            contextService.mapController.reset(false);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        CoreService contextService = getContextService();
        if (contextService != null) {
            // Registers the host again after onPause reset the controller.
            contextService.mapController.setControllerHost(this);
        }
        super.onResume();
    }

    @Override
    public final FragmentActivity getHostActivity() {
        return this;
    }

    @Override
    public final boolean supportsBinderType(ModelBinder.BinderType type) {
        // HUD is the only binder type this host accepts.
        switch (type) {
        case HUD:
            return true;
        default:
            return false;
        }
    }
}
