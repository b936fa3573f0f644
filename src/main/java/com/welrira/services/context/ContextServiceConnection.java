/*
 * A binding receiver fixed to ContextService. asService turns the bound IBinder into the service
 * through ContextService.fromBinder, and createIntent wraps a caller's intent into one aimed at
 * ContextService.
 */
package com.welrira.services.context;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welrira.services.core.ServiceBindingReceiver;

public abstract class ContextServiceConnection extends ServiceBindingReceiver<ContextService> {
	public ContextServiceConnection() {
		super(ContextService.class);
	}
	
	@Override
	public final ContextService asService(IBinder binder) {
		return ContextService.fromBinder(binder);
	}
	
	public static Intent createIntent(Context context, Intent intent) {
		return ServiceBindingReceiver.createIntent(context, ContextService.class, intent);
	}
}
