/*
 * Base for components that want to hear about media cache changes. Constructing one registers it
 * with the app-local broadcast manager for ACTION, and each update intent from MediaCacheManager
 * then triggers onCacheUpdated. Subclasses receive only the signal, not the item id or the file
 * path.
 */
package com.welrira.services.mediacache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;

public abstract class MediaCacheReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.welrira.services.media.MEDIA_CACHE_UPDATED";
    private static final String PARAM_ITEM_ID = "param.item_id";
    private static final String PARAM_FILE_PATH = "param.file_path";

    public final LocalBroadcastManager localBroadcastManager;

    /**
     * Registration happens in the constructor, so an instance receives updates as soon as it
     * exists, until it is unregistered through localBroadcastManager.
     */
    public MediaCacheReceiver(Context ctx) {
        localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
        localBroadcastManager.registerReceiver(this, new IntentFilter(ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ClientEventLogger.getInstance().log(LogCategory.SYSTEM, "Broadcasting", "MediaCacheReceiver onReceive called %s", this);

        // An intent without the id extra yields -1, and a deletion intent carries a null path.
        final long id = intent.getLongExtra(PARAM_ITEM_ID, -1);
        final String filePath = intent.getStringExtra(PARAM_FILE_PATH);
        onCacheUpdated();
    }

    public abstract void onCacheUpdated();

    static Intent createUpdateIntent(long id, String filePath) {
        final Intent intent = new Intent(ACTION);
        intent.putExtra(PARAM_ITEM_ID, id);
        intent.putExtra(PARAM_FILE_PATH, filePath);
        return intent;
    }
}
