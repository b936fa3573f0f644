/*
 * Each incoming intent creates a new CacheLoadTask over the pending widget routes. onHandleIntent
 * runs on the worker thread, but the start is posted to a handler bound to the thread that
 * constructed the service. The runnable reads pendingTask when it runs, so it starts whichever
 * task was stored last.
 */
package com.welrira.o.sync;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;

public class SyncIntentService extends IntentService {
    private final Handler handler = new Handler();
    private CacheLoadTask pendingTask;

    public SyncIntentService() {
        super(SyncIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        pendingTask = new CacheLoadTask(this) {
            @Override
            public final void onFinished() {
            }
        };
        handler.post(new Runnable() {
            @Override
            public final void run() {
                // The stored task is not started again while it reports itself running.
                if (!pendingTask.getRunning())
                    pendingTask.execute(WidgetRouteCacheStore.loadPendingRoutes(SyncIntentService.this));
            }
        });
    }
}
