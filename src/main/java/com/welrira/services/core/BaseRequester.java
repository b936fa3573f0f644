/*
 * Each key maps to one RequestState in an access-ordered LinkedHashMap, so request and refresh
 * both count as use, and the least recently used state is dropped once the map holds more than
 * cacheSize entries. A state holds at most one job. Listeners that arrive while it runs join the
 * waiting list. The first matching callback drains the list and clears the job, so a late callback
 * from an older job fails the identity check and is ignored. Subclasses supply createState, and
 * through RequestState they supply createJob, getResult and processResult.
 */
package com.welrira.services.core;

import android.content.Context;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests data by key through jobs and keeps the latest result of each key, for the most
 * recently used cacheSize keys. A cached result is handed out at once; a missing one starts a job
 * (one per key at a time) and the listeners hear the outcome. refresh runs the job of a key again.
 *
 * @param <T> the data handed to the listeners
 * @param <K> the request key
 * @param <R> the response message of the job
 * @param <J> the job
 */
public abstract class BaseRequester<T, K, R, J extends CancelableJob> {

	/**
	 * Told about the data of one request: onDataUpdated with data that has arrived (at once when
	 * it is cached), onDataReceived when a job ended without new data, with the data known before
	 * (null when there is none).
	 */
	public interface DataListener<T> {
		void onDataUpdated(T data);

		void onDataReceived(T data);
	}

	/**
	 * The state of one key: its job, its result and the listeners waiting for the job.
	 */
	public abstract class RequestState implements JobListener {
		/**
		 * Filled by request and emptied by drain, so a listener is told at most once per job.
		 */
		private final List<DataListener<T>> waiting = new ArrayList<DataListener<T>>();
		/**
		 * Non-null while a job runs; start creates one only when this is null, so repeated
		 * requests never start a second job for the same key.
		 */
		private CancelableJob job;

		protected abstract CancelableJob createJob(Object key);

		/**
		 * The latest result, or null before the first one.
		 */
		protected abstract Object getResult();

		/**
		 * Turns the job's response into the new result and keeps it.
		 */
		protected abstract Object processResult(CancelableJob job, Object response);

		/**
		 * If the executor refuses the job, onFailure runs at once with the job still set, so the
		 * waiting listeners get onDataReceived with the previous result before start returns.
		 */
		final void start(K key) {
			if (job == null) {
				CancelableJob newJob = createJob(key);
				job = newJob;
				if (!jobExecutor.execute(this, newJob)) {
					// The executor refused the job: nothing will call back.
					onFailure(newJob, null);
				}
			}
		}

		@Override
		public final void onResult(CancelableJob finished, Object response) {
			// Identity check: a response from any job other than the current one is dropped.
			if (finished == job) {
				// Cleared before the listeners run, so a listener that calls refresh from its
				// callback starts a new job and is not ignored.
				job = null;
				T result = (T) processResult(finished, response);
				// drain copies and empties the list first, so listeners added during these
				// callbacks wait for the next job and are not reached by this loop.
				for (DataListener<T> listener : drain()) {
					listener.onDataUpdated(result);
				}
			}
		}

		@Override
		public final void onFailure(CancelableJob failed, JobException exception) {
			if (failed == job) {
				job = null;
				T previous = (T) getResult();
				for (DataListener<T> listener : drain()) {
					listener.onDataReceived(previous);
				}
			}
		}

		/**
		 * Completion without a result (a cancelled job) ends the request like a failure.
		 */
		@Override
		public final void onSuccess(CancelableJob finished) {
			onFailure(finished, null);
		}

		private List<DataListener<T>> drain() {
			List<DataListener<T>> listeners = new ArrayList<DataListener<T>>(waiting);
			waiting.clear();
			return listeners;
		}
	}

	protected final Context context;
	protected final JobExecutor jobExecutor;
	protected final Map<K, RequestState> cache;

	/**
	 * The true argument selects access order, so every get moves the key to the end, and
	 * removeEldestEntry evicts the front once the size exceeds cacheSize. With cacheSize 2 and
	 * keys A, B, then C, the state of A is dropped; a job still running for A then calls back into
	 * that detached state.
	 */
	protected BaseRequester(Context context, JobExecutor jobExecutor, final int cacheSize) {
		this.context = context;
		this.jobExecutor = jobExecutor;
		this.cache = new LinkedHashMap<K, RequestState>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, RequestState> eldest) {
				return size() > cacheSize;
			}
		};
	}

	protected abstract RequestState createState();

	/**
	 * Hands a cached result to the listener at once; without one (or while the key is being
	 * refreshed) the listener waits for the key's job. Returns whether a cached result was given.
	 */
	public final boolean request(K key, DataListener<T> listener) {
		RequestState state = stateFor(key);
		T result = (T) state.getResult();
		if (result != null) {
			listener.onDataUpdated(result);
		}
		// A listener given a cached result also waits while a job runs, so during a refresh it
		// hears onDataUpdated twice: once now and once with the new result.
		if (state.job != null || result == null) {
			state.waiting.add(listener);
			state.start(key);
		}
		return result != null;
	}

	/**
	 * Runs the key's job again; the cached result stays until the new one arrives.
	 */
	public final void refresh(K key) {
		stateFor(key).start(key);
	}

	/**
	 * Creates and caches an empty state for a new key; the put may evict the least recently used
	 * key.
	 */
	private RequestState stateFor(K key) {
		RequestState state = cache.get(key);
		if (state == null) {
			state = createState();
			cache.put(key, state);
		}
		return state;
	}
}
