/*
 * Contract for a component that holds MessageSet state: it reads and queries the state, resets and
 * refreshes it, notifies listeners with whether a change came from location, accepts a job
 * dispatcher and exposes an account key.
 */
package com.welrira.services.context;

import com.welrira.net.protocol.objects.MessageSet;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

public interface ContextController {

	MessageSet currentState();

	MessageSet queryState(boolean force);

	public abstract void reset();

	void addStateListener(StateListener listener);

	void removeStateListener(StateListener listener);

	void setDispatcher(JobExecutor dispatcher);

	public abstract void refresh();

	String getAccountKey();

	public interface StateListener {
		void onStateChanged(MessageSet messageSet, boolean isLocation);
	}
}
