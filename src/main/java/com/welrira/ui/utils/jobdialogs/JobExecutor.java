/*
 * Runs CancelableJob instances on one of three executors and delivers each outcome on the main
 * thread. startJob and startJobFor take an id from a shared counter. submitJob picks the executor
 * and wraps perform() so that cancellation or a requested connection stop yields a cancelled
 * JobResult. A JobWaiter thread then blocks on the Future and posts onResult or onFailure through
 * the main-looper Handler. On the client path, waiters and undelivered outcomes are keyed by the
 * client's class in the JobRegistry, so an outcome that arrives while no client of that class is
 * registered waits for resumeFor.
 */
package com.welrira.ui.utils.jobdialogs;

import android.content.Context;
import android.os.Handler;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.BaseJob;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.NetworkJob;
import com.welrira.jobs.ServiceToggleJob;
import com.welrira.lifecycle.callbacks.JobListenerRegistrar;
import com.welrira.Orange.R;
import com.welrira.services.WorkIndicator;
import com.welrira.services.remote.ConnectionManager;
import com.welrira.services.remote.ConnectionRunnable;
import com.welrira.utils.PriorityThreadFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public abstract class JobExecutor extends JobCallbacks {
	/**
	 * Static, so ids are unique across all executor instances. They count up from 0 and so differ
	 * from the -1 that startJob and startJobFor return when submission fails.
	 */
	private static final AtomicLong nextJobId = new AtomicLong();
	private static final String TAG = JobExecutor.class.getSimpleName();

	public final ExecutorService jobExecutor;
	public final ScheduledExecutorService netExecutor;
	public final ExecutorService smsExecutor;
	public final JobRegistry registry = new JobRegistry();
	private final Handler handler;
	private final Context context;
	/**
	 * Holds a job from just before submission until its task ends or is rejected, so it lists only
	 * queued and running jobs.
	 */
	public final Map<Long, CancelableJob<?>> jobsById = Collections.synchronizedMap(new HashMap<Long, CancelableJob<?>>());
	private final JobListenerRegistrar registrar;
	private final ConnectionManager remoteService;

	public JobExecutor(Context context, ConnectionRunnable remoteServiceBridge, JobListenerRegistrar registrar) {
		this.context = context;
		handler = new Handler(context.getMainLooper());
		// Jobs are sent to pools by type (see submitJob). The cached pool runs ordinary jobs side
		// by side, while BaseJob and NetworkJob jobs each run one at a time on their own single
		// thread.
		jobExecutor = Executors.newCachedThreadPool(PriorityThreadFactory.createNamedFactory("JobExec"));
		smsExecutor = Executors.newSingleThreadExecutor(PriorityThreadFactory.createNamedFactory("SmsExec"));
		netExecutor = Executors.newSingleThreadScheduledExecutor(PriorityThreadFactory.createNamedFactory("NetExec"));
		this.registrar = registrar;
		// The connection runnable starts at once and reruns 3 seconds after each run ends. Because
		// netExecutor has one thread, network jobs queue between these runs and never overlap
		// them.
		netExecutor.scheduleWithFixedDelay(remoteServiceBridge, 0, 3, TimeUnit.SECONDS);
		this.remoteService = remoteServiceBridge;
	}

	public final <V, T extends CancelableJob<V>> boolean execute(JobListener<V, T> listener, T job) {
		return executeWithIndicator(listener, job, null);
	}

	public final <V, T extends CancelableJob<V>> boolean executeWithIndicator(JobListener<V, T> listener, T job, WorkIndicator workIndicator) {
		return isValidJobId(startJob(listener, job, "", true, workIndicator));
	}

	public final <V, T extends CancelableJob<V>> boolean executeFor(T job, JobClient client) {
		return isValidJobId(startJobFor(client, job, null, true));
	}

	public final <V, T extends CancelableJob<V>> boolean executeForTitled(T job, JobClient client, String title) {
		return isValidJobId(startJobFor(client, job, title, true));
	}

	public abstract <V, T extends CancelableJob<V>> boolean executeForDialog(T job, JobClient client, JobHost host, String message);

	public final <V, T extends CancelableJob<V>> boolean executeWithDialog(JobListener<V, T> listener, T job, JobHost host) {
		// Uses the shared please-wait text. The chain ends in executeWithHandler with no work
		// indicator and a time of 0.
		return executeWithMessage(listener, job, R.string.please_wait, host);
	}

	public final <V, T extends CancelableJob<V>> boolean executeForWithDialog(T job, JobClient client, JobHost host) {
		return executeForDialog(job, client, host, "");
	}

	public abstract <V, T extends CancelableJob<V>> boolean executeWithHandler(JobListener<V, T> listener, final T job, WorkIndicator workIndicator, String message, JobHost host, long time);

	public final <V, T extends CancelableJob<V>> boolean executeWithTitle(JobListener<V, T> listener, T job, String message, JobHost host) {
		return executeWithHandler(listener, job, null, message, host, 0L);
	}

	public final <V, T extends CancelableJob<V>> boolean executeWithMessage(JobListener<V, T> listener, T job, int messageId, JobHost host) {
		return executeWithTitle(listener, job, context.getString(messageId), host);
	}

	/**
	 * Returns the new id, or -1 when the executor rejected the task, in which case the listener is
	 * never called. The waiter calls the listener directly and is not added to the registry, so
	 * resumeFor never sees jobs started here.
	 */
	protected final <V, T extends CancelableJob<V>> long startJob(final JobListener<V, T> listener, T job, String tag, boolean silent, WorkIndicator workIndicator) {
		long jobId = nextJobId.getAndIncrement();
		final Future<JobResult<V>> f = submitJob(jobId, job, workIndicator);

		if (f != null) {
			new JobWaiter<V, T>(job, jobId, f, tag, silent) {
				@Override
				protected final void onResult(JobResult<V> result) {
						notifyResult(job, result, listener);
				}

				@Override
				protected final void onFailure(JobException error) {
						notifyFailure(job, error, listener);

				}
			}.start();
			return jobId;
		}
		return -1L;
	}

	protected final <V, T extends CancelableJob<V>> long startJobFor(final JobClient client, final T job, String tag, boolean silent) {
		final long jobId = nextJobId.getAndIncrement();
		final Future<JobResult<V>> f = submitJob(jobId, job, null);

		if (f != null) {
			// Outcomes are routed by the client's class, not the instance, so a new instance of
			// the same class registered through resumeFor receives results of jobs its predecessor
			// started.
			final Class<? extends JobClient> clientClass = client.getClass();
			final JobWaiter<V, T> waiter = new JobWaiter<V, T>(job, jobId, f, tag, silent) {
				@Override
				protected final void onResult(JobResult<V> result) {
					// Removed first so that a later resumeFor does not show progress for a job
					// that has already ended.
					registry.removeWaiter(clientClass, this);
					JobClient c = registry.resumeTargets.get(clientClass);
					if (c != null) {
						notifyResult(job, result, c.getListener(job));
					} else {
						// Kept until the next resumeFor for this class. The map holds one outcome
						// per class, so a second outcome arriving before then replaces the first.
						registry.failedResults.put(clientClass, new JobOutcome<V, T>(job, result));
					}
				}

				@Override
				protected final void onFailure(JobException error) {
					registry.removeWaiter(clientClass, this);
					JobClient c = registry.resumeTargets.get(clientClass);
					if (c != null) {
						notifyFailure(job, error, c.getListener(job));
					} else {
						registry.failedResults.put(clientClass, new JobOutcome<V, T>(job, error));
					}
				}
			};
			// Added before start() so the waiter is already in the list when its callback removes
			// it.
			registry.getWaiters(clientClass).add(waiter);
			client.showProgress(tag, silent, job);
			waiter.start();
			return jobId;
		}
		return -1L;
	}


	private <V, T extends CancelableJob<V>> Future<JobResult<V>> submitJob(final long jobId, final T job, final WorkIndicator workIndicator) {
		ExecutorService executor = jobExecutor;
		// The NetworkJob test comes first, so a job that is both a NetworkJob and a BaseJob runs
		// on netExecutor. The connection and indicator are set on the job before it can run.
		if (job instanceof NetworkJob) {
			NetworkJob networkJob = (NetworkJob) job;
			networkJob.connection = remoteService;
			networkJob.workIndicator = workIndicator;
			executor = netExecutor;
		} else if (job instanceof BaseJob) {
			executor = smsExecutor;
		}

		Future<JobResult<V>> f = null;
		try {
			// Put in before submit so the id resolves even if the task starts at once; the catch
			// below takes it out again on rejection.
			jobsById.put(jobId, job);
			f = executor.submit(new Callable<JobResult<V>>() {
				@Override
				public final JobResult<V> call() throws JobException {
					registrar.onJobStarted(job);
					try {
						// A job whose isCancelable() is false is never performed and is reported
						// as cancelled.
						if (job.isCancelable()) {
							V result = job.perform();
							// A result counts only if not cancelled, and a network job other than
							// ServiceToggleJob only while no connection stop has been requested;
							// otherwise it is reported as cancelled.
							if (!job.cancelled
									&& (job instanceof ServiceToggleJob || (!(job instanceof NetworkJob) || !remoteService.isStopRequested()))) {
								// Example: a NetworkJob that returns a value after
								// isStopRequested() turned true yields a cancelled result, while a
								// ServiceToggleJob in the same state keeps its value.
								return new JobResult<>(result);
							}
						}
						return JobResult.cancelled();
					} catch (JobException e) {
						if (!job.cancelled) {
							job.onFinish();
							throw e;
						} else {
							return JobResult.cancelled();
						}
					} finally {
						// Runs on every exit path, so onJobStopped follows each onJobStarted call
						// that returned.
						jobsById.remove(jobId);
						registrar.onJobStopped(job);
					}
				}
			});
		} catch (RejectedExecutionException e) {
			// A rejection, such as after the pool is shut down, leaves f null, which the callers
			// turn into -1.
			jobsById.remove(jobId);
		}

		return f;
	}

	protected abstract void onJobFinished(Context context, long jobId);

	/** @return whether a pending job was resumed */
	public final boolean resumeFor(JobClient client, boolean silent) {
		// The stored outcome for this class is always taken out of failedResults; in silent mode
		// it is dropped along with the pending jobs.
		final JobRegistry r = registry;
		Class<? extends JobClient> clientClass = client.getClass();
		JobOutcome<?, ?> expired = r.failedResults.remove(clientClass);
		boolean resumed = false;

		List<PendingJob> bucket = r.getWaiters(clientClass);
		if (silent) {
			// cancel() stops each job and calls onJobFinished when the cancel succeeds. The
			// waiter's posted callback then sees a cancelled future and delivers nothing.
			for (PendingJob i : bucket) {
				i.cancel();
			}
			bucket.clear();
		} else {
			if (expired != null) {
				// Raw types are used because the stored outcome's type parameters are unknown
				// here. A cancelled result maps to onSuccess, as in notifyResult.
				JobListener l = client.getListener(expired.job);
				if (l != null) {
					if (expired.error != null) {
						l.onFailure(expired.job, expired.error);
					} else if (expired.result.cancelled) {
						l.onSuccess(expired.job);
					} else {
						l.onResult(expired.job, expired.result.value);
					}
				}
			}
			// The loop stops after its first pass, so only the last-added waiter, the newest
			// running job, gets showProgress and sets resumed to true. An empty list leaves
			// resumed false.
			for (int i = bucket.size() - 1; i >= 0; --i) {
				PendingJob waiter = bucket.get(i);
				client.showProgress(waiter.getTag(), waiter.isSilent(), waiter.getJob());
				resumed = true;
				break;
			}
		}
		// Registered in both modes, so any waiter finishing from now on delivers to this client
		// instead of storing its outcome.
		r.resumeTargets.put(clientClass, client);
		return resumed;
	}

	public final void unregister(JobClient client) {
		// Removes whichever client of that class is registered, even a different instance.
		// Outcomes arriving afterwards wait in failedResults.
		registry.resumeTargets.remove(client.getClass());
	}

	public abstract void onJobCancelled(Context context, long jobId);

	protected static boolean isValidJobId(long jobId) {
		return jobId != -1L;
	}

	/**
	 * One thread per job that blocks on the Future and hands the outcome to the main looper
	 * through handler, where the subclass's onResult or onFailure runs.
	 */
	private abstract class JobWaiter<V, T extends CancelableJob<V>> extends Thread implements PendingJob {
		protected final T job;
		private final long jobId;
		private final Future<JobResult<V>> future;
		private final String tag;
		private final boolean silent;

		public JobWaiter(T job, long jobId, Future<JobResult<V>> future, String tag, boolean silent) {
			this.job = job;
			this.jobId = jobId;
			this.future = future;
			this.tag = tag;
			this.silent = silent;
		}

		protected abstract void onResult(JobResult<V> result);

		protected abstract void onFailure(JobException error);

		private void postFailure(final JobException error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked when the posted code runs. If cancel() won in the meantime, it has
					// already called onJobFinished, so nothing is delivered and onJobFinished is
					// reached once either way.
					if (!future.isCancelled()) {
						notifyFinished();
						onFailure(error);
					}
				}
			});
		}

		private void postResult(final JobResult<V> result) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!future.isCancelled()) {
						notifyFinished();
						onResult(result);
					}
				}
			});
		}

		@Override
		public void run() {
			try {
				JobResult<V> result = future.get();
				postResult(result);
			} catch (InterruptedException e) {
				// An interrupt of this thread is reported as a cancellation, which notifyResult
				// turns into onSuccess, even though the job itself may still be running.
				postResult(JobResult.<V> cancelled());
			} catch (ExecutionException e) {
				Throwable t = e.getCause();
				if (t instanceof JobException) {
					postFailure((JobException) t);
				} else {
					// Any other cause, such as a runtime error in perform(), is replaced by a
					// generic internal-error JobException, and its details are not passed on.
					postFailure(new JobException(R.string.internal_error));
				}
			} catch (CancellationException e) {
				// Follows a successful cancel(), so the posted result is dropped by the
				// isCancelled check.
				postResult(JobResult.<V> cancelled());
			}
		}

		private void notifyFinished() {
			onJobFinished(context, jobId);
		}

		@Override
		public final void cancel() {
			// cancel(true) interrupts the job's thread if it is running. It returns false once the
			// job has finished, so onJobFinished is not called here a second time.
			if (future.cancel(true)) {
				notifyFinished();
			}
		}

		@Override
		public final String getTag() {
			return tag;
		}
		
		@Override
		public final boolean isSilent() {
			return silent;
		}
		
		@Override
		public final T getJob() {
			return job;
		}
	}	
	
}
