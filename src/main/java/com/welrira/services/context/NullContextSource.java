/*
 * A ContextController with no state. Every query returns null, and refresh, reset, listener
 * registration and dispatcher calls are ignored, so registered listeners are never notified.
 */
package com.welrira.services.context;

import com.welrira.net.protocol.objects.MessageSet;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

public final class NullContextSource implements ContextController {
	@Override
	public final String getAccountKey() {
		return null;
	}
	
	@Override
	public final MessageSet currentState() {
		return null;
	}
	
	@Override
	public final void refresh() {
	}
	
	@Override
	public final void addStateListener(StateListener listener) {
	}
	
	@Override
	public final MessageSet queryState(boolean waitForRemote) {
		return null;
	}
	
	@Override
	public final void removeStateListener(StateListener listener) {
	}
	
	@Override
	public final void reset() {
	}
	
	@Override
	public final void setDispatcher(JobExecutor dispatcher) {
	}
}
