/*
 * Home-screen widget provider that picks one of three layouts from whether a navigation app is
 * installed and whether phone-state and location permissions are granted. The full layout gets
 * recent and favorite location lists, page buttons and launch actions. buildRemoteViews caches the
 * views in this instance and rebuilds them only when the chosen layout changes; onUpdate and
 * showPage push them to the widget ids. onReceive handles the cache-clear intent itself and sends
 * other broadcasts through the standard dispatch before the page, package-added and
 * permission-changed actions.
 */
package com.welrira.o.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.RemoteViews;

import com.welrira.Flavor;
import com.welrira.Orange.R;
import com.welrira.o.location.LocationIntentActivity;
import com.welrira.widget.WidgetScheduler;
import com.welrira.widget.WidgetService;
import com.welrira.o.sync.WidgetRouteCacheStore;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.controller.PermissionsController;
import com.welrira.utils.InstalledAppDetector;

import org.microemu.android.MicroEmulator;

public class WelriRaWidgetProvider extends AppWidgetProvider {

    private final String logTag = getClass().getSimpleName();
    /**
     * Layout id of the cached remoteViews; a different choice forces a rebuild.
     */
    private int lastLayoutId;
    private RemoteViews remoteViews;
    /**
     * Created once per provider instance; its context is set again before each use.
     */
    private WidgetScheduler widgetController = WidgetService.createScheduler();

