/*
 * Base receiver for transfer statistics sent over the app-local broadcast bus. Each instance
 * registers itself on creation for the same action that createIntent puts on its intents. On
 * delivery the param.transfer_data extra is read into transferData, and then the subclass hook
 * onDataReceived runs and can read that field.
 */
package com.welrira.ui.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.welrira.model.storage.BagHolder;
import com.welrira.net.protocol.objects.TransferStats;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.utils.DataChunkParcelable;

public abstract class TransferDataReceiver extends BroadcastReceiver {

    final LocalBroadcastManager broadcastManager;
    /**
     * Null when the last broadcast carried no readable data; replaced on each delivery.
     */
    TransferStats transferData;

    TransferDataReceiver(Context context) {
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        // Registration happens per instance, so each receiver gets broadcasts as soon as it is
        // constructed.
        this.broadcastManager.registerReceiver(this, new IntentFilter("com.welrira.ui.components.REFRESH_TRANSFER_DATA"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ClientEventLogger.getInstance().log(LogCategory.SYSTEM, "Broadcasting", "TransferDataReceiver onReceive called %s", this);
        BagHolder bag = DataChunkParcelable.readFromIntent(intent, "param.transfer_data");
        this.transferData = bag != null ? new TransferStats(bag.getBag()) : null;
        onDataReceived();
    }

    protected abstract void onDataReceived();

    public static Intent createIntent(TransferStats transferData) {
        Intent intent = new Intent("com.welrira.ui.components.REFRESH_TRANSFER_DATA");
        // Uses the same extra key that onReceive reads.
        intent.putExtra("param.transfer_data", DataChunkParcelable.fromBuilder(transferData));
        return intent;
    }
}
