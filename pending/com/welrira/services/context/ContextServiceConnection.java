package com.welrira.services.context;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welrira.services.core.BaseServiceConnection;
import com.welrira.services.core.CoreService;

/**
 * Binds to ContextService; subclasses supply the connection callbacks.
 */
public abstract class ContextServiceConnection extends BaseServiceConnection {
	public ContextServiceConnection() {
		super(ContextService.class);
	}
	
	@Override
	protected final CoreService getService(IBinder binder) {
		return ContextService.fromBinder(binder);
	}
	
	/**
	 * Builds the intent aimed at ContextService, carrying over the given intent.
	 */
	public static Intent createIntent(Context context, Intent intent) {
		return BaseServiceConnection.buildServiceIntent(context, ContextService.class, intent);
	}
}
