/*
 * RemoteViewsService that backs the widget's collection views with WidgetViewsFactory and offers
 * static helpers to build its intents. The recent and favorite intents differ only by MIME type,
 * which the factory reads to pick its list. createScheduler picks the scheduler for the running
 * API level.
 */
package com.welrira.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
    private static final String logTag = WidgetService.class.getSimpleName();

    public static Intent createClearCacheIntent(Context context) {
        // isClearCacheIntent checks the same action string, so the two must change together.
        return new Intent("com.welrira.services.widget.ACTION_CLEAR_INFO_CACHE").setPackage(context.getPackageName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Object[] logArgs = new Object[1];
        logArgs[0] = this;
    }

    @Override
    public void onDestroy() {
        Object[] logArgs = new Object[1];
        logArgs[0] = this;

        super.onDestroy();
    }

    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each call builds a new factory whose constructor loads the list at once, so an intent
        // without one of the two types throws here.
        return new WidgetViewsFactory(this, intent);
    }

    public static Intent createServiceIntent(Context context) {
        return new Intent(context, WidgetService.class);
    }

    public static Intent createRecentLocationsIntent(Context context) {
        return WidgetViewsFactory.setRecentLocationsType(createServiceIntent(context));
    }

    public static Intent createFavoriteLocationsIntent(Context context) {
        return WidgetViewsFactory.setFavoriteLocationsType(createServiceIntent(context));
    }

    public static boolean isClearCacheIntent(Intent intent) {
        return "com.welrira.services.widget.ACTION_CLEAR_INFO_CACHE".equals(intent.getAction());
    }

    public static WidgetScheduler createScheduler() {
        // API 26 and later use JobScheduler and older versions use AlarmManager, and callers must
        // still call setContext on the result.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new JobServiceScheduler() : new AlarmScheduler();
    }
}
