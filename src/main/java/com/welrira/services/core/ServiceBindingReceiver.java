/*
 * Binds to a CoreService subclass and calls onServiceReady once the service is initialized. On
 * connection, an initialized service is reported at once; otherwise initialize is called and this
 * object registers itself as a local broadcast receiver for SERVICE_INITIALIZED, then unregisters
 * and reports when that broadcast arrives. Subclasses supply asService and may refuse the
 * connection through canConnect, and unbind unregisters before unbinding.
 */
package com.welrira.services.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

public abstract class ServiceBindingReceiver<T extends CoreService> extends BroadcastReceiver implements ServiceConnection {
    private boolean receiverRegistered;
    private final Class<T> serviceType;
    private T service;

    public abstract T asService(IBinder iBinder);

    public abstract void onServiceReady(T t);

    public ServiceBindingReceiver(Class<T> serviceType) {
        this.serviceType = serviceType;
    }

    protected static Intent createIntent(Context context, Class<? extends CoreService> serviceType, Intent activityIntent) {
        // The activity intent travels as a parcelable extra; bind passes null, so bound services
        // receive none.
        return new Intent(context, serviceType).putExtra("param.activity_intent", activityIntent);
    }

    public static Intent extractActivityIntent(Intent intent) {
        return (Intent) intent.getParcelableExtra("param.activity_intent");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.service = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.service = asService(binder);
        // A null, destroyed or refused service leads to no callback and no registration.
        if (this.service != null && !this.service.destroyed && canConnect()) {
            if (this.service.initialized) {
                onServiceReady(this.service);
            } else {
                this.service.initialize();
                T service = this.service;
                // The flag keeps a repeated connection before the initialization broadcast from
                // registering this receiver twice.
                if (!this.receiverRegistered) {
                    LocalBroadcastManager.getInstance(service).registerReceiver(this, IntentAction.SERVICE_INITIALIZED.getFilter());
                    this.receiverRegistered = true;
                } else {
                    getClass().getSimpleName();
                }
            }
        }
    }

    public boolean canConnect() {
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering first makes one broadcast produce one callback; the reported service is
        // whatever is held now, which is null after a disconnect.
        unregister(context);
        onServiceReady(this.service);
    }

    private void unregister(Context context) {
        if (this.receiverRegistered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            this.receiverRegistered = false;
        }
    }

    public final void bind(Context context) {
        // Binding also starts the service.
        context.bindService(createIntent(context, this.serviceType, null), this, Context.BIND_AUTO_CREATE);
    }

    public final void unbind(Context context) {
        unregister(context);
        context.unbindService(this);
    }

    public final T getService() {
        T service = this.service;
        // Callers get null both when not connected and when the service reports it is not running.
        return (service == null || !service.isRunning()) ? null : service;
    }
}
