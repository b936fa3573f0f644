package com.welrira.jobs;

/**
 * Common base for jobs that add no behaviour of their own to CancelableJob.
 */
public abstract class BaseJob<V> extends CancelableJob<V> {
}
