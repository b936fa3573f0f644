/*
 * Job run by the connection manager loop. hasPendingWork asks for an early run, and flush is
 * called when a run throws.
 */
package com.welrira.services.remote;

import com.welrira.jobs.ResponseJob;

public abstract class RemoteTask extends ResponseJob<Void> {

	public abstract boolean hasPendingWork();

	public abstract void flush();
}
