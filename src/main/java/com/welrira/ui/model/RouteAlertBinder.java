/*
 * Binds a RouteOptionsModel to its host activity and shows route dialogs when the model updates. A
 * route-abroad dialog appears after a route change if the always-warn setting is on. A route info
 * dialog appears after a refresh when the activity was started with the download-and-display
 * action. Nothing happens while the activity is not resumed, and the one-shot flags then stay set
 * until an update arrives while it is. Each flag is cleared as it is read, so each dialog appears
 * once per flag.
 */
package com.welrira.ui.model;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.welrira.light.LightController;
import com.welrira.services.core.CompactMapService;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.ModelBinderHost;
import com.welrira.ui.activity.map.dialogs.DialogManager;
import com.welrira.ui.activity.map.dialogs.RouteAbroadDialog;
import com.welrira.ui.activity.map.dialogs.RouteInfoDialog;
import com.welrira.ui.workflow.util.MultiRouteSettings;

public final class RouteAlertBinder extends TripBinder<RouteOptionsModel> {

	/**
	 * Supplies the stored warnings and route types passed to the route info dialog.
	 */
	final CompactMapService services;
	final DialogManager dialogManager;
	/**
	 * When false, the route info dialog is shown even if alternatives exist.
	 */
	final boolean routeInfoEnabled;
	/**
	 * Shared alternatives state; its hasAlternatives flag is consumed by the refresh branch below.
	 */
	final AlternativesModel state;

	private final LightController settings;

	public RouteAlertBinder(Handler hostHandler, BinderObserver observer, RouteOptionsModel model, CompactMapService services, LightController settings, DialogManager manager,
			boolean routeInfoEnabled, AlternativesModel state) {
		super(hostHandler, observer, model);
		this.services = services;
		this.settings = settings;
		this.dialogManager = manager;
		this.routeInfoEnabled = routeInfoEnabled;
		this.state = state;
	}

	@Override
	public final ModelBinder<RouteOptionsModel>.Binding createBinding(final ModelBinderHost host) {
		final FragmentActivity activity = host.getHostActivity();
		// One store per binding; the always-warn preference is read from it on every update.
		final DefaultSettingsStore store = new DefaultSettingsStore(activity);
        return new Binding() {
            @Override
            protected final void update(InfoModel model) {
                RouteOptionsModel options = (RouteOptionsModel) model;
                if (((BaseActivity)activity).getResumed()) {
                    // changed is read and cleared, so later updates do not show the abroad dialog
                    // again for the same change.
                    boolean changed = options.changed;
                    options.changed = false;
                    if (changed && store.getBoolean(RegistryKeys.ROUTE_ABROAD_ALWAYS_WARN)) {
                        dialogManager.showDialog(RouteAbroadDialog.newInstance(), activity.getSupportFragmentManager(), "route_abroad_alert_dialog");
                    }
                    // The refresh handling applies only when the activity's intent carries the
                    // download-and-display action.
                    if ("com.welrira.ui.activity.map.ACTION_DOWNLOAD_AND_DISPLAY".equals(activity.getIntent().getAction())) {
                        boolean refreshNeeded = options.refreshNeeded;
                        options.refreshNeeded = false;
                        // done is ORed in, so once a refresh has been seen it stays true.
                        options.done |= refreshNeeded;
                        if (refreshNeeded && ((BaseActivity)host.getHostActivity()).getResumed()) {
                            boolean showRouteInfo;
                            MultiRouteSettings multiRouteSettings = new MultiRouteSettings(activity);
                            AlternativesModel alternatives = state;
                            // hasAlternatives is consumed here whether or not a dialog follows.
                            boolean hasAlternatives = alternatives.hasAlternatives;
                            alternatives.hasAlternatives = false;
                            // Without alternatives the dialog is shown. With alternatives it is
                            // shown if routeInfoEnabled is false, or otherwise only if neither
                            // suggest-alternatives setting is on. For example, alternatives
                            // present, routeInfoEnabled true and isSuggestAlternatives true give
                            // no dialog.
                            if (hasAlternatives) {
                                if (!routeInfoEnabled) {
                                    showRouteInfo = true;
                                } else {
                                    showRouteInfo = multiRouteSettings.isAlwaysSuggestAlternatives() || multiRouteSettings.isSuggestAlternatives() ?
                                            false : true;
                                }
                            } else {
                                showRouteInfo = true;
                            }
                            if (showRouteInfo) {
                                // The dialog receives the options' summary plus the current
                                // warnings and route types from service storage.
                                RouteInfoDialog dialog = RouteInfoDialog.newInstance(options.summary, services.storage.getWarnings(), services.storage.getRouteTypes());
                                dialogManager.showDialog(dialog, activity.getSupportFragmentManager(), "route_info_dialog");
                            }
                        }
                    }
                }
            }
        };
	}
}