    private RemoteViews buildRemoteViews(Context context) {
        RemoteViews remoteViews;
        boolean installedNaviApp = InstalledAppDetector.hasInstalledNaviApp(context);
        // Needs READ_PHONE_STATE plus either location permission: phone state with only coarse
        // location passes, fine location without phone state fails.
        boolean permissionsOk = PermissionsController.hasPermission(context,
                android.Manifest.permission.READ_PHONE_STATE)
                && (PermissionsController.hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                || PermissionsController.hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION));
        int layoutId;
        // An installed navigation app takes precedence and selects the deprecated layout even when
        // permissions are missing.
        if (installedNaviApp) {
            layoutId = R.layout.widget_deprecated;
        } else if (!permissionsOk) {
            layoutId = R.layout.widget_no_permissions;
        } else {
            layoutId = R.layout.widget_layout;
        }
        widgetController.setContext(context);
        // When the layout is unchanged the cached views are reused as they are, so click intents
        // and adapters are set only on the first build or a layout switch.
        if (this.remoteViews == null || this.lastLayoutId != layoutId) {
            final String pkgName = context.getPackageName();
            lastLayoutId = layoutId;
            remoteViews = this.remoteViews = new RemoteViews(pkgName, layoutId);
            remoteViews.setTextViewText(com.facebook.R.id.title, getAppLabel(context));
            Intent launcher = new Intent(context, MicroEmulator.class);
            // Without permissions, both the icon and the info panel open the MicroEmulator
            // activity. With a navigation app installed and permissions granted, neither branch
            // runs and the views get only the title.
            if (!permissionsOk) {
                remoteViews.setOnClickPendingIntent(com.facebook.R.id.icon,
                        getActivityPendingIntent(context, 10, launcher));
                remoteViews.setOnClickPendingIntent(R.id.widget_info_panel,
                        getActivityPendingIntent(context, 10, launcher));
            } else if (!installedNaviApp) {
                // List adapters come from WidgetService intents; each empty view shows while its
                // list has no items.
                remoteViews.setRemoteAdapter(R.id.recent_list,
                        WidgetService.createRecentLocationsIntent(context));
                remoteViews.setRemoteAdapter(R.id.favorites_list,
                        WidgetService.createFavoriteLocationsIntent(context));
                remoteViews.setEmptyView(R.id.recent_list,
                        R.id.empty_view_recent);
                remoteViews.setEmptyView(R.id.favorites_list,
                        R.id.empty_view_favorites);
                // Template for list-item taps; each item's fill-in intent is merged into it when
                // tapped.
                Intent startActivityIntent = LocationIntentActivity.createIntent(context);
                remoteViews.setOnClickPendingIntent(com.facebook.R.id.icon,
                        getActivityPendingIntent(context, 10, launcher));
                // Distinct request codes keep the PendingIntents separate, since
                // FLAG_UPDATE_CURRENT updates any existing one with an equal intent and the same
                // code.
                remoteViews.setOnClickPendingIntent(R.id.search, getActivityPendingIntent(context, 11,
                        MainMenuActivity.createActionIntent(context, MainMenuActivity.ACTION_PROCEED, MapViewActivity.createExportedSearchIntent(context))));
                // The clear-cache broadcast names this provider explicitly, so it comes back to
                // onReceive.
                remoteViews.setOnClickPendingIntent(R.id.refresh,
                        getBroadcastPendingIntent(context, 12, WidgetService.createClearCacheIntent(context).setComponent(getProviderComponent(context))));
                remoteViews.setOnClickPendingIntent(R.id.button_recent,
                        getBroadcastPendingIntent(context, 13, createActionIntent(context, "com.welrira.services.widget.ACTION_RECENT_SELECTED")));
                remoteViews.setOnClickPendingIntent(R.id.button_favorite,
                        getBroadcastPendingIntent(context, 14, createActionIntent(context, "com.welrira.services.widget.ACTION_FAVORITES_SELECTED")));
                remoteViews.setOnClickPendingIntent(R.id.empty_view_recent,
                        getActivityPendingIntent(context, 15, launcher));
                remoteViews.setOnClickPendingIntent(R.id.empty_view_favorites,
                        getActivityPendingIntent(context, 16, launcher));
                remoteViews.setPendingIntentTemplate(R.id.recent_list,
                        getActivityPendingIntent(context, 17, startActivityIntent));
                remoteViews.setPendingIntentTemplate(R.id.favorites_list,
                        getActivityPendingIntent(context, 18, startActivityIntent));
                // Scheduling happens only when the full layout is built, not on every update.
                widgetController.schedule();
            }
        }
        return this.remoteViews;
    }

    private static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent) {
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from outside an activity; addFlags
        // changes the caller's intent in place.
        return PendingIntent.getActivity(context, requestCode,
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getBroadcastPendingIntent(Context context, int requestCode, Intent intent) {
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Intent createActionIntent(Context context, String action) {
        return new Intent(context, WelriRaWidgetProvider.class).setAction(action);
    }

    private static ComponentName getProviderComponent(Context context) {
        return new ComponentName(context, WelriRaWidgetProvider.class);
    }

    private static void setBackgroundResource(RemoteViews remoteViews, int buttonId, int resId) {
        // Invokes setBackgroundResource on the view by name through RemoteViews' reflective
        // setInt.
        remoteViews.setInt(buttonId, "setBackgroundResource", resId);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every id in the call gets the same views object.
        appWidgetManager.updateAppWidget(appWidgetIds, buildRemoteViews(context));
    }

    private static void notifyDataChanged(AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes each list's remote adapter reload its data for every given widget.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.recent_list);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.favorites_list);
    }

    private static String getAppLabel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Stays empty if the package cannot be found.
        String label = "";
        try {
            label = String.valueOf(packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0)));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return label;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ClientEventLogger.getInstance().log(LogCategory.SYSTEM, "Broadcasting",
                "WelriRaWidgetProvider onReceive called %s", this);
        widgetController.setContext(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(getProviderComponent(context));
        // Checked before super.onReceive, so this intent bypasses the standard widget dispatch: it
        // clears stored routes, reloads both lists and runs the scheduler at once.
        if (WidgetService.isClearCacheIntent(intent)) {
            WidgetRouteCacheStore.clearRoutes(context);
            notifyDataChanged(appWidgetManager, appWidgetIds);
            widgetController.runNow();
        } else {
            // Standard dispatch runs first, for example routing an update broadcast to onUpdate;
            // the custom actions below take effect only if at least one widget of this provider
            // exists.
            super.onReceive(context, intent);
            if (appWidgetIds.length > 0) {
                String action = intent.getAction();
                if ("com.welrira.services.widget.ACTION_RECENT_SELECTED".equals(action)) {
                    showPage(context, appWidgetManager, appWidgetIds, 0);
                } else if ("com.welrira.services.widget.ACTION_FAVORITES_SELECTED".equals(action)) {
                    showPage(context, appWidgetManager, appWidgetIds, 1);
                } else if (Flavor.GETNE.orange && Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    onUpdate(context, appWidgetManager, appWidgetIds);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && "com.welrira.services.widget.ACTION_PERMISSION_CHANGED".equals(action)) {
                    onUpdate(context, appWidgetManager, appWidgetIds);
                }
            }
        }
    }

    private void showPage(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, int pageIndex) {
        // Nothing changes while a navigation app is installed.
        if (!InstalledAppDetector.hasInstalledNaviApp(context)) {
            RemoteViews remoteViews = buildRemoteViews(context);
            remoteViews.setDisplayedChild(R.id.flipper, pageIndex);
            // Page 0 highlights the recent button and dims favorites; page 1 does the reverse.
            // Only 0 and 1 are passed here.
            final int unselectedButtonId = pageIndex == 1 ? R.id.button_recent : R.id.button_favorite;
            final int selectedButtonId = pageIndex == 0 ? R.id.button_recent : R.id.button_favorite;
            setBackgroundResource(remoteViews, selectedButtonId, R.color.navi_accented);
            setBackgroundResource(remoteViews, unselectedButtonId, R.color.navi_auxiliary);
            // The page switch is recorded on the cached views, so later updates that reuse them
            // keep the shown page.
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last widget is removed: it stops the widget service and drops the cached
        // views so the next build starts fresh.
        context.stopService(WidgetService.createServiceIntent(context));
        remoteViews = null;
    }

    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(getProviderComponent(context));
        // Skips the notify when no widget of this provider is placed.
        if (appWidgetIds.length > 0) {
            notifyDataChanged(appWidgetManager, appWidgetIds);
        }
    }

    public static void sendPermissionChanged(Context context) {
        // Explicit broadcast to this provider; onReceive acts on it only from API 23 and only
        // while a widget exists.
        Intent broadcastIntent = new Intent(context, WelriRaWidgetProvider.class);
        broadcastIntent.setAction("com.welrira.services.widget.ACTION_PERMISSION_CHANGED");
        context.sendBroadcast(broadcastIntent);
    }
}
